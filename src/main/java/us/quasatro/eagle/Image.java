/*
 * Wraps a native image by its handle. Static factories build the image natively and hand its
 * handle to the private constructor, and the size queries read it back. The handle is freed either
 * on demand through forceRelease or by the finalizer, whichever comes first.
 */
package us.quasatro.eagle;

import android.graphics.Bitmap;
import android.graphics.PointF;

import us.quasatro.canvas.EaglePixelFormat;

/**
 * Native image; every call forwards to the handle it was built from. Instances come from the
 * static factories or from native code.
 */
public class Image {

    /**
     * Becomes 0 once forceRelease or the finalizer has freed the native image.
     */
    private long coreHandle;

    private Image(long handle) {
        coreHandle = handle;
    }

    private static native long init(int width, int height, int format, float r, float g, float b, float a);
    private static native long initWithBitmap(Bitmap bitmap);
    private static native long initText(Bitmap source, Bitmap texture, float r, float g, float b, boolean shadow);
    private static native long crop(long handle, PointF size, PointF start, PointF end);
    private native int height(long handle);
    private native void release(long handle);
    private native int width(long handle);

    /*
        Public
     */

    public static Image create(int width, int height, int format, Color color) {
        // The colour is split into its four float components, the form the native call takes.
        return new Image(init(width, height, format, color.getR(), color.getG(), color.getB(), color.getA()));
    }

    public static Image createFromBitmap(Bitmap bitmap) {
        return new Image(initWithBitmap(bitmap));
    }

    /**
     * Text layer image: the text filled with the texture, its opacity too, or without one the
     * source's alpha in the given colour; shadow adds a soft dark copy of source below it.
     */
    public static Image createTextImage(Bitmap source, Bitmap texture, float r, float g, float b, boolean shadow) {
        return new Image(initText(source, texture, r, g, b, shadow));
    }

    public static Image createTransparent(int width, int height) {
        // For example, createTransparent(64, 32) makes a 64 by 32 RGBA8 image filled with colour
        // (0,0,0,0), so every pixel is clear.
        return create(width, height, EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
    }

    /**
     * Crops to size pixels around the rectangle from start to end, both in [-1,1] image space.
     */
    public static Image crop(Image image, PointF size, PointF start, PointF end) {
        // Reads the source's handle directly; the cropped result comes back with its own wrapper
        // and handle.
        return new Image(crop(image.coreHandle, size, start, end));
    }

    @Override
    protected void finalize() throws Throwable {
        // Going through forceRelease means an image freed early is not freed again here.
        forceRelease();
        super.finalize();
    }

    /**
     * Frees the native image now; the handle is zeroed so it is never freed twice.
     */
    public synchronized void forceRelease() {
        // The method is synchronized so the finalizer thread and a caller cannot both see a
        // nonzero handle and both release it.
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
    }

    public long getHandle() {
        return coreHandle;
    }

    public int height() {
        return height(coreHandle);
    }

    public int width() {
        return width(coreHandle);
    }

}
