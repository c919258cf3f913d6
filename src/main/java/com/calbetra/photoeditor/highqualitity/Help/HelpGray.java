/*
 * Runs a scripted demonstration of the gray filter on a bundled balloon image with a mask layer.
 * onWindowUpdated, only while no events are queued, resets filteringTask to a single Gray filter
 * on the active layer and starts initEventList. initEventList waits for the views and then has
 * init queue a swipe left and a swipe right. Each pan maps the touch x to a magnitude, pushes it
 * into the shared GrayValues and Gray, and toggles filteringTask. onFilteringDone writes the image
 * for layer key -1 back into helpCanvas and redraws, while the toolbar shows one plain Gray
 * preview followed by ten masked ones.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.graphics.Bitmap;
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
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Filters.DistanceTransform;
import us.quasatro.eagle.Filters.Gray;
import us.quasatro.eagle.Filters.MaskGray;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

public class HelpGray extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener,  HelpBaseFragment.OnUpListener, FilteringTask.BasicFilterListener {

    /**
     * Created in onWindowUpdated, or lazily in resetHelp; pan calls setParams on it without a null
     * check, so it has to exist before the first pan.
     */
    private Gray gray;
    /**
     * Single shared parameter object: pan and resetHelp both change its magnitude on this one
     * instance and then pass it to gray.
     */
    private GrayValues values;

    /**
     * Queues the gesture script: press at the canvas center, drag left to x=0 and release, then
     * press at x=0, drag right to the full width and release, then one more ACTION_UP. The second
     * sweep uses an offset shifted 30 dp left. activeEvent is reset to 0 before
     * imitateUserInteraction so playback starts from the first queued item.
     */
    private void init() {
        HelpEventItem eventItem;

        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN,null, width/2,height/2,200, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        // Steps of width/80 from width/2 down to 0 give about 41 moves; for width 800, x goes 400,
        // 390, ... 0. Float accumulation can miss the exact end, so an explicit move to x=0
        // follows the loop.
        for (float i = width / 2.0F; i >= 0; i -= width / 80.0F) {
            eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE,null, i,height/2,10, new PointF(canvasView.getX(), canvasView.getY()), false);
            eventList.add(eventItem);
        }

        eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE,null, 0,height/2,10, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);
        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, 0,height/2,1000, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN,null, 0,height/2,200, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        // Same step size over the whole width gives about 81 moves (0, 10, ... 800 for width 800);
        // the explicit move to width afterwards pins the endpoint.
        for (float i = 0; i <= width; i += width / 80.0F) {
            eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE, null, i, height / 2, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false);
            eventList.add(eventItem);
        }

        eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE,null, width,height/2,10, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false);
        eventList.add(eventItem);
        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, width,height/2,1000, new PointF(canvasView.getX() - Bridge.dpToPixel(30),canvasView.getY()), false);
        eventList.add(eventItem);

        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, width,height/2,2000, new PointF(canvasView.getX() - Bridge.dpToPixel(30),canvasView.getY()), false);
        eventList.add(eventItem);

        activeEvent = 0;
        imitateUserInteraction(false);
    }


    @Override
    public void down(PointF pos, boolean onOverlay) {}

    @Override
    public void initEventList() {
        // Re-posts itself every 10 ms until the toolbar has children and helpCircle, canvasView
        // and a context exist, or until removeAll.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null) || getContext() == null) {
                    //window not ready yet or toolbar not inflated yet
                    initEventList();
                } else {
                    // Clearing before init keeps a repeated run from appending a second copy of
                    // the script.
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    /**
     * Builds the demo canvas with the balloon photo on the base layer and the mask bitmap on an
     * added ImageLayer. The mask is fitted to the base layer's bounding rect so both cover the
     * same area.
     */
    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        Layer layer = new Layer();
        canvas.setLayer(layer);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources() , R.drawable.balloons_resized);
        Image image = Image.createFromBitmap(bitmap);
        canvas.setLayerImage(-1, image);

        // mask
        int layerId = canvas.addLayer(new ImageLayer());
        bitmap = BitmapFactory.decodeResource(getResources() , R.drawable.balloons_mask);
        image = Image.createFromBitmap(bitmap);
        canvas.setLayerImage(layerId, image);

        RectF rectF = layer.boundingRect();
        canvas.transformToRect(layerId, rectF, true);

        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(final List<QuasatroToolbarItem> list) {


        // Eleven labels: index 0 names the unmasked Normal preview, and indices 1 to 10 drive the
        // masked loop below.
        final String[] grays = {getString(R.string.Normal), getString(R.string.g_01), getString(R.string.g_02), getString(R.string.g_03), getString(R.string.g_04),
                getString(R.string.g_05), getString(R.string.g_06), getString(R.string.g_07), getString(R.string.g_08), getString(R.string.g_09), getString(R.string.g_10) };
        // create a mini
        Canvas mini = Validator.resize(helpCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        //set normal item
        {
            // Normal preview: a full Gray filter over a clone of the mini canvas, as each masked
            // preview below also uses its own clone.
            Canvas preview = mini.clone();
            Image srcImage = preview.layer().image();
            Gray grayFilter = new Gray(srcImage, null);
            preview.setLayerImage(-1, grayFilter.process());
            list.add(new FilteringToolbarItem(grays[0], Renderer.exportBitmap(preview)));
        }

        // The mask is exported once from mini and reused. Each pass changes only the index i
        // handed to DistanceTransform.getMask, so preview i gets a mask derived from the same
        // source.
        Image maskImage = Renderer.exportMask(mini);
        for (int i = 1; i < grays.length; i++) {
            Canvas preview = mini.clone();
            MaskGray grayFilter = new MaskGray(preview.layer().image(), null);
            Image mask = DistanceTransform.getMask(maskImage, preview.layersCount() != 0, i);
            grayFilter.setMask(mask);
            preview.setLayerImage(-1, grayFilter.process());
            list.add(new FilteringToolbarItem(grays[i], Renderer.exportBitmap(preview)));
        }
        return 0; }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> layersImages) {
        // Reads key -1, the same key the Gray filter is registered under in onWindowUpdated and
        // resetHelp.
        helpCanvas.setLayerImage(-1, layersImages.get(-1));
        redraw();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);
        values = new GrayValues();

        setHelpText(view, getResources().getString(R.string.swipe_left_to_saturate_your_image_and_right_to_make_it_gray_bff2c42361d3f02ea8400d12e03afe1e), getResources().getString(R.string.gray_background));
    }

    @Override
    public void onWindowUpdated(RectF rect) {
        super.onWindowUpdated(rect);
        // The empty check keeps later window updates from restarting the script or re-adding the
        // filter once events are queued.
        if (eventList == null || eventList.isEmpty()) {
            //do not init event list second time after mask became visible
            filteringTask.removeAll();
            initEventList();
            helpCanvas.setActiveIndex(-1);
            gray = new Gray(helpCanvas.layer().image(), null);
            filteringTask.addFilter(-1, gray);
        }
    }

    @Override
    public void pan(PointF pos) {
        // Linear mapping of x: x = width/4 gives v = 0.25, a slider value of 25 and a magnitude of
        // 0.25.
        float v = pos.x / width;
        setSliderAbsValue(v*100);
        values.setMagnitude(pos.x / width);
        gray.setParams(values);
        filteringTask.toggle();
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        // Creates values and gray when this runs before onViewCreated or onWindowUpdated have set
        // them.
        if (values == null) values = new GrayValues();
        if (gray == null) gray = new Gray(helpCanvas.layer().image(), null);
        if (toolbarTitle != null) {
            toolbarTitle.setText(getResources().getString(R.string.Gray));
        }
        // Returns to the midpoint magnitude 0.5 and re-registers gray as the only filter before
        // toggling.
        values.setMagnitude(0.5f);
        gray.setParams(values);
        filteringTask.removeAll();
        filteringTask.addFilter(-1, gray);
        filteringTask.toggle();
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Gray));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void up(PointF pos, boolean onOverlay) {}
}
