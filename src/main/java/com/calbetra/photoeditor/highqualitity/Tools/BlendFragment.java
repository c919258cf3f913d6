/*
 * Edits each layer's blend mode, opacity and placement on an unscaled copy of the canvas, then
 * copies those settings onto the application canvas. The toolbar lists thirteen blend modes. Each
 * mode gets a thumbnail rendered from a mini canvas where every layer uses that mode, and choosing
 * one sets the active layer's mode. A fast one-finger pan sets the active layer's opacity through
 * the slider. Two-finger pan, pinch and rotate move, scale and turn the active layer.
 * applyFunction returns the recorded alpha and quad states combined.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.AlphaState;
import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;

public class BlendFragment extends ToolFragment implements UIInteraction.OnPan1FastListener,
        Pickable, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener {

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();

        // For each layer, the AlphaState and QuadState are appended before its blend, alpha and
        // quad are overwritten.
        CombinedState rootState = new CombinedState();
        // The loop counts the preview's layers but indexes the application canvas. The preview is
        // an unscaled resize of that canvas, so the same index names the same layer.
        for (int i=0; i<quasatroCanvas.layersCount(); i++) {
            ImageLayer layer = canvas.layerAtIndex(i);
            ImageLayer editedLayer = quasatroCanvas.layerAtIndex(i);

            rootState.append(new AlphaState(layer));
            rootState.append(new QuadState(layer));

            layer.setBlend(editedLayer.blend());
            layer.setAlpha(editedLayer.alpha());
            layer.applyQuad(editedLayer);
        }
        return rootState;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_blend;
    }

    @Override
    protected int getToolID() {
        return 9;
    }

    @Override
    protected String getToolbarCustomKey(){
        // The class's simple name serves as the toolbar's custom key.
        return this.getClass().getSimpleName();
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        // Names are matched to modes by position: names[i] pairs with BlendMode.values()[i], so
        // this order must follow the enum's order.
        String[] names = new String[]{
                context.getString(R.string.Normal),
                context.getString(R.string.Darken),
                context.getString(R.string.plus_darker),
                context.getString(R.string.Multiply),
                context.getString(R.string.color_burn),
                context.getString(R.string.Lighten),
                context.getString(R.string.plus_lighter),
                context.getString(R.string.Screen),
                context.getString(R.string.color_dodge),
                context.getString(R.string.Overlay),
                context.getString(R.string.soft_light),
                context.getString(R.string.hard_light),
                context.getString(R.string.Difference)
        };

        // Every thumbnail renders a fresh clone of one mini canvas with the mode applied to all
        // layers. Each clone is released right after its bitmap is exported.
        Canvas miniCanvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
        for(int i = 0; i < names.length; i++){
            Canvas clone = miniCanvas.clone();
            for(int j = 0; j < clone.layersCount(); j++)
                clone.layerAtIndex(j).setBlend(BlendMode.values()[i]);

            items.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(clone)));
            clone.forceRelease();
        }

        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Returns the position of the active layer's mode in BlendMode.values(), or 0 when no
        // value matches.
        for (int i=0; i<BlendMode.values().length; i++) {
            if (quasatroCanvas.activeLayer().blend() == BlendMode.values()[i])
                return i;
        }
        return 0;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // No scaling is applied, so positions and transforms edited here carry over unchanged to
        // the application canvas.
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int activeLayerIndex, int prevLayerIndex) {
        // Alpha 0..1 is scaled to the slider, so 0.4 shows as 40.
        setSliderAbsValue(quasatroCanvas.activeLayer().alpha() * 100);
        // Reselects the toolbar entry that matches the new active layer's mode.
        quasatroToolbar.setSelectedItem(getToolbarSelectedItem());
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        setSliderValue(delta.x);
        // The inverse of the scaling in onActiveChanged: a slider value of 75 gives alpha 0.75.
        quasatroCanvas.activeLayer().setAlpha(getSliderValue()/100f);
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
    }

    @Override
    public void onPinch(float scale, PointF centerPos) {
        // The same scale is used on both axes, so the layer keeps its proportions.
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, centerPos);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSliderAbsValue(quasatroCanvas.activeLayer().alpha() * 100);
    }

    @Override
    public void onRotate(float degree, PointF centerPos) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), degree, centerPos, 0f, 0f, 1f);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item,  int selected, int prevSelected) {
        // The selected index is used directly as a position in BlendMode.values(), matching the
        // order of the names list.
        quasatroCanvas.activeLayer().setBlend(BlendMode.values()[selected]);

        redraw();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popper.initViews(new int[]{R.id.top_toolbar},
                new int[]{R.id.quasatro_toolbar});
    }
}
