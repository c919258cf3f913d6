/*
 * Tutorial page for the blur tool. It builds a balloon canvas with a mask layer and fills the
 * toolbar with blur previews made from a thumbnail copy. Its script taps a background-blur item
 * and then swipes across the canvas. The selected item picks a Blur or a MaskBlur masked through
 * DistanceTransform, pan sets the radius, and both hand the filter to the FilteringTask, whose
 * result replaces the base image in onFilteringDone. onViewCreated must run first, since it keeps
 * the original image and builds the filters; resetHelp restores them before each replay.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.HelpEventItem;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Filters.Blur;
import us.quasatro.eagle.Filters.DistanceTransform;
import us.quasatro.eagle.Filters.MaskBlur;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

/**
 * Help screen for the blur tool. It picks a background blur in the toolbar, as BlurFragment offers
 * them, then swipes right to raise the radius.
 */
public class HelpBlur extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener, FilteringTask.BasicFilterListener {

    /**
     * Full-size base image, kept to restore the Original item and the page on reset; the filters
     * are built on it.
     */
    private Image original;
    /**
     * Mask of the full help canvas, the source of each MaskBlur mask.
     */
    private Image mask;
    private Blur blur;
    private MaskBlur maskBlur;
    private BasicFilter activeFilter;
    /**
     * One parameter object is shared by both filters and changed in place, so setParams follows
     * every change.
     */
    private BlurValues values = new BlurValues();
    /**
     * Radius at the right edge of a swipe, read from a resource.
     */
    private int blurMax;

