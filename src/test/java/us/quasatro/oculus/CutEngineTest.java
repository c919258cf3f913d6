/*
 * Runs CutEngine on a transparent 20x20 image with a square outline from 4 to 15 as its mask and
 * waits until progress reaches 100. With a closed outline the engine reports contourClosed, and
 * its mask, read through an InteractiveCutEngine on a CutEngine made from the handle, covers the
 * square's inside and not the outside. Leaving the right side out gives an open contour. Each test
 * calls setFinished on the engine at the end.
 */
package us.quasatro.oculus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Pixels;
import engine.ShadowImage;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class CutEngineTest {

    private final Image image = Image.createTransparent(20, 20);

    /** Runs the engine on a square outline, as CutSelectFragment does, until progress is 100. */
    private CutEngine cut(boolean closed) throws InterruptedException {
        Bitmap outline = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Draws rows 4 and 15 and columns 4 and 15; when open, column 15 is cleared from row 5 to
        // row 15, while (15, 4) is set again by the top row afterwards.
        for (int i = 4; i < 16; i++) {
            outline.setPixel(i, 4, Color.WHITE);
            outline.setPixel(i, 15, Color.WHITE);
            outline.setPixel(4, i, Color.WHITE);
            outline.setPixel(15, i, closed ? Color.WHITE : 0);
        }
        CutEngine engine = new CutEngine(image, false);
        // The engine is started before the mask is applied, the order the fragment is said to use.
        engine.start();
        engine.applyMask(Image.createFromBitmap(outline));
        // Polls every 10 ms for at most 5 s; on a timeout the assert below fails with the progress
        // reached.
        for (long end = System.currentTimeMillis() + 5000; engine.progress() < 100 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(100, engine.progress());
        return engine;
    }

    @Test
    public void closedOutlineCutsItsInside() throws Exception {
        CutEngine engine = cut(true);
        assertTrue(engine.contourClosed());
        // CutCorrectFragment reads the mask through a copy of the engine.
        Pixels mask = ShadowImage.pixels(new InteractiveCutEngine(new CutEngine(engine.getHandle(), image)).getMask());
        // (10, 10) lies inside the square and (2, 2) outside it.
        assertEquals(255, mask.get(10, 10) >>> 24);
        assertEquals(0, mask.get(2, 2) >>> 24);
        engine.setFinished();
    }

    @Test
    public void openOutlineIsNotClosed() throws Exception {
        CutEngine engine = cut(false);
        assertFalse(engine.contourClosed());
        engine.setFinished();
    }
}
