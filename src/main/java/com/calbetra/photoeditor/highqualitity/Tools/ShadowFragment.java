/*
 * Edits the drop shadow of each layer on a screen-sized working copy of the canvas. Move mode
 * drags vertices of the shadow quad through an on-canvas contour, while opacity and blur modes
 * turn horizontal drags into slider values. Slider values are stored per layer in shadowParams, by
 * layer index, and are saved and restored when the toolbar item changes. updateUI rebuilds the
 * overlays whenever the mode, the active layer or the layout changes. applyFunction copies alpha,
 * blur and quad into the application canvas layers, recording the previous shadow state of each.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.ScissorDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.ShadowContour;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.ShadowState;
import us.quasatro.canvas.StateBase;

public class ShadowFragment extends ToolFragment implements UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener, Pickable {
    public static final Integer MODE_MOVE = 0;
    public static final Integer MODE_OPACITY = 1;
    public static final Integer MODE_BLUR = 2;

    /**
     * One map per layer index, keyed by mode, holding slider values; opacity and blur both start
     * at 50.
     */
    private ArrayList<HashMap<Integer, Integer>> shadowParams;
    private ScissorDrawer shadowScissor;
    private ShadowContour shadowContour;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_shadow;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_move, context.getString(R.string.Move)));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Opacity)));
        items.add(new RegularToolbarItem(R.mipmap.icn_add_blur, context.getString(R.string.Blur)));
        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return MODE_MOVE;
    }

    @Override
    protected int getToolID() {
        return 7;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayerShadow();
        shadowParams = new ArrayList<>();
        // The list is sized from the layer count at creation and is read with activeIndex.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            HashMap<Integer, Integer> map = new HashMap<>();
            map.put(MODE_OPACITY, 50);
            map.put(MODE_BLUR, 50);
            shadowParams.add(map);
        }
        updateUI();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }

    @Override
    protected void initCanvases(Canvas originalCanvas) {
        quasatroCanvas = Validator.resize(originalCanvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        CombinedState combinedState = new CombinedState();
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            ImageLayer layer = canvas.layerAtIndex(i);
            ImageLayer layerFiltered = quasatroCanvas.layerAtIndex(i);
            // The state is recorded before the setters run, so it captures the shadow as it was
            // before the edit.
            combinedState.append(new ShadowState(layer));
            layer.setShadowAlpha(layerFiltered.shadowAlpha());
            layer.setShadowBlur(layerFiltered.shadowBlur());
            layer.setShadowQuad(layerFiltered.shadowQuad());
        }
        return combinedState;
    }

    @Override
    public void onActiveChanged(int newIndex, int oldIndex) {
        initLayerShadow();
        updateUI();
    }

    private void initLayerShadow() {
        ImageLayer layer = quasatroCanvas.activeLayer();
        // Defaults of alpha 0.5 and blur 0.25 are applied only to layers that have no shadow yet;
        // existing shadows are kept.
        if (!layer.hasShadow()) {
            layer.setShadowAlpha(0.5F);
            layer.setShadowBlur(0.25F);
            layer.initShadow();
        }
    }

    private void updateUI() {
        ImageLayer layer = quasatroCanvas.activeLayer();
        // Old drawables are removed first so repeated calls do not stack overlays.
        if (shadowContour != null) {
            canvasOverlay.removeDrawable(shadowContour);
        }
        if (shadowScissor != null) {
            canvasOverlay.removeDrawable(shadowScissor);
        }
        if (MODE_OPACITY == (quasatroToolbar.getSelectedItem())) {
            // Alpha maps to the slider times 100 and blur times 200, so the defaults 0.5 and 0.25
            // both show as 50, matching shadowParams. onPan1Fast divides by the same factors.
            setSliderAbsValue(layer.shadowAlpha() * 100);
        } else if (MODE_BLUR == (quasatroToolbar.getSelectedItem())) {
            setSliderAbsValue(200 * layer.shadowBlur());
        } else {
            setSliderAbsValue(0);
            // Only move mode shows the contour and scissor; the other modes leave them removed.
            shadowContour = new ShadowContour(layer.shadowQuad());
            shadowScissor = new ScissorDrawer(quasatroCanvas.layer().boundingRect(), canvasOverlay.getWidth(), canvasOverlay.getHeight());
            canvasOverlay.addDrawable(shadowContour);
            canvasOverlay.addDrawable(shadowScissor);
            canvasOverlay.invalidate();
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int lastSelectedIndex) {
        HashMap<Integer, Integer> map = shadowParams.get(quasatroCanvas.activeIndex());
        // Index 0 is move mode, which has no slider value, so only opacity and blur values from
        // the item being left are saved.
        if (lastSelectedIndex > 0) {
            map.put(lastSelectedIndex, getSliderValue());
        }
        // A mode with no stored value, such as move, gets 0.
        setSliderAbsValue(map.containsKey(itemIndex) ? map.get(itemIndex) : 0.0F);
        updateUI();
    }

    @Override
    public void onDown(PointF point) {
        // The anchor is set on every touch down whatever the mode; it uses the contour built by
        // updateUI.
        shadowContour.setAnchor(point);
    }

    @Override
    public void onPan1Fast(PointF deltaMove, PointF pan1LastTouch) {
        ImageLayer layer = quasatroCanvas.activeLayer();
        final int mode = quasatroToolbar.getSelectedItem();
        if (MODE_MOVE == mode) {
            // The anchored vertices move by the drag delta, then the contour is synced to the
            // layer's new quad.
            layer.moveShadow(shadowContour.getAnchorVertexes(), deltaMove);
            shadowContour.setQuad(layer.shadowQuad());
            canvasOverlay.invalidate();
        } else if (MODE_OPACITY == mode) {
            setSliderValue(deltaMove.x);
            // For example, a slider value of 70 gives alpha 0.7.
            layer.setShadowAlpha((float) getSliderValue() / 100);
        } else if (MODE_BLUR == mode) {
            setSliderValue(deltaMove.x);
            // For example, a slider value of 50 gives blur 0.25.
            layer.setShadowBlur((float) getSliderValue() / 200);
        }
    }

    @Override
    public void onLayoutChanged(RectF canvasFrame) {
        super.onLayoutChanged(canvasFrame);
        // The scissor depends on the overlay's width and height, so it is rebuilt after the layout
        // changes.
        updateUI();
    }
}
