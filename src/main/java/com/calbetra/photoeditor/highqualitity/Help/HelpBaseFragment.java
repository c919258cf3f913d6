/*
 * Shared base of the tutorial pages. onCreate builds the help canvas, its Window and the
 * FilteringTask. onViewCreated wires the views, builds the toolbar from the subclass's items and
 * ties the Window to the TextureView surface, so onWindowUpdated fits and draws the canvas. A
 * subclass fills eventList and calls imitateUserInteraction, which plays one HelpEventItem per
 * step on eventHandler: each event goes either to its view as a synthetic MotionEvent or to the
 * registered down, pan and up listeners. Past the last event, resetHelp runs and playback starts
 * over; removeAll stops the script and the task.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.Base.HelpEventItem;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroSlider;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbar;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.Window;
import us.quasatro.utils.L;

/**
 * Base of the scripted tutorial pages. A page gives its help canvas, toolbar items and event
 * script; the script is replayed as fake touches: an event with a view is dispatched to that view,
 * the others go to the page's down, pan and up listeners, and helpCircle shows the finger. At the
 * end the page is reset and the script plays again.
 */
public abstract class HelpBaseFragment extends Fragment implements Window.WindowListener, QuasatroToolbar.QuasatroToolbarListener {

    /**
     * changeActive is passed through from the scripted event item.
     */
    public interface OnDownListener {
        void down(PointF point, boolean changeActive);
    }

    public interface OnPanListener {
        void pan(PointF point);
    }

    public interface OnUpListener {
        void up(PointF point, boolean changeActive);
    }

    protected Canvas helpCanvas;
    protected Window helpWindow;
    protected View canvasView;
    protected CanvasOverlay canvasOverlay;
    protected View helpCircle;
    protected QuasatroToolbar quasatroToolbar;
    protected View topToolbar;
    protected TextView toolbarTitle;
    protected TextView applyNextTitle;
    protected FilteringTask filteringTask;

    /**
     * The script and the index of the next event to play; an index past the end makes the next
     * step reset the page and count a loop.
     */
    protected ArrayList<HelpEventItem> eventList = new ArrayList<>();
    protected int activeEvent;

    /**
     * Size of the canvas view, so of the help window; the scripts are built from it.
     */
    protected int width;
    protected int height;

    private QuasatroSlider slider;
    private OnDownListener downListener;
    private OnPanListener panListener;
    private OnUpListener upListener;
    /**
     * Subclasses post on it too, so removeCallbacksAndMessages(null) stops both the script and
     * their pending callbacks.
     */
    protected Handler eventHandler = new Handler();
    /**
     * Completed playbacks since the last addLoopsInStatstics.
     */
    private int loops;

    protected abstract Canvas initHelpCanvas();

    /**
     * Fills the toolbar items and returns the selected one. Filtering items get a FilteringToolbar,
     * any other a RegularToolbar.
     */
    protected abstract int initQuasatroToolbar(List<QuasatroToolbarItem> items);

    public abstract void initEventList();

    protected abstract void setTitle();

    /**
     * Logs the count, then zeroes it so each report covers only the loops since the previous one.
     */
    public void addLoopsInStatstics() {
        L.i("Help " + getClass().getSimpleName() + " played " + loops + " times");
        loops = 0;
    }

