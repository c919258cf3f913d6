/*
 * Checks that QuasatroLooper runs inLoop once per toggle: two toggles give two passes within 5 s,
 * and no third pass follows within half a second.
 */
package us.quasatro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuasatroLooperTest {

    @Test
    public void onePassPerToggle() throws Exception {
        Semaphore passes = new Semaphore(0);
        QuasatroLooper looper = new QuasatroLooper() {
            @Override
            protected void inLoop() {
                // Each pass adds one permit, so the permits count the passes.
                passes.release();
            }
        };
        looper.start();
        looper.toggle();
        looper.toggle();
        assertTrue(passes.tryAcquire(2, 5, TimeUnit.SECONDS));
        // A permit here would mean an extra pass without a toggle.
        assertFalse(passes.tryAcquire(500, TimeUnit.MILLISECONDS));
        looper.interrupt();
    }
}
