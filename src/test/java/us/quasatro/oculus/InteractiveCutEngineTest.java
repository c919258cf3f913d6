/*
 * Tests InteractiveCutEngine over a CutEngine on a transparent 20x20 image, started with a line
 * from (2, 10) to (17, 10). In the first test processCurrent(false) must bring progress to 100 and
 * deliver a commit, after which the mask is opaque at (10, 10); undo clears it and redo restores
 * it. The second test finishes the engine while its commit is posted but not yet run and checks
 * that the commit listener is never called.
 */
package us.quasatro.oculus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.ShadowImage;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class InteractiveCutEngineTest {

    private static int alpha(InteractiveCutEngine engine) {
        // Alpha of the mask at (10, 10), a point on the drawn line.
        return ShadowImage.pixels(engine.getMask()).get(10, 10) >>> 24;
    }

    /** A running engine on the cut with a line drawn; committed[0] turns true on its commit. */
    private static InteractiveCutEngine started(CutEngine cut, boolean[] committed) {
        InteractiveCutEngine engine = new InteractiveCutEngine(cut);
        // The one-element array lets the lambda record the commit for the test thread to read.
        engine.setCommitListener(() -> committed[0] = true);
        engine.start();
        engine.addLine(new PointF(2, 10), new PointF(17, 10), 4, 1);
        return engine;
    }

    @Test
    public void lineIsProcessedAndUndoRedoFollow() throws Exception {
        CutEngine cut = new CutEngine(Image.createTransparent(20, 20), false);
        boolean[] committed = {false};
        InteractiveCutEngine engine = started(cut, committed);
        // Automatic mode of CutCorrectFragment: processed on the loop, committed on this thread.
        cut.resetProgress();
        engine.processCurrent(false);
        // Waits up to 5 s for the commit, idling the main looper each pass so the posted commit
        // can run there.
        for (long end = System.currentTimeMillis() + 5000; !committed[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Progress must be 100 once the commit has arrived.
        assertEquals(100, cut.progress());
        assertEquals(255, alpha(engine));
        engine.undo();
        assertEquals(0, alpha(engine));
        engine.redo();
        assertEquals(255, alpha(engine));
        engine.setFinished();
    }

    @Test
    public void aCommitStillPostedWhenTheEngineFinishesIsDropped() throws Exception {
        boolean[] committed = {false};
        InteractiveCutEngine engine = started(new CutEngine(Image.createTransparent(20, 20), false), committed);
        engine.processCurrent(false);
        // Waits until something is queued on the main looper, without idling it, so the posted
        // commit is still pending.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The tool is left (CutCorrectFragment.onDetach) before this thread runs the commit.
        engine.setFinished();
        // Waits for the engine to end before the pending work is run.
        engine.join();
        // Runs everything posted, including the commit, whose listener must not be called now.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(committed[0]);
    }
}
