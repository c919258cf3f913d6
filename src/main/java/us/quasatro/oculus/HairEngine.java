/*
 * Runs a native hair-processing object on a looper thread. A constructor builds it from an image
 * or duplicates an existing handle, applyMask stores a mask and calls toggle(), and inLoop
 * processes it when the native side accepts it. Results are read back as images through alphaMask,
 * fgMask and result. The handle is released by afterLoop, forceRelease or finalize, with 0 marking
 * it as released.
 */
package us.quasatro.oculus;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

public class HairEngine extends QuasatroLooper {

    private long coreHandle;
    private Image mask;
    private Image sourceImage;

    public HairEngine(final long handle, final Image sourceImage) {
        this.sourceImage = sourceImage;
        this.coreHandle = duplicate(handle);
    }

    public HairEngine(final Image source) {
        this.sourceImage = source;
        this.coreHandle = init(this.sourceImage.getHandle());
    }

    @Override
    protected void afterLoop() {
        super.afterLoop();
        forceRelease();
    }

    public Image alphaMask() {
        // Unlike progress, this passes the handle on without a 0 check or the lock, so it belongs
        // before the engine is released. The same holds for fgMask and result.
        return alphaMask(coreHandle);
    }

    public void applyMask(final Image mask) {
        synchronized (this) {
            if (mask != null) {
                // Unlike in CutEngine, no cancel is requested for a pass in progress; the new mask
                // is picked up by the next pass.
                this.mask = mask;
                toggle();
            }
        }
    }

    public Image fgMask() {
        return fgMask(coreHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
        }
        super.finalize();
    }

    public synchronized void forceRelease() {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0L;
        }
    }

    public synchronized long getHandle() {
        return coreHandle;
    }

    @Override
    protected void inLoop() {
        // The native side can refuse a mask through canProcess, in which case this pass does
        // nothing.
        // Read once, so the mask that canProcess approved is the one processed.
        final Image mask = this.mask;
        if (0 != coreHandle && null != mask && canProcess(coreHandle, mask.getHandle())) {
            L.d("Hair process started: " + coreHandle);
            final long start = System.currentTimeMillis();
            process(coreHandle, mask.getHandle());
            final long elapsed = System.currentTimeMillis() - start;
            L.d("Hair process finished: " + coreHandle + ", elapsed: " + elapsed + "ms");
        }
    }

    public int progress() {
        synchronized (this) {
            return 0 != coreHandle
                    ? progress(coreHandle)
                    : 0;
        }
    }

    public Image result(final int index) {
        // Combines the native state with the original source image's handle; index is passed
        // through unchecked.
        return result(coreHandle, this.sourceImage.getHandle(), index);
    }

    private native Image alphaMask(long handle);
    private native boolean canProcess(long handle, long maskHandle);
    private native long duplicate(long handle);
    private native Image fgMask(long handle);
    private native long init(long inHandle);
    private native void process(long handle, long maskHandle);
    private native int progress(long handle);
    private native void release(long handle);
    private native Image result(long handle, long sourceHandle, int index);
}
