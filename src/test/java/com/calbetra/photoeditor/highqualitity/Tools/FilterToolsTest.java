/*
 * Checks the blur, gray, filters and adjust tools. Each test changes a value by tapping an item or
 * dragging across the canvas and waits for the preview on the tool's work canvas. It then closes
 * or applies, and compares the app canvas with the preview or with its earlier pixels. Close must
 * leave the background Pixels object itself in place, which assertSame checks, while Apply must
 * match the preview at full size within small tolerances. The last test pauses and stops the
 * activity while an apply runs.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import engine.Pixels;
import engine.ShadowImage;
import us.quasatro.canvas.Canvas;

/**
 * The colour tools (J31-J34): each preset or value is previewed on the tool's screen-sized copy of
 * the canvas, and Apply does the same to the app's canvas at full size.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterToolsTest {

    /** Bottom toolbar positions of the editor. */
    private static final int BLUR = 2, GRAY = 3, FILTERS = 4, ADJUST = 5;

    private static Pixels background() {
        // The background layer's pixels on the app canvas, not on the tool's copy.
        return ShadowImage.pixels(QuasatroApplication.get().getCanvas().layer().image());
    }

    /** The tool's copy of the layer at index (-1 the background), where it previews. */
    private static Pixels preview(EditorFragment tool, int index) {
        Canvas work = tool.getWorkCanvas();
        // A negative index picks the work canvas's background layer; any other index goes through
        // layerAtIndex.
        return ShadowImage.pixels(index < 0 ? work.layer().image() : work.layerAtIndex(index).image());
    }

    /** Taps the tool's item at position, or drags by dx across the canvas, and waits for the new preview. */
    private static Pixels change(Hand hand, int index, int position, float dx) {
        EditorFragment tool = hand.top();
        Pixels before = preview(tool, index);
        // A dx of 0 means a tap on the given position; any other dx is a drag along y 230 starting
        // at x 100.
        if (dx == 0) {
            hand.pick(position);
        } else {
            hand.drag(100, 230, 100 + dx, 230);
        }
        // Waits for a new Pixels object to replace the old one, then checks that its content
        // really differs.
        AppHost.settle(() -> preview(tool, index) != before);
        assertNotEquals(before, preview(tool, index));
        return preview(tool, index);
    }

    /** Share of the middle row that is neither black nor white. */
    private static float smeared(Pixels p) {
        int n = 0;
        for (int x = 0; x < p.width; x++) {
            // Only the low byte, blue, is read; on black and white stripes, any value from 9 to
            // 246 counts as smeared.
            int c = p.get(x, p.height / 2) & 0xff;
            n += c > 8 && c < 247 ? 1 : 0;
        }
        return n / (float) p.width;
    }

    /** The preview and the committed image agree, each at its scale. */
    private static void assertAlike(Pixels preview, Pixels committed) {
        for (int x = 0; x < preview.width; x += 7) {
            // The committed column is scaled from the preview's: with a 300 px preview and a 900
            // px image, x 14 is compared with x 42. Both rows are the middle row.
            int a = preview.get(x, preview.height / 2), b = committed.get(x * committed.width / preview.width, committed.height / 2);
            for (int shift = 0; shift < 24; shift += 8) {
                // Blue, green and red must each agree within 8; alpha, the top byte, is not
                // compared.
                assertEquals(a >> shift & 0xff, b >> shift & 0xff, 8);
            }
        }
    }

    @Test
    public void blurAppliesTheRadiusThePreviewShows() throws Exception {
        // Black and white stripes 150 px wide, larger than the screen, and a photo in front.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 600; y++) {
                // x / 150 % 2 makes the stripes: x 0..149 is black, 150..299 white, 300..449
                // black, and so on.
                bitmap.setPixel(x, y, x / 150 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File stripes = File.createTempFile("stripes", ".png");
        try (FileOutputStream out = new FileOutputStream(stripes)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stripes are the background layer, and the 30x30 photo is added in front of them.
        Hand hand = Hand.on(stripes).add(AppHost.photo(30, 30));
        Pixels original = background();
        hand.pick(BLUR);
        assertTrue(hand.top() instanceof BlurFragment);
        change(hand, -1, 1, 0);
        hand.close();
        assertSame(original, background());

        hand.pick(BLUR);
        Pixels masked = change(hand, -1, 2, 0), full = change(hand, -1, 1, 0);
        // Item 2 smears less of the middle row than item 1, and a drag of 64 smears more still.
        assertTrue(smeared(full) > smeared(masked));
        float shown = smeared(change(hand, -1, 0, 64));
        assertTrue(shown > smeared(full));
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);
        // The applied share must be within one eighth of what the preview showed; a share of 0.4
        // allows 0.35 to 0.45.
        assertEquals(shown, smeared(background()), shown / 8);
    }

    @Test
    public void grayTakesTheColourAwayAsFarAsThePanSays() throws Exception {
        Hand hand = Hand.editor();
        Pixels original = background();
        hand.pick(GRAY);
        assertTrue(hand.top() instanceof GrayFragment);
        change(hand, -1, 1, 0);
        hand.close();
        assertSame(original, background());

        hand.pick(GRAY);
        // Items 2 and 1 must give different previews at (5,20).
        assertNotEquals(change(hand, -1, 2, 0).get(5, 20), change(hand, -1, 1, 0).get(5, 20));
        change(hand, -1, 0, 64);
        hand.menu(R.id.tool_apply);
        // The magnitude is 0.7, so 30% of each colour's distance from its gray is left.
        for (int x = 0; x < 60; x += 10) {
            int was = original.get(x, 20), now = background().get(x, 20);
            // Worked example: red 200 and blue 100 differ by 100 before, so they must differ by 30
            // after, within 3.
            assertEquals(0.3f * (Color.red(was) - Color.blue(was)), Color.red(now) - Color.blue(now), 3);
        }
    }

    @Test
    public void filterPresetsCommitWhatTheyPreview() throws Exception {
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(FILTERS);
        hand.pick(0);
        assertTrue(hand.top() instanceof FiltersGrayFragment);
        Pixels plain = change(hand, -1, 1, 0), red = change(hand, -1, 2, 0);
        assertNotEquals(plain.get(40, 15), red.get(40, 15));
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);
        // The committed image must match the red preview at full size.
        assertAlike(red, background());

        Pixels committed = background();
        hand.pick(FILTERS);
        hand.pick(1);
        assertTrue(hand.top() instanceof FiltersEffectFragment);
        change(hand, -1, 3, 0);
        hand.close();
        assertTrue(hand.top() instanceof HomeFragment);
        // Closing the effect tool leaves the committed pixels object in place, and undoing the duo
        // apply returns to that same object.
        assertSame(committed, background());

        hand.pick(FILTERS);
        hand.pick(2);
        assertTrue(hand.top() instanceof FiltersDuoFragment);
        Pixels duo = change(hand, -1, 1, 0);
        hand.menu(R.id.tool_apply);
        assertAlike(duo, background());
        QuasatroApplication.get().getHistory().undo();
        assertSame(committed, background());
    }

    @Test
    public void adjustKeepsItsValuesPerLayer() throws Exception {
        Hand hand = Hand.editor();
        Canvas canvas = QuasatroApplication.get().getCanvas();
        Pixels back = background(), front = ShadowImage.pixels(canvas.layerAtIndex(0).image());
        hand.pick(ADJUST);
        assertTrue(hand.top() instanceof AdjustFragment);
        // Brightness up on the layer in front (active), then contrast down on the background.
        change(hand, 0, 0, 64);
        // A touch at (20,150) switches the tool to the background, which its message confirms.
        hand.drag(20, 150);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Background), Hand.message());
        hand.pick(2);
        change(hand, -1, 0, -64);
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);

        Pixels frontNow = ShadowImage.pixels(canvas.layerAtIndex(0).image()), backNow = background();
        for (int x = 0; x < 30; x += 5) {
            // Brightness adds 51 to red, clipped at 255, so 100 becomes 151 and 220 becomes 255.
            // Contrast is 0.8 x + 25.6, a 0.8 scale about 128, so 0 becomes 25.6 and 255 becomes
            // 229.6.
            assertEquals(Math.min(255, Color.red(front.get(x, 15)) + 51), Color.red(frontNow.get(x, 15)), 2);
            assertEquals(0.8f * Color.red(back.get(2 * x, 20)) + 25.6f, Color.red(backNow.get(2 * x, 20)), 2);
        }
    }

    @Test
    public void anApplyThatEndsWhileTheAppIsAwayIsKept() throws Exception {
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(GRAY);
        hand.pick(1);
        Activity activity = hand.top().getActivity();
        ((Toolbar) hand.top().getView().findViewById(R.id.editor_toolbar)).getMenu().performIdentifierAction(R.id.tool_apply, 0);
        // Home before the apply ends: the device pauses and stops the app and saves its state.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and state saving all happen before any frame lets the apply finish, so the
        // apply ends while the activity is stopped.
        device.callActivityOnPause(activity);
        device.callActivityOnStop(activity);
        device.callActivityOnSaveInstanceState(activity, new Bundle());
        AppHost.frame(activity);
        device.callActivityOnRestart(activity);
        device.callActivityOnStart(activity);
        device.callActivityOnResume(activity);
        AppHost.frame(activity);
        // The activity must survive, be back on the home screen and hold the apply as a history
        // step.
        assertFalse(activity.isFinishing());
        assertTrue(hand.top() instanceof HomeFragment);
        assertFalse(QuasatroApplication.get().getHistory().isEmpty());
    }
}
