/*
 * Plays a scripted demo of the adjust tool on a two-layer picture: a background photo and a masked
 * overlay, with warmth tied to the background and saturation tied to the overlay. Once the base
 * fragment reports the help window, the filters are created, and initEventList waits until the
 * toolbar and canvas views exist before init queues the fake taps and drags and starts playing
 * them. Replayed releases reach up, which switches the active layer and the filter fed to the
 * filtering task. Drags reach pan, which maps the touch x to a filter value; filtering results
 * come back through onFilteringDone and are drawn.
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
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.eagle.Filters.AdjustFilter;
import us.quasatro.eagle.Filters.Values.AdjustValues;
import us.quasatro.eagle.Image;

public class HelpAdjust extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener, FilteringTask.BasicFilterListener {

    /**
     * Two filters, indexed by the canvas active index plus one: filter[0] changes warmth on the
     * background layer (index -1), and filter[1] changes saturation on the overlay layer (index
     * 0).
     */
    protected AdjustFilter[] filter;

    /**
     * Builds the demo script in two parts, saturation then warmth, each made of a toolbar tap, a
     * canvas tap on a layer and a horizontal drag. Positions come from the laid-out toolbar
     * children and the canvas bounds, so this only runs after initEventList's readiness check.
     */
    private void init() {
        // Index 4 is Saturation in the item order built by initQuasatroToolbar.
        int initIndex = 4;

        // SATURATION
        {
            View child = quasatroToolbar.getChildAt(initIndex);
            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    quasatroToolbar,
                    child.getX() + child.getWidth() / 2,
                    0, 1,
                    new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    quasatroToolbar,
                    child.getX() + child.getWidth() / 2,
                    0, 200,
                    new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    quasatroToolbar,
                    child.getX() + child.getWidth() / 2,
                    0, 1000,
                    new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),
                    false));

            // The canvas tap lands three quarters across and down the overlay's bounds; for bounds
            // 0..400 by 0..600 that is (300, 450). Only this UP and the warmth part's canvas UP
            // pass true as the last argument.
            RectF boundingRect = helpCanvas.layerAtIndex(0).boundingRect();
            float x = boundingRect.right - boundingRect.width() / 4f;
            float y = boundingRect.bottom - boundingRect.height() / 4f;

            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    null,
                    x, y, 50,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    null,
                    x, y, 1000,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    true));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    null,
                    width / 2f, height / 2f, 50,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    false));

            // Drags left from the centre in steps of width/80 while x stays at or above 0. For
            // width 800 that is x = 400, 390, ... 0, which is 41 MOVE events; i ends at -10, so
            // the UP below lands at x 10.
            float i;
            for (i = width / 2f; i >= 0; i-=width/80f) {
                eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE,
                        null,
                        i, height / 2f, 10,
                        new PointF(canvasView.getX(), canvasView.getY()),
                        false));
            }

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    null,
                    i + 20, height / 2f, 1000,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    false));

        }

        // WARMTH
        {
            // Warmth is the second toolbar item, position 1 in initQuasatroToolbar's order.
            initIndex = 1;
            final View child = quasatroToolbar.getChildAt(initIndex);
            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    quasatroToolbar,
                    child.getX() + child.getWidth() / 2,
                    0, 200,
                    new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    quasatroToolbar,
                    child.getX() + child.getWidth() / 2,
                    0, 1000,
                    new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),
                    false));


            RectF boundingRect = helpCanvas.layer().boundingRect();
            // Taps at half the background's horizontal centre, a quarter of the way across when
            // its bounds start at x 0, at mid height.
            float x = boundingRect.centerX() / 2f;
            float y = boundingRect.centerY();

            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    null,
                    x, y, 50,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    null,
                    x, y, 1000,
                    new PointF(canvasView.getX(), canvasView.getY()),
                    true));

            // Unlike the saturation drag, this drag's offset is shifted 30 dp to the left of the
            // canvas view's position.
            eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN,
                    null,
                    width / 2f, height / 2f, 50,
                    new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()),
                    false));

            float i;
            // Drags right from the centre up to nine tenths of the width. For width 800 that is x
            // = 400 to 720 in steps of 10, which is 33 MOVE events, leaving i at 730 for the UP
            // events.
            for (i = width / 2f; i <= width * 9/10f; i+=width/80f) {
                eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE,
                        null,
                        i, height / 2f, 10,
                        new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()),
                        false));
            }

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    null,
                    i, height / 2f, 1000,
                    new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()),
                    false));

            eventList.add(new HelpEventItem(MotionEvent.ACTION_UP,
                    null,
                    i, height / 2f, 1000,
                    new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()),
                    false));
        }

        // Playback starts from the first queued event.
        activeEvent = 0;
        imitateUserInteraction(false);
    }

    @Override
    public void down(PointF point, boolean changeActive) {

    }

    @Override
    public void initEventList() {
        // This polls every 10 ms, until removeAll, until the toolbar children, circle, canvas view
        // and context exist. Event positions read child.getX(), which needs a laid-out toolbar.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0
                        || helpCircle == null
                        || canvasView == null
                        || getContext() == null) {
                    initEventList();
                } else {
                    // Clearing first stops a repeated call from appending a second copy of the
                    // script.
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    @Override
    protected Canvas initHelpCanvas() {
        // The background image is set through index -1 on the canvas's main layer. The overlay is
        // added as an image layer and stretched onto the background's bounding rect, so both cover
        // the same area.
        Canvas canvas = new Canvas();
        Layer layer = new Layer();

        canvas.setLayer(layer);
        Image image = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_original));
        canvas.setLayerImage(-1, image);
        ImageLayer imageLayer = new ImageLayer();
        int index = canvas.addLayer(imageLayer);

        Image baseImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fv_adjust_mask));
        canvas.setLayerImage(index, baseImage);
        canvas.transformToRect(index, layer.boundingRect(), true);
        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> items) {
        // Item order fixes the positions init taps: Brightness 0, Warmth 1, Saturation 4. The
        // method always returns 0.
        int initIndex = 0;
        items.add(new RegularToolbarItem(R.mipmap.icn_brightness, getString(R.string.Brightness)));
        items.add(new RegularToolbarItem(R.mipmap.icn_warmth, getString(R.string.Warmth)));
        items.add(new RegularToolbarItem(R.mipmap.icn_contrast, getString(R.string.Contrast)));
        items.add(new RegularToolbarItem(R.mipmap.icn_hue, getString(R.string.Hue)));
        items.add(new RegularToolbarItem(R.mipmap.icn_saturation, getString(R.string.Saturation)));
        items.add(new RegularToolbarItem(R.mipmap.icn_tint, getString(R.string.Tint)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sepia, getString(R.string.Sepia)));
        items.add(new RegularToolbarItem(R.mipmap.icn_exposure, getString(R.string.Exposure)));
        items.add(new RegularToolbarItem(R.mipmap.icn_gamma, getString(R.string.Gamma)));
        items.add(new RegularToolbarItem(R.mipmap.icn_highlights, getString(R.string.Highlights)));
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, getString(R.string.Shadow)));
        return initIndex;
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> resultLayers) {
        // Each key is the layer index its filter was added under (-1 or 0), so each result
        // replaces that layer's image before a single redraw.
        for (Integer key : resultLayers.keySet()) {
            helpCanvas.setLayerImage(key, resultLayers.get(key));
        }
        redraw();
    }

    @Override
    public void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        setHelpText(parent,
                getResources().getString(R.string.tap_to_select_the_layer_you_want_to_adjust_by_default_the_top_layer_is_active),
                getResources().getString(R.string.adjust_colors));
    }

    @Override
    public void onWindowUpdated(RectF helpEventWindowRect) {
        super.onWindowUpdated(helpEventWindowRect);
        // Only a window update that finds no script starts the event list, activates the
        // background layer and builds both filters from the current layer images.
        if (eventList == null || eventList.isEmpty()) {
            initEventList();

            helpCanvas.setActiveIndex(-1);

            filter = new AdjustFilter[2];
            filter[0] = new AdjustFilter(helpCanvas.layer().image(), null);
            filter[1] = new AdjustFilter(helpCanvas.layerAtIndex(0).image(), null);
        }
    }

    @Override
    public void pan(PointF point) {
        float value;
        // activeIndex -1 selects filter[0] and 0 selects filter[1]; the branch below writes the
        // values back to that same filter.
        AdjustValues valuesModify = filter[helpCanvas.activeIndex() + 1].getParams();

        // The slider shows x as a percentage of the width; for example, x 400 of 800 shows 50.
        setSliderAbsValue(point.x / width * 100);
        if (helpCanvas.activeIndex() == 0) {
            // Saturation runs from 0 to 2 across the width. The centre gives 1, the value
            // resetHelp sets, and x 0 gives 0.
            value = point.x * 2f / width;
            valuesModify.set_saturation(value);
            filter[1].setParams(valuesModify);
        } else {
            // Warmth runs from -0.5 to 0.5 across the width, with the centre giving 0 to match
            // resetHelp; x 720 of 800 gives 0.4.
            value = point.x / width - 0.5f;
            valuesModify.set_warmth(value);
            filter[0].setParams(valuesModify);
        }
        filteringTask.toggle();
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        // Filters may not exist yet if resetHelp runs before the first onWindowUpdated, so they
        // are built here from the current layer images.
        if (filter == null) {
            filter = new AdjustFilter[2];
            filter[0] = new AdjustFilter(helpCanvas.layer().image(), null);
            filter[1] = new AdjustFilter(helpCanvas.layerAtIndex(0).image(), null);
        }
        // Restores neutral values, warmth 0 and saturation 1, so a replay starts from the unedited
        // look.
        AdjustValues valuesModify = filter[0].getParams();
        valuesModify.set_warmth(0f);
        filter[0].setParams(valuesModify);

        if (toolbarTitle != null) {
            toolbarTitle.setText(getResources().getString(R.string.Adjust));
        }

        valuesModify = filter[1].getParams();
        valuesModify.set_saturation(1f);
        filter[1].setParams(valuesModify);

        helpCanvas.setActiveIndex(-1);

        // Both filters are loaded so both layers render at their reset values, with the background
        // active.
        filteringTask.removeAll();
        filteringTask.addFilter(-1, filter[0]);
        filteringTask.addFilter(0, filter[1]);
        filteringTask.toggle();
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Adjust));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void up(PointF point, boolean changeActive) {
        // A flagged UP toggles the active layer between the background (-1) and the overlay (0)
        // and leaves only that layer's filter in the task. In the script, the saturation tap moves
        // -1 to 0 and the warmth tap moves back to -1, so each following drag reaches the intended
        // filter.
        if (changeActive) {
            filteringTask.removeAll();
            if (helpCanvas.activeIndex() == 0) {
                helpCanvas.setActiveIndex(-1);
                filteringTask.addFilter(-1, filter[0]);
            } else {
                helpCanvas.setActiveIndex(0);
                filteringTask.addFilter(0, filter[1]);
            }
        }
    }
}
