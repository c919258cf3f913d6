/*
 * Drives a native cut object from a looper thread. A constructor creates or duplicates the native
 * object and keeps its handle, applyMask stores a mask and calls the inherited toggle(), and
 * inLoop runs the native process with that mask. The handle is state shared under the object's
 * monitor in the public methods, and 0 marks it as released, after which calls that check it do
 * nothing or return 0 or false. afterLoop, forceRelease and finalize each release it only while it
 * is non-zero, then zero it.
 */
package us.quasatro.oculus;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

public class CutEngine extends QuasatroLooper {

    private long coreHandle;
    private Image sourceImage;
    private Image cutMask;

    public CutEngine(long extractorHandle, Image sourceImage) {
        this.sourceImage = sourceImage;
        // Keeps a duplicate of the given handle rather than the handle itself; that duplicate is
        // what release frees later.
        this.coreHandle = duplicate(extractorHandle);
    }

    public CutEngine(final Image sourceImage, final boolean hair) {
        this.sourceImage = sourceImage;
        // hair selects initWithMask over init; both build from the source image's handle.
        this.coreHandle = hair
                ? initWithMask(this.sourceImage.getHandle())
                : init(this.sourceImage.getHandle());
    }

    @Override
    protected void afterLoop() {
        super.afterLoop();
        forceRelease();
    }

    public void applyMask(final Image mask) {
        synchronized (this) {
            if (mask != null) {
                if (0 != coreHandle) {
                    // Any run still working on the old mask is asked to stop before the new mask
                    // is stored.
                    tryCancelProcessing(coreHandle);
                }
                this.cutMask = mask;
                toggle();
            }
        }
    }

    public boolean contourClosed() {
        synchronized (this) {
            return 0 != coreHandle && contourClosed(coreHandle);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0L;
        }
        super.finalize();
    }

    public void forceRelease() {
        synchronized (this) {
            if (0 != coreHandle) {
                release(coreHandle);
                coreHandle = 0L;
            }
        }
    }

    public synchronized long getHandle() {
        return coreHandle;
    }

    @Override
    protected void inLoop() {
        // Nothing happens if no mask has been applied yet or if the handle was released.
        if (0 != coreHandle && cutMask != null) {
            L.d("CUT process started: " + coreHandle);
            final long start = System.currentTimeMillis();
            process(coreHandle, cutMask.getHandle());
            final long elapsed = System.currentTimeMillis() - start;
            L.d("CUT process finished: " + coreHandle + ", elapsed: " + elapsed + "ms");
        }
    }

    synchronized public int progress() {
        return 0 != coreHandle
                ? progress(coreHandle)
                : 0;
    }

    public void resetProgress() {
        synchronized (this) {
            if (0 != coreHandle) {
                resetProgress(coreHandle);
            }
        }
    }

    public synchronized void setFinished() {
        if (0 != coreHandle) {
            tryCancelProcessing(coreHandle);
        }
        interrupt();
    }

    private native boolean contourClosed(long handle);
    private native long duplicate(long handle);
    private native long init(long imgHandle);
    private native long initWithMask(long imgHandle);
    private native void process(long handle, long maskHandle);
    private native int progress(long handle);
    private native void release(long handle);
    private native void resetProgress(long handle);
    private native void tryCancelProcessing(long handle);
}
