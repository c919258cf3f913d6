/*
 * Lets the user tune twelve colour parameters per layer on a screen-scaled preview and later
 * applies them to the full application canvas. Each layer index, with -1 for the base image
 * reached through layer(), has a Bundle in bundles holding its AdjustValues under "adjust_values".
 * A single activeFilter for the active layer is registered with filteringTask. A fast one-finger
 * pan moves the slider, maps it onto the selected parameter, saves the values back into that
 * layer's bundle and toggles filtering. onFilteringDone writes the returned images into the
 * preview and redraws. applyFunction rebuilds one filter per stored bundle against the application
 * canvas.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.CanvasFilterTask;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Filters.AdjustFilter;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Filters.Values.AdjustValues;
import us.quasatro.eagle.Image;

public class AdjustFragment extends ToolFragment
        implements UIInteraction.OnPan1FastListener,
                   FilteringTask.BasicFilterListener,
                   Pickable {

    /**
     * Filter for the current layer; its params are the live values that pans edit and that get
     * copied into bundles.
     */
    private AdjustFilter activeFilter;
    /**
     * Per-layer parameter store keyed by layer index, with -1 for the base image. It is created
     * lazily, and this code only adds or replaces entries.
     */
    private HashMap<Integer, Bundle> bundles;

    private void initAdjustFilter(){
        if (bundles == null){
            bundles = new HashMap<>();
        }
        // For a layer not seen yet, bundles.get returns null. Whatever params the filter starts
        // with are then saved as that layer's bundle just below.
        activeFilter = new AdjustFilter(quasatroCanvas.activeImage(), bundles.get(quasatroCanvas.activeIndex()));
        if (!bundles.containsKey(quasatroCanvas.activeIndex())){
            Bundle bundle = new Bundle();
            bundle.putSerializable("adjust_values", activeFilter.getParams());
            bundles.put(quasatroCanvas.activeIndex(), bundle);
        }

        // Clearing first leaves only the active layer's filter registered.
        filteringTask.removeAll();
        filteringTask.addFilter(quasatroCanvas.activeIndex(), activeFilter);
    }

    private void setActiveSliderValue(){
        // The selected toolbar index tells the filter which parameter's current slider position to
        // return.
        setSliderAbsValue(activeFilter.getActiveSliderValue(quasatroToolbar.getSelectedItem()));
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        AdjustFilter backFilter = null;
        // A background filter is built only when index -1 has a bundle; otherwise null is passed
        // for it.
        if (bundles.containsKey(-1)){
            // Filters here read the application canvas images rather than the screen-scaled
            // preview, so the saved values are applied to the full image.
            backFilter = new AdjustFilter(canvas.layer().image(), bundles.get(-1));
        }

        HashMap<Integer, BasicFilter> map = new HashMap<>();
        Iterator it = bundles.keySet().iterator();
        while (it.hasNext()){
            Integer key = (Integer)it.next();
            // The -1 entry is already covered by backFilter. The Integer key is unboxed for this
            // comparison, so the check compares values.
            if (key == -1){
                continue;
            }
            AdjustFilter filter = new AdjustFilter(canvas.layerAtIndex(key).image(), bundles.get(key));
            map.put(key, filter);
        }

        return CanvasFilterTask.filterCanvas(canvas, backFilter, map);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_adjust;
    }

    @Override
    protected int getToolID() {
        return 4;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        // Item order fixes the index used by the switch in onPan1Fast: 0 Brightness through 11
        // Sharpen. Reordering the list requires matching changes there.
        List<QuasatroToolbarItem> items = new ArrayList<>();

        items.add(new RegularToolbarItem(R.mipmap.icn_brightness, context.getString(R.string.Brightness)));
        items.add(new RegularToolbarItem(R.mipmap.icn_warmth, context.getString(R.string.Warmth)));
        items.add(new RegularToolbarItem(R.mipmap.icn_contrast, context.getString(R.string.Contrast)));
        items.add(new RegularToolbarItem(R.mipmap.icn_hue, context.getString(R.string.Hue)));
        items.add(new RegularToolbarItem(R.mipmap.icn_saturation, context.getString(R.string.Saturation)));
        items.add(new RegularToolbarItem(R.mipmap.icn_tint, context.getString(R.string.Tint)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sepia, context.getString(R.string.Sepia)));
        items.add(new RegularToolbarItem(R.mipmap.icn_exposure, context.getString(R.string.Exposure)));
        items.add(new RegularToolbarItem(R.mipmap.icn_gamma, context.getString(R.string.Gamma)));
        items.add(new RegularToolbarItem(R.mipmap.icn_highlights, context.getString(R.string.Highlights)));
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, context.getString(R.string.Shadow)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sharpen, context.getString(R.string.Sharpen)));

        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Brightness, the first item, starts selected.
        return 0;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // The preview works at screen scale. Filters made on layer changes read from constCanvas,
        // while results are written into quasatroCanvas, so a layer is not refiltered from already
        // filtered pixels.
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int activeLayerIndex, int prevLayerIndex) {
        // The 0 <= test comes first, so layerAtIndex is never called with -1.
        if (0 <= activeLayerIndex && quasatroCanvas.layerAtIndex(activeLayerIndex).getType() == LayerType.text) {
            communicator.showMessage(getString(R.string.Text));
        } else {
            communicator.showMessage((-1 == quasatroCanvas.activeIndex()) ? getString(R.string.Background) : getString(R.string.Foreground));
        }
        // Saves the outgoing layer's values before switching. This requires a bundle for
        // prevLayerIndex, which exists because every layer that became active was given one,
        // either in initAdjustFilter or below.
        Bundle bundle = bundles.get(prevLayerIndex);
        bundle.putSerializable("adjust_values", activeFilter.getParams());
        bundles.put(prevLayerIndex, bundle);

        // A layer edited for the first time starts from default AdjustValues.
        if (!bundles.containsKey(activeLayerIndex)){
            Bundle newBundle = new Bundle();
            newBundle.putSerializable("adjust_values", new AdjustValues());
            bundles.put(activeLayerIndex, newBundle);
        }

        if (activeLayerIndex != -1){
            activeFilter = new AdjustFilter(constCanvas.layerAtIndex(activeLayerIndex).image(),
                    bundles.get(activeLayerIndex));
        } else {
            activeFilter = new AdjustFilter(constCanvas.layer().image(),
                    bundles.get(activeLayerIndex));
        }
        // The slider jumps to the new layer's value for the parameter currently selected.
        setActiveSliderValue();

        filteringTask.removeAll();
        filteringTask.addFilter(activeLayerIndex, activeFilter);
        // Toggled only after the filter set has been replaced with the new layer's filter.
        filteringTask.toggle();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> resultMap) {
        // Each returned index replaces that layer's image in the preview. One redraw follows after
        // all layers are updated.
        Iterator it = resultMap.keySet().iterator();
        while (it.hasNext()) {
            Integer index = (Integer) it.next();
            quasatroCanvas.setLayerImage(index, resultMap.get(index));
        }
        redraw();
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        setSliderValue(delta.x);

        // Map the 0..100 slider position onto the selected parameter's range
        AdjustValues values = activeFilter.getParams();
        switch (quasatroToolbar.getSelectedItem()) {
            case 0:
                // Slider 0..100 maps to -0.5..0.5, and the midpoint 50 gives 0.
                values.set_brightness(getSliderValue()/100f - 0.5f);
                break;
            case 1:
                values.set_warmth(getSliderValue()/100f - 0.5f);
                break;
            case 2:
                // Contrast spans 0.5..1.5, and 50 gives 1.0.
                values.set_contrast(getSliderValue()/100f + 0.5f);
                break;
            case 3:
                // Hue spans 0/20 - 2.5 = -2.5 up to 100/20 - 2.5 = 2.5.
                values.set_hue(getSliderValue()/20f - 2.5f);
                break;
            case 4:
                // Saturation spans 0..2, and 50 gives 1.
                values.set_saturation(getSliderValue()/50f);
                break;
            case 5:
                // Tint spans -1..1, and 50 gives 0.
                values.set_tint(getSliderValue()/50f - 1.0f);
                break;
            case 6:
                values.set_sepia(getSliderValue()/50f - 1.0f);
                break;
            case 7:
                values.set_exposure(getSliderValue()/50f - 1.0f);
                break;
            case 8:
                // Gamma spans 0.25 at 0, 1.0 at 50 and 1.75 at 100.
                values.set_gamma(getSliderValue()*0.75f/50f + 0.25f);
                break;
            case 9:
                // Highlights span 0..1.
                values.set_highlights(getSliderValue()/100f);
                break;
            case 10:
                // Shadow spans 0*6 - 300 = -300 up to 100*6 - 300 = 300, and 50 gives 0.
                values.set_shadow(getSliderValue()*6 - 300f);
                break;
            case 11:
                // Sharpen spans 0..1.
                values.set_sharpen(getSliderValue()/100f);
                break;
        }
        // The values are saved into the active layer's bundle, so both a layer switch and
        // applyFunction see the latest edit.
        activeFilter.setParams(values);
        Bundle bundle = bundles.get(quasatroCanvas.activeIndex());
        bundle.putSerializable("adjust_values", activeFilter.getParams());
        bundles.put(quasatroCanvas.activeIndex(), bundle);

        filteringTask.toggle();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int selected, int prevSelected) {
        // The slider shows the stored value of the newly selected parameter.
        setActiveSliderValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A 0..100 range with 50 as the midpoint, which the switch in onPan1Fast assumes.
        setSliderRange(0, 100);
        setSliderAbsValue(50f);

        // Must run before setActiveSliderValue, which reads activeFilter.
        initAdjustFilter();

        setActiveSliderValue();

        popper.initViews(new int[]{R.id.top_toolbar},
                new int[]{R.id.quasatro_toolbar});
    }
}
