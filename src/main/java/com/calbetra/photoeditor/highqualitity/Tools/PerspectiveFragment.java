/*
 * Applies perspective edits to a cloned canvas, keeping five slider values per layer (horizontal,
 * vertical and 2D rotation, horizontal and vertical scale) in one map for each layer. The selected
 * toolbar item decides which value a horizontal drag changes. Each drag recomputes the working
 * canvas from an untouched copy through one combined native transform fed with all five values,
 * rather than stacking onto the last result. On apply, the working canvas is fitted back to the
 * original's bounds and each original layer takes its modified quad, with the previous quads
 * collected for history. A grid overlay is shown only while a finger is down.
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
import com.calbetra.photoeditor.highqualitity.Overlays.PerspectiveGrid;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.PerspectiveWrapper;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;

public class PerspectiveFragment extends ToolFragment implements UIInteraction.OnDownListener,
        UIInteraction.OnUpListener, UIInteraction.OnPan1Listener, Pickable {
    private final String KEY_PERSPECTIVE_VALUES = "perspective_values";
    /**
     * These keys equal toolbar positions in the order getToolbarItems adds items, and they also
     * serve as keys in the per-layer parameter maps.
     */
    private final Integer KEY_RESET = 0;
    private final Integer KEY_ROTATE_HORIZONTAL = 1;
    private final Integer KEY_ROTATE_VERTICAL = 2;
    private final Integer KEY_ROTATE_2D = 3;
    private final Integer KEY_SCALE_HORIZONTAL = 4;
    private final Integer KEY_SCALE_VERTICAL = 5;

    private PerspectiveGrid perspectiveGrid;
    /**
     * Indexed by layer index; each map goes from toolbar position to the slider value last stored
     * for that parameter.
     */
    private ArrayList<HashMap<Integer, Integer>> perspectiveParams;

    @Override
    protected StateBase applyFunction() {
        Canvas originCanvas = QuasatroApplication.get().getCanvas();
        //all layers had the same transform
        quasatroCanvas.transformToRect(-1, originCanvas.layer().boundingRect(), true);
        //save the history state
        CombinedState combinedState = new CombinedState();
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            ImageLayer originLayer = originCanvas.layerAtIndex(i);
            ImageLayer modifiedLayer = quasatroCanvas.layerAtIndex(i);
            // The state is captured before applyQuad, so history holds each layer's pre-edit quad.
            combinedState.append(new QuadState(originLayer));
            originLayer.applyQuad(modifiedLayer);
        }
        return combinedState;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_perspective;
    }

    @Override
    protected int getToolID() {
        return 8;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> itemList = new ArrayList<>();
        itemList.add(new RegularToolbarItem(R.mipmap.icn_reset,
                context.getString(R.string.Reset), QuasatroToolbar.MODE_INDIFFERENT, 0));
        itemList.add(new RegularToolbarItem(R.mipmap.img_rotate_h, context
                .getString(R.string.rotate_h)));
        itemList.add(new RegularToolbarItem(R.mipmap.img_rotate_v, context
                .getString(R.string.rotate_v)));
        itemList.add(new RegularToolbarItem(R.mipmap.icn_rotate, context
                .getString(R.string.rotate_2d)));
        itemList.add(new RegularToolbarItem(R.mipmap.icn_resize_h, context
                .getString(R.string.resize_h)));
        itemList.add(new RegularToolbarItem(R.mipmap.icn_resize_v, context
                .getString(R.string.resize_v)));
        return itemList;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return KEY_ROTATE_HORIZONTAL;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // constCanvas is a second clone kept as the untransformed baseline that drags transform
        // from and reset copies back.
        quasatroCanvas = canvas.clone();
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int layerIndex, int oldActiveIndex) {
        // Switching layers stores the current slider into the old layer's map under the selected
        // tool, then loads the new layer's value.
        Integer index = quasatroToolbar.getSelectedItem();
        perspectiveParams.get(oldActiveIndex).put(index, getSliderValue());
        // a layer's params may have been cleared by reset
        Integer value = perspectiveParams.get(layerIndex).get(index);
        setSliderAbsValue(value != null ? value : 0);
    }

    @Override
    public void onDown(PointF current) {
        // A new grid is built on each touch, sized to the active layer's bounds, and removed again
        // in onUp.
        perspectiveGrid = new PerspectiveGrid(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(perspectiveGrid);
    }

    @Override
    public void onPan1(PointF delta, PointF current) {
        int sliderValue = getSliderValue();
        int maxVal = getSliderMax();
        int minVal = getSliderMin();
        // Only drags toward a bound not yet reached are handled; for example, at 70 with a maximum
        // of 70 a rightward drag is ignored.
        if (sliderValue < maxVal && delta.x > 0 || sliderValue > minVal && delta.x < 0) {
            int valueH = 0;
            int valueV = 0;
            int value2D = 0;
            int valueSH = 0;
            int valueSV = 0;
            // Keys missing from the map, as after a reset clears it, count as 0; the stored value
            // of the selected parameter is replaced below by the live slider value.
            HashMap<Integer, Integer> map = perspectiveParams.get(quasatroCanvas.activeIndex());
            if (map.containsKey(KEY_ROTATE_VERTICAL))
                valueV = map.get(KEY_ROTATE_VERTICAL);
            if (map.containsKey(KEY_ROTATE_HORIZONTAL))
                valueH = map.get(KEY_ROTATE_HORIZONTAL);
            if (map.containsKey(KEY_ROTATE_2D))
                value2D = map.get(KEY_ROTATE_2D);
            if (map.containsKey(KEY_SCALE_HORIZONTAL))
                valueSH = map.get(KEY_SCALE_HORIZONTAL);
            if (map.containsKey(KEY_SCALE_VERTICAL))
                valueSV = map.get(KEY_SCALE_VERTICAL);

            // The slider moves by twice the horizontal drag and is then read again, so the
            // transform uses the value the slider actually holds.
            setSliderValue(delta.x * 2);
            sliderValue = getSliderValue();
            // Each branch passes the live slider value in the selected parameter's position and
            // stored values for the other four; the reset position matches no branch.
            Integer index = quasatroToolbar.getSelectedItem();
            if (index.equals(KEY_ROTATE_VERTICAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(),
                        sliderValue, valueH, value2D, valueSH, valueSV);
            } else if (index.equals(KEY_ROTATE_HORIZONTAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(),
                        valueV, sliderValue, value2D, valueSH, valueSV);
            } else if (index.equals(KEY_ROTATE_2D)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(),
                        valueV, valueH, sliderValue, valueSH, valueSV);
            } else if (index.equals(KEY_SCALE_HORIZONTAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(),
                        valueV, valueH, value2D, sliderValue, valueSV);
            } else if (index.equals(KEY_SCALE_VERTICAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(),
                        valueV, valueH, value2D, valueSH, sliderValue);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_PERSPECTIVE_VALUES, perspectiveParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int oldIndex) {
        HashMap<Integer, Integer> params =perspectiveParams.get(quasatroCanvas.activeIndex());
        // Position 0 is reset, which has no slider value of its own, so nothing is stored for it.
        if (oldIndex > 0)
            params.put(oldIndex, getSliderValue());

        if (KEY_RESET.equals(index)) {
            // Reset copies the baseline quad back into the active layer and empties its map, so
            // every parameter then reads as 0.
            quasatroCanvas.activeLayer().applyQuad(constCanvas.activeLayer());
            perspectiveParams.get(quasatroCanvas.activeIndex()).clear();
        } else if (KEY_ROTATE_VERTICAL.equals(index) || KEY_ROTATE_HORIZONTAL.equals(index)) {
            setSliderRange(-70, 70);
        } else if (KEY_ROTATE_2D.equals(index)) {
            setSliderRange(-180, 180);
        } else if (KEY_SCALE_HORIZONTAL.equals(index) || KEY_SCALE_VERTICAL.equals(index)) {
            setSliderRange(-100, 100);
        }
        // params is the same map that reset just cleared, so after a reset the slider returns to
        // 0.
        float value = params
                .containsKey(index) ? params.get(index) : 0;
        setSliderAbsValue(value);
        redraw();
    }

    @Override
    public void onUp(PointF current) {
        super.onUp(current);
        canvasOverlay.removeDrawable(perspectiveGrid);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        perspectiveParams = new ArrayList<>();
        // Each layer starts with all five parameters at 0, and list positions line up with layer
        // indices.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            HashMap<Integer, Integer> params = new HashMap<>();
            params.put(KEY_ROTATE_HORIZONTAL, 0);
            params.put(KEY_ROTATE_VERTICAL, 0);
            params.put(KEY_ROTATE_2D, 0);
            params.put(KEY_SCALE_HORIZONTAL, 0);
            params.put(KEY_SCALE_VERTICAL, 0);
            perspectiveParams.add(params);
        }
        // The starting range matches horizontal rotation, the item selected at start.
        setSliderRange(-70, 70);
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }
}
