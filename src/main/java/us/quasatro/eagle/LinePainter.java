/*
 * Drives a native brush through one stroke at a time. startDraw binds it to a mask and brush
 * settings, each draw lays down one segment in order, and result reads the painted mask back. The
 * painter's handle is made when the object is built and freed by the finalizer.
 */
package us.quasatro.eagle;

import android.graphics.PointF;

/**
 * Native round brush that paints strokes into a mask's coverage. A stroke starts with startDraw,
 * each draw adds one segment, and result returns the mask as painted so far.
 */
public class LinePainter {

    private native void draw(long handle, PointF from, PointF to);
    private native long init();
    private native void release(long handle);
    private native Image result(long handle);
    private native void startDraw(long handle, long maskHandle, boolean erase, float radius, float strength);

    /**
     * A field initializer, so the native painter exists before any method can be called; there is
     * no constructor.
     */
    private long coreHandle = init();

    /*
        Public
     */

    /**
     * Paints the segment from, to, both in mask pixels.
     */
    public void draw(PointF from, PointF to) {
        // Segments need a prior startDraw, which picks the mask, mode and brush they use.
        draw(coreHandle, from, to);
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
        super.finalize();
    }

    public Image result() {
        return result(coreHandle);
    }

    /**
     * Starts a stroke on the mask. Its first segment is painted on a copy, so the given image is
     * left as it is; until then result is the given image itself. Erase removes coverage instead
     * of adding it. The radius is in mask pixels; strength 0 is a hard brush, and up to 1.8 the
     * edge fades out over a larger part of the radius.
     */
    public void startDraw(Image mask, boolean erase, float radius, float strength) {
        startDraw(coreHandle, mask.getHandle(), erase, radius, strength);
    }

}