    /**
     * Plays eventList from activeEvent, one event after another; each waits its eventDuration
     * before the next. With keepCircle the circle stays shown on up events too (a brush);
     * otherwise it shows only while the finger is down.
     */
    protected void imitateUserInteraction(final boolean keepCircle) {
        // Clearing pending callbacks first keeps only one playback chain alive, even if this is
        // called while a step is already scheduled.
        eventHandler.removeCallbacksAndMessages(null);
        if (eventList.isEmpty()) {
            return;
        }
        // resetHelp sets activeEvent to 0 and lets subclasses restore their state; playback then
        // goes on with event 0 in the same call.
        if (activeEvent >= eventList.size()) {
            loops++;
            resetHelp();
        }

        HelpEventItem event = eventList.get(activeEvent++);
        // Event coordinates are relative to the target view, so adding that view's position places
        // the circle in the page.
        helpCircle.setX(event.x + event.position.x);
        helpCircle.setY(event.y + event.position.y);
        helpCircle.setVisibility(keepCircle || event.motionEvent != MotionEvent.ACTION_UP ? View.VISIBLE : View.INVISIBLE);

        if (event.view != null) {
            long time = SystemClock.uptimeMillis();
            // Down time and event time are both now, with meta state 0; each synthetic event is
            // recycled right after it is dispatched.
            MotionEvent motionEvent = MotionEvent.obtain(time, time, event.motionEvent, event.x, event.y, 0);
            event.view.dispatchTouchEvent(motionEvent);
            motionEvent.recycle();
        } else {
            // Events without a view reach the listeners in canvas-view coordinates; other actions,
            // or a listener left unset, are skipped but still wait their duration.
            PointF point = new PointF(event.x, event.y);
            if (event.motionEvent == MotionEvent.ACTION_DOWN && downListener != null) {
                downListener.down(point, event.changeActive);
            } else if (event.motionEvent == MotionEvent.ACTION_MOVE && panListener != null) {
                panListener.pan(point);
            } else if (event.motionEvent == MotionEvent.ACTION_UP && upListener != null) {
                upListener.up(point, event.changeActive);
            }
        }

        // The next step waits this event's eventDuration, so a script's timing is the sum of its
        // durations; the chain runs until removeAll clears the handler.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imitateUserInteraction(keepCircle);
            }
        }, event.eventDuration);
    }

    protected void initDownListener(OnDownListener listener) {
        downListener = listener;
    }

    public void initFilteringTask() {
        // Only pages that implement BasicFilterListener get results back; other pages get a task
        // with a null listener.
        filteringTask = new FilteringTask(this instanceof FilteringTask.BasicFilterListener ? (FilteringTask.BasicFilterListener) this : null);
        filteringTask.start();
    }

    protected void initPanListener(OnPanListener listener) {
        panListener = listener;
    }

    protected void initUpListener(OnUpListener listener) {
        upListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages may be reset before their view exists, so the canvas, window and task come first.
        helpCanvas = initHelpCanvas();
        helpWindow = new Window(this);
        initFilteringTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_base, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // HelpActivity restarts the shown page when it comes back.
        removeAll();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int lastPosition) {
        // Shows the item's name; HelpBlur overrides this without calling it.
        toolbarTitle.setText(item.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        canvasView = view.findViewById(R.id.help_canvas_view);
        canvasOverlay = view.findViewById(R.id.help_canvas_overlay);
        helpCircle = view.findViewById(R.id.help_circle);
        topToolbar = view.findViewById(R.id.help_top_bar);
        toolbarTitle = view.findViewById(R.id.help_toolbar_title);
        applyNextTitle = view.findViewById(R.id.help_apply_next);
        slider = view.findViewById(R.id.help_slider);

        // Translucent white fill with a 2 dp white outline; hidden until the script first shows
        // it.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x66FFFFFF);
        circle.setStroke((int) Bridge.dpToPixel(2), Color.WHITE);
        helpCircle.setBackground(circle);
        helpCircle.setVisibility(View.INVISIBLE);

        List<QuasatroToolbarItem> items = new ArrayList<>();
        int selected = initQuasatroToolbar(items);
        // The toolbar type is chosen from the first item alone, so initQuasatroToolbar must add at
        // least one item.
        quasatroToolbar = items.get(0) instanceof FilteringToolbarItem ? new FilteringToolbar(getContext()) : new RegularToolbar(getContext());
        ((ViewGroup) view.findViewById(R.id.help_toolbar_wrapper)).addView(quasatroToolbar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        quasatroToolbar.init(items, selected, null, false);
        quasatroToolbar.setClickListener(this);

        setTitle();

        canvasView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Updated on every layout and read by scripts when they are built; both stay 0
                // until the first layout.
                width = right - left;
                height = bottom - top;
            }
        });
        // The window lives on the texture view's surface; onWindowUpdated follows each new one.
        ((TextureView) canvasView).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                helpWindow.update(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
                helpWindow.update(texture);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the texture; the window is given
                // null first, so redraw skips rendering.
                helpWindow.update(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Fits the help canvas into the new window and draws it.
     */
    @Override
    public void onWindowUpdated(RectF frame) {
        // Index -1 fits the base layer into the window frame before the first draw.
        helpCanvas.transformToRect(-1, frame, true);
        redraw();
    }

    /**
     * May run on the filtering thread.
     */
    protected void redraw() {
        // With no valid surface, rendering is skipped, but the overlay is still invalidated;
        // postInvalidate may be called from any thread.
        if (helpWindow.isValid()) {
            Renderer.renderCanvas(helpCanvas, helpWindow);
        }
        if (canvasOverlay != null) {
            canvasOverlay.postInvalidate();
        }
    }

    /**
     * Stops the script and the filtering task; initFilteringTask and initEventList start them
     * again.
     */
    public void removeAll() {
        // Clears every pending runnable, both script steps and subclass polls.
        eventHandler.removeCallbacksAndMessages(null);
        if (filteringTask != null) {
            filteringTask.interrupt();
        }
    }

    public void resetHelp() {
        activeEvent = 0;
        // A null toolbarTitle means no view yet: activeEvent is always reset, but the slider and
        // title are only touched once the views exist.
        if (toolbarTitle != null) {
            slider.setAbsValue(0);
            setTitle();
        }
    }

    protected void setHelpText(View root, String text, String title) {
        ((TextView) root.findViewById(R.id.help_text)).setText(text);
        ((TextView) root.findViewById(R.id.help_title)).setText(title);
    }

    /**
     * Like the tools' top toolbar, the title shows the slider value while it changes.
     */
    protected void setSliderAbsValue(float value) {
        slider.setAbsValue(value);
        // The title shows the slider's current value rather than the raw argument.
        toolbarTitle.setText(String.valueOf(slider.getCurrent()));
    }
}
