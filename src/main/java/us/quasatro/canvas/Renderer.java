/*
 * Static bridge to native rendering with no state of its own: each public method turns its canvas,
 * layer, image or window into a handle and forwards the call. The canvas methods work on the whole
 * composed canvas, while renderLayer draws one layer alone through a mask.
 */
package us.quasatro.canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import us.quasatro.eagle.Image;

/**
 * Native renderer: composes a canvas at its background's size, finds and merges layers, and draws
 * a canvas, or a layer with a mask, into a window.
 */
public class Renderer {

    private static native Bitmap exportBitmap(long canvasHandle);
    private static native Image exportImage(long canvasHandle);
    private static native Image exportMask(long canvasHandle);
    private static native int layerAtPoint(long canvasHandle, PointF point);
    private static native int mergeLayers(long canvasHandle, int source, int target);
    private static native void renderCanvas(long canvasHandle, long windowHandle);
    private static native void renderLayer(long layerHandle, long maskHandle, long windowHandle, int mode);

    /*
        Public
     */

    public static Bitmap exportBitmap(Canvas canvas) {
        return exportBitmap(canvas.getHandle());
    }

    public static Image exportImage(Canvas canvas) {
        return exportImage(canvas.getHandle());
    }

    /**
     * The layers' coverage over the background, as a mask.
     */
    public static Image exportMask(Canvas canvas) {
        return exportMask(canvas.getHandle());
    }

    /**
     * The top layer showing at the point, or -1 for the background.
     */
    public static int layerAtPoint(Canvas canvas, PointF point) {
        return layerAtPoint(canvas.getHandle(), point);
    }

    /**
     * Replaces the two layers by one holding both; returns its index.
     */
    public static int mergeLayers(Canvas canvas, int source, int target) {
        // After a merge the two given indices no longer name the same layers, so callers must use
        // the returned index.
        return mergeLayers(canvas.getHandle(), source, target);
    }

    /**
     * Draws the canvas into the window, each window pixel at its canvas point.
     */
    public static void renderCanvas(Canvas canvas, Window window) {
        renderCanvas(canvas.getHandle(), window.getHandle());
    }

    public static void renderLayer(Layer layer, Image mask, Window window, LayerDisplayMode mode) {
        // The display mode reaches native code as the int from getValue, not as the enum.
        renderLayer(layer.getHandle(), mask.getHandle(), window.getHandle(), mode.getValue());
    }

}
