/*
 * Wraps a native extractor built from a source image and an InteractiveCutEngine's handle.
 * extractImages runs the extraction, and the count, images, areas and origins are read per index.
 * The mask can later be replaced with an Image or refreshed from the engine, and finalize releases
 * the handle.
 */
package us.quasatro.oculus;

import android.graphics.PointF;

import us.quasatro.eagle.Image;

public class ImageExtractor {

    private long coreHandle;

    public ImageExtractor(final Image sourceImage, final InteractiveCutEngine cutEngine) {
        // The engine's handle goes into the native mask slot, so the engine must not yet be
        // released; after InteractiveCutEngine.afterLoop, its handle reads 0.
        coreHandle = initWithImageAndMask(sourceImage.getHandle(), cutEngine.getHandle());
    }

    public void extractImages() {
        extractImages(coreHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0L;
        }
        super.finalize();
    }

    public int getArea(final int index) {
        return getArea(coreHandle, index);
    }

    public long getHandle() {
        return coreHandle;
    }

    public Image getImage(final int index) {
        return getImage(coreHandle, index);
    }

    public int getImageCount() {
        return getImageCount(coreHandle);
    }

    public PointF getOrigin(final int index) {
        // Indexes go to native code without any bounds check on this side.
        return getOrigin(coreHandle, index);
    }

    public void setMask(final Image mask) {
        setMask(coreHandle, mask.getHandle());
    }

    public void updateMask(final InteractiveCutEngine cutEngine) {
        updateMask(coreHandle, cutEngine.getHandle());
    }

    private native void extractImages(long handle);
    private native int getArea(long handle, int index);
    private native Image getImage(long handle, int index);
    private native int getImageCount(long handle);
    private native PointF getOrigin(long handle, int index);
    private native long initWithImageAndMask(long imgHandle, long maskHandle);
    private native void release(long handle);
    private native void setMask(long handle, long maskHandle);
    private native void updateMask(long handle, long maskHandle);
}