    private void init() {
        // A pause first, so the toolbar reset by resetHelp is laid out before it is tapped.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width / 2f, height / 2f, 500, new PointF(canvasView.getX(), canvasView.getY()), false));

        // Child 2 is the first background blur (b_02).
        View item = quasatroToolbar.getChildAt(2);
        // Dispatched to the toolbar with x at the item centre and y 0, as a down and then, 200 ms
        // later, an up at the same point; the circle is placed two toolbar heights above the page
        // bottom.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, item.getX() + item.getWidth() / 2, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, item.getX() + item.getWidth() / 2, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));

        // The swipe runs from the centre to the right edge, so the radius goes from half to full.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, width / 2f, height / 2f, 200, new PointF(canvasView.getX(), canvasView.getY()), false));
        // Steps of width/80 from width/2 to width give about 41 moves of 10 ms each, every one
        // reaching pan.
        for (float i = width / 2f; i <= width; i += width / 80f) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, i, height / 2f, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
        }
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height / 2f, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));
        // A second up at the same point holds the result before the script restarts.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height / 2f, 2000, new PointF(canvasView.getX(), canvasView.getY()), false));

        // Playback starts from the first event; false hides the circle on up events.
        activeEvent = 0;
        imitateUserInteraction(false);
    }

    @Override
    public void down(PointF pos, boolean onOverlay) {}

    @Override
    public void initEventList() {
        // Re-posts itself every 10 ms until the toolbar is laid out and the views and context exist.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two or fewer children means the tapped item at index 2 does not exist yet.
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 2 || helpCircle == null || canvasView == null || getContext() == null) {
                    initEventList();
                } else {
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    /**
     * The balloons over the same picture as HelpGray, so the background mask is the balloons.
     */
    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        Layer layer = new Layer();
        canvas.setLayer(layer);
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_resized)));
        int layerId = canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(layerId, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_mask)));
        // Fits the mask layer onto the base layer's bounding rect so the two line up.
        canvas.transformToRect(layerId, layer.boundingRect(), true);
        return canvas;
    }

    /**
     * The items of BlurFragment: the original, a plain blur and the background blurs.
     */
    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> list) {
        // Title index equals toolbar position, which onToolbarItemSelected relies on.
        String[] titles = {getString(R.string.Original), getString(R.string.b_01), getString(R.string.b_02), getString(R.string.b_03),
                getString(R.string.b_04), getString(R.string.b_05), getString(R.string.b_06), getString(R.string.b_07),
                getString(R.string.b_08), getString(R.string.b_09), getString(R.string.b_10), getString(R.string.b_11)};
        // Previews are filtered on the MINI copy, so all twelve items are computed at thumbnail
        // size.
        Canvas mini = Validator.resize(helpCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
        list.add(new FilteringToolbarItem(titles[0], Renderer.exportBitmap(mini)));

        Canvas tmp = mini.clone();
        tmp.setLayerImage(-1, new Blur(tmp.layer().image(), null).process());
        list.add(new FilteringToolbarItem(titles[1], Renderer.exportBitmap(tmp)));

        // Items 2 to 11 pass i - 1 to getMask, the same value onToolbarItemSelected uses for that
        // position, so each preview matches the blur it selects.
        Image miniMask = Renderer.exportMask(mini);
        for (int i = 2; i < titles.length; i++) {
            tmp = mini.clone();
            MaskBlur filter = new MaskBlur(tmp.layer().image(), null);
            filter.setMask(DistanceTransform.getMask(miniMask, true, i - 1));
            tmp.setLayerImage(-1, filter.process());
            list.add(new FilteringToolbarItem(titles[i], Renderer.exportBitmap(tmp)));
        }
        // The Original item starts selected.
        return 0;
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> layersImages) {
        // Only base layer -1 is read, since filters are only ever added for -1.
        helpCanvas.setLayerImage(-1, layersImages.get(-1));
        redraw();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int lastPosition) {
        // The task is cleared before a new filter is added, also when Original is picked.
        filteringTask.removeAll();
        if (position == 0) {
            // Original restores the kept image directly, without filtering.
            helpCanvas.setLayerImage(-1, original);
            setSliderAbsValue(0);
            redraw();
            return;
        }
        // A blur starts at the midpoint: slider 50 and radius blurMax / 2 by integer division,
        // e.g. 20 if blurMax were 40.
        setSliderAbsValue(50);
        if (position == 1) {
            activeFilter = blur;
        } else {
            // Rebuilt from the full-size mask with position - 1, as in the preview at this
            // position.
            maskBlur.setMask(DistanceTransform.getMask(mask, true, position - 1));
            activeFilter = maskBlur;
        }
        values.setRadius(blurMax / 2);
        activeFilter.setParams(values);
        filteringTask.addFilter(-1, activeFilter);
        filteringTask.toggle();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        blurMax = getResources().getInteger(R.integer.blur_tool_max);
        // Captured before any filter result replaces the base image; blur and maskBlur are built
        // on it.
        original = helpCanvas.layer().image();
        mask = Renderer.exportMask(helpCanvas);
        blur = new Blur(original, null);
        maskBlur = new MaskBlur(original, null);

        setHelpText(view, getString(R.string.help_blur_text), getString(R.string.help_blur_title));
    }

    @Override
    public void onWindowUpdated(RectF rect) {
        super.onWindowUpdated(rect);
        // Starts the script only when none exists yet; later surface changes only refit and
        // redraw.
        if (eventList == null || eventList.isEmpty()) {
            initEventList();
        }
    }

    @Override
    public void pan(PointF pos) {
        // With no blur chosen yet, or Original selected, a swipe is ignored.
        if (activeFilter == null || quasatroToolbar.getSelectedItem() == 0) {
            return;
        }
        // x from 0 to width gives radius 0 to blur_tool_max.
        setSliderAbsValue(pos.x / width * 100);
        // Example: x at three quarters of width with blurMax 40 gives slider 75 and radius 30.
        values.setRadius((int) (pos.x / width * blurMax));
        activeFilter.setParams(values);
        filteringTask.toggle();
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        filteringTask.removeAll();
        // Before onViewCreated original is still null, so only the base reset and the task
        // clearing happen.
        if (original != null) {
            helpCanvas.setLayerImage(-1, original);
            quasatroToolbar.setSelectedItem(0);
            redraw();
        }
    }

    @Override
    protected void setTitle() {
        // Also run by resetHelp, putting back the tool name after setSliderAbsValue replaced it
        // with a number.
        toolbarTitle.setText(getResources().getString(R.string.Blur));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void up(PointF pos, boolean onOverlay) {}
}
