/*
 * Robolectric tests that drive the editor the way a user would, through synthetic touches and
 * clicks, and then check the shared canvas and its undo history. The static helpers chain into
 * longer actions. For example, addLayer runs cut, then taps the drawer's add button, then the
 * dialog's image row, then pickCut. Every step lets the paused main looper run with run, so
 * dialogs, pickers and animations finish before the next step. touch keeps one gesture's down time
 * in a static field, so each gesture must begin with ACTION_DOWN. LayersTest reuses these helpers.
 */
package com.calbetra.photoeditor.highqualitity.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Dialogs.SessionDialog;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import us.quasatro.canvas.Canvas;

/**
 * The editor's canvas (JOBS.md J17-J19): gestures on the overlay, the history buttons, a new
 * session. The helpers here also serve LayersTest.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Set only by an ACTION_DOWN in touch and reused by every later event until the next down, so
     * all events of one gesture share a down time, as MotionEvent expects.
     */
    private static long downTime;

    /** The editor on a 60x40 photo, which the 320x470 frame shows at (0, 128)-(320, 342). */
    static MainActivity start() throws Exception {
        // A VIEW intent carrying a file Uri to a generated 60x40 PNG, so the activity opens
        // straight into editing that photo.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png");
        return AppHost.start(view).get();
    }

    static Canvas canvas() {
        // Looked up on every call rather than kept, because a new session replaces the canvas
        // object; the session test checks that with assertNotSame.
        return QuasatroApplication.get().getCanvas();
    }

    /** Lets time pass, as timers and animations need. */
    static void run(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then;
        // AppHost.settle follows so the rest of the app catches up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.settle();
    }

    /**
     * One touch event with a finger at each (x, y) pair. As on a device, events come 16 ms apart
     * and each is delivered a frame after the finger made it.
     */
    static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, so 4 values make 2 pointers; an odd trailing value is
        // ignored. Pointer ids are the pair indexes, so a finger keeps its id only if callers keep
        // the pairs in the same order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The event time is read before the 16 ms wait, so each event is dispatched one frame
        // after its stamped time.
        long made = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = made;
        }
        // Consecutive touch calls are therefore 16 ms apart. 40 still moves add up to 640 ms of
        // holding.
        run(16);
        // Sent to the given view's dispatchTouchEvent with zero meta state, buttons, device, edge
        // flags, source and flags, and a precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, made, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Down and up come only 16 ms apart, far shorter than the 600 ms hold that LayersTest uses to
     * get a long press.
     */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A user can tap only a button that is on screen and takes clicks. */
    static void click(View view) {
        // Fails the test instead of clicking a hidden or disabled control; the history tests use
        // isClickable to tell when undo or redo is spent.
        assertTrue(view.isShown() && view.isClickable());
        view.performClick();
    }

    static String toast() {
        // Reads the text view of the latest toast, so a toast must have been shown since the test
        // began.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Clicks the editor's bottom toolbar item at the position. */
    static void tool(MainActivity activity, int position) {
        RecyclerView toolbar = AppHost.top(activity).getView().findViewById(R.id.quasatro_toolbar);
        // Scrolls first, because findViewHolderForAdapterPosition only finds items that are laid
        // out. The 100 ms wait lets that layout happen.
        toolbar.scrollToPosition(position);
        run(100);
        toolbar.findViewHolderForAdapterPosition(position).itemView.performClick();
        // 700 ms lets the tool's action and any transition finish before the caller asserts.
        run(700);
    }

    /** The Cuts folder holds just a w x h image; written before the picker lists it. */
    static void cut(int w, int h) throws Exception {
        // Empties the Cuts folder so the new image is the only entry and sits at position 0, which
        // pickCut taps.
        File cuts = new File(QuasatroApplication.get().getCutsOutPath());
        // The exists check guards against a missing folder, where listFiles would give null.
        for (File old : cuts.exists() ? cuts.listFiles() : new File[0]) {
            old.delete();
        }
        Picker.photo(cuts, "cut.png", w, h);
    }

    /** The open picker takes the image from its Cuts tab. */
    static void pickCut(MainActivity activity) {
        // Gives the picker time to open before its tabs are touched.
        run(100);
        Picker.tab(activity, 3);
        Picker.tap(activity.findViewById(R.id.cuts_recyclerView), 0);
    }

    /**
     * Adds a w x h foreground layer: a finger on the drawer's add button, the dialog's image row,
     * the picker.
     */
    static void addLayer(MainActivity activity, int w, int h) throws Exception {
        cut(w, h);
        View fab = activity.findViewById(R.id.layers_drawer_fab);
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        // Taps through the decor view at the button's centre in window coordinates, so hit testing
        // decides what receives the touch, as it would for a real finger.
        tap(activity.getWindow().getDecorView(), at[0] + fab.getWidth() / 2f, at[1] + fab.getHeight() / 2f);
        // Lets the add dialog show before ShadowDialog fetches it.
        run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_layer_image_btn).performClick();
        pickCut(activity);
    }

    static View navigation(MainActivity activity) {
        Toolbar toolbar = ((TopToolbar) AppHost.top(activity).getView().findViewById(R.id.top_toolbar)).getToolbar();
        // Finds the toolbar's navigation button by scanning its children for the ImageButton whose
        // drawable is the very same object as the navigation icon.
        for (int i = 0; ; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
    }

    @Test
    public void tapsSelectAndEachGestureIsOneUndoStep() throws Exception {
        MainActivity activity = start();
        addLayer(activity, 20, 30);
        View overlay = activity.findViewById(R.id.canvas_overlay);
        View undo = activity.findViewById(R.id.btn_history_undo), redo = activity.findViewById(R.id.btn_history_redo);
        // The layer sits on the middle half of the background: (124, 182)-(196, 288).
        RectF placed = canvas().layerAtIndex(0).boundingRect();

        // (40, 150) lies inside the photo frame but outside the layer, so it selects the
        // background, which is index -1.
        tap(overlay, 40, 150);
        assertEquals(activity.getString(R.string.Background), toast());
        assertEquals(-1, canvas().activeIndex());
        // (160, 235) is the layer's centre, so the tap selects layer 0.
        tap(overlay, 160, 235);
        assertEquals(activity.getString(R.string.Foreground), toast());
        assertEquals(0, canvas().activeIndex());

        // One finger, two moves: 40 right and 20 down.
        touch(overlay, MotionEvent.ACTION_DOWN, 160, 235);
        touch(overlay, MotionEvent.ACTION_MOVE, 180, 245);
        touch(overlay, MotionEvent.ACTION_MOVE, 200, 255);
        touch(overlay, MotionEvent.ACTION_UP, 200, 255);
        RectF moved = new RectF(placed);
        moved.offset(40, 20);
        assertRect(moved, canvas().layerAtIndex(0).boundingRect());

        // Two fingers spread to twice their span while turning a quarter clockwise: the layer
        // doubles and lies on its side, around the same centre, its top left corner now top right.
        touch(overlay, MotionEvent.ACTION_DOWN, 180, 255);
        // The second finger's index 1 is shifted into the action's pointer-index bits. The fingers
        // start 40 apart horizontally, centred on (200, 255), which is the moved layer's centre.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180, 255, 220, 255);
        // The fingers now lie 80 apart vertically around the same midpoint. That doubles the span
        // and turns the vector (40, 0) into (0, 80), a quarter turn clockwise in screen
        // coordinates, where y grows downward.
        touch(overlay, MotionEvent.ACTION_MOVE, 200, 215, 200, 295);
        touch(overlay, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 215, 200, 295);
        touch(overlay, MotionEvent.ACTION_UP, 200, 215);
        RectF turned = canvas().layerAtIndex(0).boundingRect();
        // Under a quarter turn the width and height swap; the 72x106 layer becomes 212 wide and
        // 144 tall.
        assertEquals(2 * moved.height(), turned.width(), 0.5f);
        assertEquals(2 * moved.width(), turned.height(), 0.5f);
        assertEquals(moved.centerX(), turned.centerX(), 0.5f);
        // pointLocation maps a view point into the layer's image pixels. A point just inside the
        // new top right maps to the image's (0, 0).
        PointF corner = canvas().layerAtIndex(0).pointLocation(new PointF(turned.right - 1, turned.top + 1));
        assertEquals(0, corner.x, 1);
        assertEquals(0, corner.y, 1);

        // Each gesture is one step: the first undo removes the turn, the second removes the move.
        click(undo);
        assertRect(moved, canvas().layerAtIndex(0).boundingRect());
        click(undo);
        assertRect(placed, canvas().layerAtIndex(0).boundingRect());
        click(redo);
        assertRect(moved, canvas().layerAtIndex(0).boundingRect());
        // A tap changes nothing, so it adds no step: redo still brings the turn back.
        tap(overlay, 200, 255);
        // The redo after the tap still finds the turn. Once the history is used up, redo stops
        // taking clicks.
        click(redo);
        assertRect(turned, canvas().layerAtIndex(0).boundingRect());
        assertFalse(redo.isClickable());
    }

    @Test
    public void theNavigationButtonAsksBeforeANewSession() throws Exception {
        MainActivity activity = start();
        // Kept so that later checks can tell whether the session replaced the canvas object or
        // kept it.
        Canvas edited = canvas();

        navigation(activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SessionDialog);
        // Cancelling keeps the editor and the same canvas object.
        dialog.findViewById(R.id.dialog_swiping_button_cancel).performClick();
        run(700);
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        assertSame(edited, canvas());

        // The Cuts image must exist before the picker opens, because the picker lists the folder
        // then.
        cut(30, 30);
        navigation(activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
        run(700);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        // After OK the picker is the only screen, with an empty back stack and an invalid canvas.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(canvas().isValid());

        // Picked anew, then reset without being asked.
        pickCut(activity);
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        assertEquals(30, canvas().layer().image().width());
        // With this preference off, the navigation button resets without showing the dialog. The
        // latest dialog is still the earlier one, which is closed.
        PrefWrapper.set("ask_on_reset_session", false);
        navigation(activity).performClick();
        run(700);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        // The reset made a new canvas object, unlike the cancelled attempt above.
        assertNotSame(edited, canvas());
        assertFalse(canvas().isValid());
    }

    /**
     * Compares all four edges within half a pixel and puts the expected rectangle's text in each
     * failure message.
     */
    static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.toString(), actual.left, expected.left, 0.5f);
        assertEquals(expected.toString(), actual.top, expected.top, 0.5f);
        assertEquals(expected.toString(), actual.right, expected.right, 0.5f);
        assertEquals(expected.toString(), actual.bottom, expected.bottom, 0.5f);
    }
}
