/*
 * Runs a worker thread that calls inLoop once for each permit released by toggle, between the
 * beforeLoop and afterLoop hooks. Permits accumulate, so three toggle calls queue three inLoop
 * runs.
 */
package us.quasatro.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class QuasatroLooper extends Thread {

    private Semaphore semaphore = new Semaphore(1);

    protected abstract void inLoop();

    protected void beforeLoop() {
        L.d("Loop started: " + getClass().getSimpleName());
    }

    protected void afterLoop() {
        L.d("Loop finished: " + getClass().getSimpleName());
    }

    @Override
    public void run() {
        try {
            beforeLoop();
            try {
                // take the initial permit so each iteration waits for toggle()
                semaphore.acquire();
                while (!isInterrupted()) {
                    // The two-second timeout lets the loop recheck the interrupt flag while no
                    // toggle arrives.
                    if (semaphore.tryAcquire(1, 2000, TimeUnit.MILLISECONDS)) {
                        inLoop();
                    }
                }
            } catch (Exception e) {
            }

            afterLoop();
        } catch (Exception e) {
            L.e("Looper: " + e.getMessage());
        }
    }

    public void toggle() {
        synchronized (this) {
            semaphore.release();
        }
    }
}
