/*
 * Runs a blur tool with three kinds of choice: the unfiltered original, a uniform Blur, and
 * several MaskBlur variants shaped by a distance-transform mask. All previews run on a
 * screen-sized canvas. onViewCreated works out the radius limits, builds both filters on the
 * unchanging constCanvas copy and queues the active one on filteringTask, whose results come back
 * through onFilteringDone into the preview layer. Toolbar selection and horizontal drags change
 * which filter is queued and its radius. applyFunction then reruns the chosen filter on the
 * full-resolution application canvas, scales the radius up and caps it.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.CanvasFilterTask;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Filters.Blur;
import us.quasatro.eagle.Filters.DistanceTransform;
import us.quasatro.eagle.Filters.MaskBlur;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

public class BlurFragment extends ToolFragment implements UIInteraction.OnPan1FastListener, FilteringTask.BasicFilterListener {

    /**
     * Cap on the radius used at full resolution, read from the blur_apply_max resource.
     */
    private int maxBlurVal;
    /**
     * Preview-scale radius that a full slider (100) maps to; for example, blur_apply_max 60 with a
     * 3000 px full image and a 1000 px preview gives 60 / 3 = 20, then the smaller of that and
     * blur_tool_max.
     */
    private int blurVal;
    /**
     * One parameter object, reused by whichever filter is active on every drag and selection.
     */
    private BlurValues values;

    private Blur blur;

    private MaskBlur maskBlur;

    private BasicFilter activeFilter;

    /**
     * Exported once from the preview canvas and reused whenever a different mask item is picked.
     */
    private Image mask;

    /**
     * Needs quasatroCanvas, constCanvas and quasatroToolbar in place. Both filters read
     * constCanvas, so each rerun starts from the unblurred image rather than blurring the previous
     * result again.
     */
    private void initBlurFilter() {
        values = new BlurValues();

        mask = Renderer.exportMask(quasatroCanvas);

        blur = new Blur(constCanvas.layer().image(), null);
        BlurValues blurValues = blur.getParams();
        blurValues.setRadius(blurVal / 2);
        blur.setParams(blurValues);

        maskBlur = new MaskBlur(constCanvas.layer().image(), null);
        blurValues = blur.getParams();
        blurValues.setRadius(blurVal / 2);
        maskBlur.setParams(blurValues);
        // The mask variant is chosen as toolbar position minus one, the same mapping
        // getToolbarItems uses for its thumbnails.
        maskBlur.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));

        // Only item 1 uses the plain blur; every other position gets maskBlur, but item 0 never
        // queues it.
        activeFilter = quasatroToolbar.getSelectedItem() == 1 ? blur : maskBlur;
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        // The original item has no filter, so drags are ignored.
        if (quasatroToolbar.getSelectedItem() == 0)
            return;

        setSliderValue(delta.x);
        // The slider reads as a percentage of blurVal; slider 40 with blurVal 20 gives radius 8.
        values.setRadius((int) (getSliderValue() / 100.f * blurVal));
        activeFilter.setParams(values);
        filteringTask.toggle();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> result) {
        // Key -1 matches the key the filter was queued under with addFilter.
        quasatroCanvas.setLayerImage(-1, result.get(-1));
        redraw();
    }

    @Override
    protected StateBase applyFunction() {
        // A null state means nothing is applied while the original item is selected.
        if (quasatroToolbar.getSelectedItem() == 0)
            return null;

        Canvas highResCanvas = QuasatroApplication.get().getCanvas();

        // Ratio of full-resolution width to preview width. With 3000 / 1000 = 3, slider 50 and
        // blurVal 20, the radius is 50 / 100 * 20 * 3 = 30, then capped at maxBlurVal.
        float scaleFactor = (float) highResCanvas.layer().image().width() / quasatroCanvas.layer().image().width();
        int radius = (int) (getSliderValue() / 100.f * blurVal * scaleFactor);

        // New filters are built on the high-resolution image, so the preview filters bound to
        // constCanvas are left as they are.
        MaskBlur maskBlurFilter = new MaskBlur(highResCanvas.layer().image(), null);
        Blur blurFilter = new Blur(highResCanvas.layer().image(), null);

        values.setRadius(radius);
        if (values.getRadius() > maxBlurVal)
            values.setRadius(maxBlurVal);

        if (quasatroToolbar.getSelectedItem() == 1) {
            blurFilter.setParams(values);
            return CanvasFilterTask.filterCanvas(highResCanvas, blurFilter, null);
        } else {
            maskBlurFilter.setParams(values);
            // The mask is exported again from the high-resolution canvas rather than reusing the
            // preview-sized field.
            maskBlurFilter.setMask(DistanceTransform.getMask(Renderer.exportMask(highResCanvas), highResCanvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));
            return CanvasFilterTask.filterCanvas(highResCanvas, maskBlurFilter, null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_blur;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        String[] titles = new String[] {
                context.getString(R.string.Original),
                context.getString(R.string.b_01),
                context.getString(R.string.b_02),
                context.getString(R.string.b_03),
                context.getString(R.string.b_04),
                context.getString(R.string.b_05),
                context.getString(R.string.b_06),
                context.getString(R.string.b_07),
                context.getString(R.string.b_08),
                context.getString(R.string.b_09),
                context.getString(R.string.b_10),
                context.getString(R.string.b_11)
        };
        // Thumbnails render from a mini-scale copy, and each item starts from its own clone of it
        // so effects never stack.
        Canvas mini = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
        Canvas tmp = mini.clone();

        items.add(new FilteringToolbarItem(titles[0], Renderer.exportBitmap(tmp)));

        tmp.setLayerImage(-1, new Blur(tmp.layer().image(), null).process());
        items.add(new FilteringToolbarItem(titles[1], Renderer.exportBitmap(tmp)));
        // Each temporary clone is released once its bitmap is exported.
        tmp.forceRelease();

        Image mask = Renderer.exportMask(mini);

        // Items 2 onward are mask blurs using mask index i - 1; item 0 is the unfiltered copy and
        // item 1 the plain blur.
        for(int i = 2; i < titles.length; i++) {
            tmp = mini.clone();

            MaskBlur maskBlur = new MaskBlur(tmp.layer().image(), null);
            maskBlur.setMask(DistanceTransform.getMask(mask, tmp.layersCount() != 0, i - 1));
            tmp.setLayerImage(-1, maskBlur.process());
            items.add(new FilteringToolbarItem(titles[i], Renderer.exportBitmap(tmp)));

            tmp.forceRelease();
        }

        return items;
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int prevPosition) {
        // Clears whatever filter was queued before, so only the newly chosen one runs.
        filteringTask.removeAll();

        if (position == 0) {
            // Returning to the original copies the untouched constCanvas image back and zeroes the
            // slider.
            quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
            setSliderAbsValue(0);
            redraw();
            return;
        }

        // A slider at 50 matches the blurVal / 2 radius set just below.
        setSliderAbsValue(50);

        if (position != 1) {
            maskBlur.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, position - 1));
            activeFilter = maskBlur;
        } else activeFilter = blur;

        values.setRadius(blurVal / 2);
        activeFilter.setParams(values);
        filteringTask.addFilter(-1, activeFilter);
        filteringTask.toggle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        maxBlurVal = getResources().getInteger(R.integer.blur_apply_max);
        float scaleFactor = (float) QuasatroApplication.get().getCanvas().layer().image().width() / quasatroCanvas.layer().image().width();
        blurVal = Math.min((int) (maxBlurVal / scaleFactor), getResources().getInteger(R.integer.blur_tool_max));

        initBlurFilter();

        // When the toolbar opens on a filtered item, the preview starts filtering at once.
        if (quasatroToolbar.getSelectedItem() != 0) {
            filteringTask.addFilter(-1, activeFilter);
            filteringTask.toggle();
        } else {
            setSliderAbsValue(0);
        }

        popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
    }

    @Override
    protected void initCanvases(Canvas input) {
        // constCanvas is a separate clone, so it stays the unfiltered source for filters and for
        // restoring the original.
        quasatroCanvas = Validator.resize(input, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected int getToolID() {
        return 1;
    }
}
