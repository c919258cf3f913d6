/*
 * Plays a scripted demo of the cut correction tool on a sample image. onWindowUpdated calls
 * initEventList, which waits until the toolbar and views exist; init then queues toolbar taps and
 * canvas strokes into eventList and starts their playback. The played-back touches come back
 * through down and pan. down starts a LinePainter stroke in fill or erase mode, chosen by the
 * selected toolbar item. pan extends that stroke in layer coordinates and stores the result in
 * cutMask, which redraw renders over the layer. resetHelp empties the mask and selects Fill again,
 * so the script can replay from a clean state.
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
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.EaglePixelFormat;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

/**
 * Help screen for the cut correction tool. With the tool's toolbar it fills a stroke across the
 * sample image into the mask, then erases half of it again.
 */
public class HelpCutCorrect extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener {
    // Toolbar positions, as in CutCorrectFragment
    private final int FILL = 1;
    /**
     * Index 0 is Brush and 3 is Preview; these two must match the order in which
     * initQuasatroToolbar adds its items.
     */
    private final int ERASE = 2;

    /**
     * Last screen point of the running stroke; pan draws from it to the new point.
     */
    private PointF prevPoint;
    /**
     * Brush radius in screen pixels, set to 20 dp in onViewCreated.
     */
    private float rad;
    /**
     * Mask painted so far; it is replaced by the painter's result after every pan segment.
     */
    private Image cutMask;
    private LinePainter painter;

    /**
     * A fully transparent RGBA8 image of the layer image's size, so an empty mask renders as
     * nothing.
     */
    private Image emptyMask() {
        Image image = helpCanvas.layer().image();
        return Image.create(image.width(), image.height(), EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
    }

    /**
     * Queues a press and then a release on the toolbar item at position, with x at the item's
     * horizontal centre within the toolbar.
     */
    private void addToolbarTap(int position) {
        View item = quasatroToolbar.getChildAt(position);
        PointF offset = new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, item.getX() + item.getWidth() / 2, 0, 200, offset, false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, item.getX() + item.getWidth() / 2, 0, 1000, offset, false));
    }

    /**
     * One stroke along the middle of the image, from x0 to x1.
     */
    private void addStroke(float x0, float x1, float y) {
        PointF offset = new PointF(canvasView.getX(), canvasView.getY());
        // Forty equal steps. With x0 = 100 and x1 = 500 the step is 10 and the moves run 100, 110
        // … 500, both ends included. A negative step, as in the erase stroke, runs right to left.
        float step = (x1 - x0) / 40;
        // The points are given relative to the canvas view, whose position is the offset.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, x0, y, 10, offset, false));
        for (int i = 0; i <= 40; i++) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, x0 + i * step, y, 20, offset, false));
        }
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, x1, y, 1000, offset, false));
    }

    private void init() {
        RectF imageRect = helpCanvas.layer().boundingRect();
        // Strokes stop one fifth short of each side: for a rect 1000 wide starting at 0 they run
        // from 200 to 800.
        float left = imageRect.left + imageRect.width() / 5;
        float right = imageRect.right - imageRect.width() / 5;

        addToolbarTap(FILL);
        addStroke(left, right, imageRect.centerY());
        // The erase stroke runs back from right to the centre, so it removes the right half of the
        // fill stroke and keeps the left half.
        addToolbarTap(ERASE);
        addStroke(right, imageRect.centerX(), imageRect.centerY());
        // Holds the result before the script restarts.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, imageRect.centerX(), imageRect.centerY(), 2000, new PointF(canvasView.getX(), canvasView.getY()), false));

        // Playback starts from the first queued event.
        activeEvent = 0;
        imitateUserInteraction(false);
    }

    @Override
    public void down(PointF point, boolean changeActive) {
        // The on-screen brush size is kept whatever the layer scale.
        painter.startDraw(cutMask, quasatroToolbar.getSelectedItem() == ERASE, rad / helpCanvas.layer().scale(), 0f);
        // pan needs this point as the start of its first segment.
        prevPoint = point;
    }

    @Override
    public void initEventList() {
        // Re-posts itself every 10 ms until the toolbar is laid out and the views and context exist.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // addToolbarTap calls getChildAt(ERASE), so the toolbar needs more than ERASE
                // children, which means at least three.
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= ERASE || helpCircle == null || canvasView == null || getContext() == null) {
                    initEventList();
                } else {
                    // Cleared first, so a rebuilt script does not append to an old one.
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        // The sample drawable becomes the canvas image, and emptyMask later takes the mask's size
        // from it.
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized)));
        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> itemsList) {
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Brush), QuasatroToolbar.MODE_INDIFFERENT, 0));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_erase, getString(R.string.Erase)));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_preview, getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));
        // FILL is returned, the same item that resetHelp selects again.
        return FILL;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        // cutMask takes the layer image's size, so helpCanvas must already hold its image at this
        // point.
        rad = Bridge.dpToPixel(20);
        cutMask = emptyMask();
        painter = new LinePainter();

        setHelpText(rootView, getString(R.string.help_cut_correct_text), getString(R.string.help_cut_correct_title));
    }

    @Override
    public void onWindowUpdated(RectF newWindowRect) {
        super.onWindowUpdated(newWindowRect);
        // Only an empty script is rebuilt, so a later window change does not restart playback.
        if (eventList == null || eventList.isEmpty())
            initEventList();
    }

    @Override
    public void pan(PointF point) {
        // Both points go through the layer's pointLocation, so the mask is painted in the layer's
        // coordinates whatever its position and scale.
        painter.draw(helpCanvas.layer().pointLocation(prevPoint), helpCanvas.layer().pointLocation(point));
        prevPoint = point;
        // The painter's result becomes the new mask after each segment, so redraw always shows the
        // stroke so far.
        cutMask = painter.result();
        redraw();
    }

    @Override
    protected void redraw() {
        super.redraw();
        // Without a mask, or while the window is not valid, only the base drawing is done.
        if (cutMask != null && helpWindow.isValid()) {
            Renderer.renderLayer(helpCanvas.layer(), cutMask, helpWindow, LayerDisplayMode.standard);
        }
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        // Drops all strokes and starts again from Fill.
        cutMask = emptyMask();
        // A new painter, so no stroke begun before the reset carries on into the new mask.
        painter = new LinePainter();
        if (quasatroToolbar != null) {
            quasatroToolbar.setSelectedItem(FILL);
        }
        redraw();
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Cut));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    /**
     * Nothing to finish here: each down starts a new stroke with startDraw.
     */
    @Override
    public void up(PointF point, boolean changeActive) {
    }
}
