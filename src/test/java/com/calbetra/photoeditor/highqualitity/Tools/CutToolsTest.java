/*
 * Checks the cut, refine and hair tools through Hand on generated photos. Results are read as
 * alpha bytes of layer pixels and stroke masks through ShadowImage, at canvas points that each
 * layer's pointLocation converts before sampling. Each test runs Next, Close, Apply and undo, then
 * compares the app canvas's layer count, its history and pixels taken before and after. unpay
 * clears any recorded purchase after each test so none leaks into the next.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import engine.Pixels;
import engine.ShadowImage;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.oculus.HairEngine;

/**
 * The mask tools (J28-J30) on a 3:2 photo, which fills x 0..320, y 128..342 of the canvas; brush
 * strokes reach 32 px to either side of the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class CutToolsTest {

    /** Bottom toolbar positions of the editor. */
    private static final int CUT = 0, REFINE = 1, HAIR = 15;

    /** An outline around x 100..220, y 180..290. */
    private static final float[] OUTLINE = {100, 180, 100, 290, 220, 290, 220, 180, 100, 180};

    private static Canvas canvas() {
        return QuasatroApplication.get().getCanvas();
    }

    /** The coverage of the layer's pixel under the canvas point; 0 off the layer. */
    private static int alpha(ImageLayer layer, float x, float y) {
        // Points off the layer count as transparent instead of sampling outside the image.
        if (!layer.contains(x, y)) {
            return 0;
        }
        PointF at = layer.pointLocation(new PointF(x, y));
        // The top byte of an ARGB pixel is its alpha; >>> 24 gives 0..255 with no sign extension,
        // so 0xFF000000 gives 255.
        return ShadowImage.pixels(layer.image()).get((int) at.x, (int) at.y) >>> 24;
    }

    /** The coverage of the tool's stroke mask under the canvas point. */
    private static int stroke(EditorFragment tool, float x, float y) {
        // Samples the tool's work canvas rather than the app canvas, so strokes can be seen before
        // anything is applied.
        DrawableLayer layer = tool.getWorkCanvas().initDrawableLayer();
        PointF at = layer.pointLocation(new PointF(x, y));
        return ShadowImage.pixels(layer.drawableMask()).get((int) at.x, (int) at.y) >>> 24;
    }

    /** The hair engines running now. */
    private static Set<Thread> hairEngines() {
        // Copies all live threads and keeps only HairEngine instances; comparing two such sets
        // shows whether a tool left any engine running.
        Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
        running.removeIf(thread -> !(thread instanceof HairEngine));
        return running;
    }

    /** Waits until the hair engine's run is done and the canvas shows again. */
    private static void processed(Hand hand) {
        // Waits at most 10 frames; if the overlay never shows, the caller goes on and its later
        // assertions fail.
        View shown = hand.top().getView().findViewById(R.id.canvas_overlay);
        for (int i = 0; i < 10 && shown.getVisibility() != View.VISIBLE; i++) {
            AppHost.frame(hand.top().getActivity());
        }
    }

    private static void assertAlpha(ImageLayer layer, int[] expected, float... xy) {
        // xy holds pairs, so expected[i] is checked at (xy[2i], xy[2i+1]), and the message names
        // the index that failed.
        for (int i = 0; i < expected.length; i++) {
            assertEquals("point " + i, expected[i], alpha(layer, xy[2 * i], xy[2 * i + 1]));
        }
    }

    @After
    public void unpay() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void cutOutKeepsTheOutlinedAreaAsCorrected() throws Exception {
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(CUT);
        assertTrue(hand.top() instanceof CutSelectFragment);
        // Next with no outline shows the please-outline message and stays. Closing after drawing
        // an outline leaves no layer.
        hand.menu(R.id.tool_next);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_outline_contour), Hand.message());
        hand.drag(OUTLINE);
        hand.close();
        assertTrue(hand.top() instanceof HomeFragment);
        assertEquals(0, canvas().layersCount());

        hand.pick(CUT);
        hand.drag(OUTLINE);
        hand.menu(R.id.tool_next);
        assertTrue(hand.top() instanceof CutCorrectFragment);
        // Erase (selected at first) across the middle, then fill a stroke out to the right.
        hand.drag(120, 235, 200, 235);
        hand.pick(1);
        hand.drag(250, 235, 300, 235);
        // A one-time purchase is recorded before Apply; unpay clears it after the test.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"" + BecomePro.SKU_ONE_TIME + "\"}", ""));
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);
        assertEquals(1, canvas().layersCount());
        // The erase line at y 235 runs from x 120 to 200, so (160,235) is 0. The fill stroke at y
        // 235 reaches x 300 and 32 px above and below it, so (290,255), 20 px off the line, is
        // 255. (160,330) lies outside the outline, so it is 0.
        ImageLayer cut = canvas().layerAtIndex(0);
        assertTrue(cut.isCutout());
        // Inside the outline, on the erased line, on the filled stroke and at its edge, outside.
        assertAlpha(cut, new int[]{255, 0, 255, 255, 0}, 160, 200, 160, 235, 290, 235, 290, 255, 160, 330);
        // Undo removes the cut layer again and empties the canvas.
        QuasatroApplication.get().getHistory().undo();
        assertEquals(0, canvas().layersCount());
    }

    @Test
    public void refineErasesFillsAndSmoothsTheMask() throws Exception {
        Hand hand = Hand.on(AppHost.photo(600, 400));
        ImageLayer background = canvas().layer();
        hand.pick(REFINE);
        assertTrue(hand.top() instanceof RefineFragment);
        // The first drag erases along y 235 from x 60 to 260. Closing throws it away, so the
        // background stays opaque at (100,235).
        hand.drag(60, 235, 260, 235);
        hand.close();
        assertEquals(255, alpha(background, 100, 235));

        hand.pick(REFINE);
        // The work layer is the tool's own copy, which previews every step.
        ImageLayer work = hand.top().getWorkCanvas().layer();
        hand.drag(60, 235, 260, 235);
        hand.pick(2);
        // Item 2 fills back x 140..180, which undo and redo then take out and put back.
        hand.drag(140, 235, 180, 235);
        assertEquals(255, alpha(work, 160, 235));
        hand.undo();
        assertEquals(0, alpha(work, 160, 235));
        hand.top().getView().findViewById(R.id.btn_history_redo).performClick();
        assertEquals(255, alpha(work, 160, 235));

        // Smooth softens the edges of the mask; dragging to the right, more.
        Pixels stroked = ShadowImage.pixels(work.image());
        hand.pick(4);
        // Waits for the pixels object to be replaced, which shows the smoothing pass has run.
        AppHost.settle(() -> ShadowImage.pixels(work.image()) != stroked);
        int soft = alpha(work, 100, 210);
        // A further drag to the right strengthens the smoothing, so the soft edge at (100,210), 25
        // px off the erased line, must lose coverage.
        hand.drag(100, 300, 200, 300);
        AppHost.settle(() -> alpha(work, 100, 210) != soft);
        assertTrue(alpha(work, 100, 210) < soft);
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);
        // After Apply, (100,235) on the erased line is 0 and the refilled (160,235) is 255.
        // (100,180), 55 px away and beyond the 32 px reach, is 255. The soft edge keeps the
        // preview's value.
        assertAlpha(canvas().layer(), new int[]{0, 255, 255, alpha(work, 100, 210)}, 100, 235, 160, 235, 100, 180, 100, 210);
        QuasatroApplication.get().getHistory().undo();
        // Undo brings back the opaque background.
        assertEquals(255, alpha(canvas().layer(), 100, 235));
    }

    @Test
    public void hairCorrectionsAreProcessedAndUndoneOneByOne() throws Exception {
        // Threads already running before the test, so that only engines this tool starts are
        // counted.
        Set<Thread> running = hairEngines();
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(HAIR);
        EditorFragment select = hand.top();
        assertTrue(select instanceof HairSelectFragment);
        hand.drag(OUTLINE);
        hand.menu(R.id.tool_next);
        EditorFragment correct = hand.top();
        assertTrue(correct instanceof HairCorrectFragment);

        // Each correction is processed: its progress ends and the canvas shows again.
        View shown = correct.getView().findViewById(R.id.canvas_overlay);
        // Two strokes, at x 40..80 and x 240..280 on y 320; after each, the test waits up to 10
        // frames for processing to end.
        for (float x : new float[]{40, 240}) {
            hand.drag(x, 320, x + 40, 320);
            for (int i = 0; i < 10 && shown.getVisibility() != View.VISIBLE; i++) {
                AppHost.frame(correct.getActivity());
            }
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        assertEquals(255, stroke(correct, 260, 320));
        // Undo takes corrections back newest first: the right stroke goes while the left stays,
        // then the left goes. A third undo leaves the correct screen for the outline.
        hand.undo();
        assertEquals(0, stroke(correct, 260, 320));
        assertEquals(255, stroke(correct, 60, 320));
        hand.undo();
        assertEquals(0, stroke(correct, 60, 320));
        hand.undo();
        assertTrue(hand.top() instanceof HairSelectFragment);

        // Back on the outline, redo goes forward again until a new stroke is drawn.
        View redo = select.getView().findViewById(R.id.btn_history_redo);
        assertTrue(redo.isClickable());
        // A new stroke on the outline discards the redo step.
        hand.drag(40, 320, 80, 320);
        assertFalse(redo.isClickable());
        hand.close();
        assertTrue(hand.top() instanceof HomeFragment);
        assertEquals(0, canvas().layersCount());
        assertTrue(QuasatroApplication.get().getHistory().isEmpty());
        // The engines the tool started end with it.
        AppHost.settle(() -> running.containsAll(hairEngines()));
        assertTrue(running.containsAll(hairEngines()));

        // Apply writes the processed hair to the photo as one step: only the corrected stroke that
        // was not undone stays.
        int[] photo = ShadowImage.pixels(canvas().activeLayerEx().image()).argb;
        hand.pick(HAIR);
        hand.drag(OUTLINE);
        hand.menu(R.id.tool_next);
        hand.drag(40, 320, 80, 320);
        processed(hand);
        hand.drag(240, 320, 280, 320);
        processed(hand);
        // Undoing the second stroke leaves only the first, so after Apply (60,320) is covered and
        // (260,320) is not.
        hand.undo();
        processed(hand);
        hand.menu(R.id.tool_apply);
        assertTrue(hand.top() instanceof HomeFragment);
        assertAlpha(canvas().activeLayerEx(), new int[]{255, 0, 0}, 60, 320, 160, 235, 260, 320);
        QuasatroApplication.get().getHistory().undo();
        // Apply is a single history step: one undo gives back exactly the earlier pixels.
        assertArrayEquals(photo, ShadowImage.pixels(canvas().activeLayerEx().image()).argb);
    }

    @Test
    public void anUndoneOutlineStrokeIsNotCut() throws Exception {
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(CUT);
        hand.drag(OUTLINE);
        // A stroke off the outline, taken back before Next.
        hand.drag(20, 320, 60, 320);
        // The stroke is undone before Next, so the mask gets only the outline: 255 inside it, 0
        // under the undone stroke.
        hand.undo();
        hand.menu(R.id.tool_next);
        EditorFragment correct = hand.top();
        assertTrue(correct instanceof CutCorrectFragment);
        assertEquals(255, stroke(correct, 160, 235));
        assertEquals(0, stroke(correct, 40, 320));
    }
}
