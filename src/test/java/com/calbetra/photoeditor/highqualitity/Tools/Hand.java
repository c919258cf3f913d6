/*
 * Drives the editor under Robolectric as a user would, for the tool tests. The static factories
 * start MainActivity with an ACTION_VIEW intent on a photo file and can chain a foreground layer
 * on top. Each tap or gesture method finds its view in the current top fragment, acts on it and
 * then runs AppHost.frame before the test looks. Results are read three ways: from the window's
 * drawn views (screen), from the engine's export of the application-wide canvas (look), or from
 * the latest toast (message). The touch methods build MotionEvents in window coordinates from
 * view-relative points, and gestures such as drag chain them and close with one frame.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import us.quasatro.canvas.Renderer;

/**
 * What the tool tests' user does on the top screen: bottom toolbar items, the top toolbar's menu
 * and close button, and fingers on the canvas overlay, each followed by the device's frames.
 */
final class Hand {

    /**
     * The activity that every lookup and dispatch goes through, fixed once by on().
     */
    private final MainActivity activity;

    private Hand(MainActivity activity) {
        this.activity = activity;
    }

    /** The editor on a 60x40 photo, with a 30x30 photo added as a foreground layer as the picker hands it on. */
    static Hand editor() throws Exception {
        // on returns a fresh Hand and add returns that same Hand, so this chain leaves one Hand
        // holding the activity with both photos loaded.
        return on(AppHost.photo(60, 40)).add(AppHost.photo(30, 30));
    }

    /** The editor on the photo file, opened from another app. */
    static Hand on(File photo) {
        Intent view = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(photo), "image/png");
        // The activity from AppHost.start is kept, and every later tap and touch targets it.
        return new Hand(AppHost.start(view).get());
    }

    /** Adds the photo as a foreground layer, as the picker hands it on. */
    Hand add(File photo) {
        // The callback ignores its result. The frame that follows runs before add hands back this
        // Hand for chaining.
        activity.addLayer(Uri.fromFile(photo).toString(), true, "gallery", added -> {});
        AppHost.frame(activity);
        return this;
    }

    EditorFragment top() {
        // Looked up anew on every call, so after a tool opens or closes it gives whatever fragment
        // is on top by then.
        return (EditorFragment) AppHost.top(activity);
    }

    /** The window as drawn now (the engine's surface left out). */
    Bitmap screen() {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, so pixel (x, y) here is the same window point that touch() aims
        // at.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }

    /** The app's canvas as the engine renders it. */
    static Bitmap look() {
        // Static because it reads the application-wide canvas rather than anything tied to this
        // activity.
        return Renderer.exportBitmap(QuasatroApplication.get().getCanvas());
    }

    /** The latest message shown. */
    static String message() {
        // Static because Robolectric tracks shown toasts for the whole test, not per activity.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Taps the item at position of the bottom toolbar. */
    void pick(int position) {
        RecyclerView bar = top().getView().findViewById(R.id.quasatro_toolbar);
        // A RecyclerView only has holders for bound items, so without this scroll and the settle
        // after it, findViewHolderForAdapterPosition could give null for an item off screen.
        bar.scrollToPosition(position);
        AppHost.settle();
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.frame(activity);
    }

    /** Taps the top toolbar's menu item (Apply, Done); false when it is disabled. */
    boolean menu(int id) {
        Toolbar bar = top().getView().findViewById(R.id.editor_toolbar);
        // performIdentifierAction reports whether an item was invoked, which is false for a
        // disabled one. The frame runs either way.
        boolean done = bar.getMenu().performIdentifierAction(id, 0);
        AppHost.frame(activity);
        return done;
    }

    /** Taps the editor's undo button. */
    void undo() {
        top().getView().findViewById(R.id.btn_history_undo).performClick();
        AppHost.frame(activity);
    }

    /** Taps the top toolbar's close button. */
    void close() {
        Toolbar bar = top().getView().findViewById(R.id.editor_toolbar);
        // Clicks every ImageButton child of the toolbar, which is the close button as long as the
        // toolbar has no other ImageButton.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        AppHost.frame(activity);
    }

    /** One touch event on the canvas overlay, as touch(View, ...) sends it. */
    void touch(int action, float... xy) {
        // Runs no frame itself, so callers that send single events run one when they need the
        // result drawn.
        touch(top().getView().findViewById(R.id.canvas_overlay), action, xy);
    }

    /**
     * One touch event through the window: the action and each finger's x, y on the view; a finger
     * going down or up is the last one.
     */
    void touch(View view, int action, float... xy) {
        int[] at = new int[2];
        // Offsets view-relative points to window ones: with the view at (0, 56), the point (100,
        // 200) is dispatched at (100, 256).
        view.getLocationInWindow(at);
        // A trailing odd value is ignored. Pointer ids run 0..count-1 in the order the pairs are
        // given.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xy[2 * i] + at[0];
            places[i].y = xy[2 * i + 1] + at[1];
            places[i].pressure = places[i].size = 1;
        }
        // Marks the last pointer as the one changing. With two pairs, ACTION_POINTER_DOWN (5) gets
        // 1 shifted by 8, giving 0x105.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Down time and event time are both now, so every event stands alone. Nothing here runs a
        // frame after dispatch.
        long now = SystemClock.uptimeMillis();
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger down at the first (x, y), moved to each next one and lifted at the last. */
    void drag(float... xy) {
        // Needs at least one pair. With just one pair there are no moves, and the finger lifts
        // where it went down.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The last pair serves as both the final move and the lift point.
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        AppHost.frame(activity);
    }

    /** Two fingers: down at the first pair of points, one move to the second pair, up. */
    void twoFingers(float[] from, float[] to) {
        // The first finger goes down alone, then the second joins as a pointer-down carrying both
        // places. Both move once and the second lifts before the first.
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_POINTER_UP, to);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        AppHost.frame(activity);
    }
}
