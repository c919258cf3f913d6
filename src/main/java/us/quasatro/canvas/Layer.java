/*
 * Wraps one native layer by its handle: the public constructor creates a new native layer, the
 * package constructor adopts a handle made by native code, and the finalizer frees whichever
 * handle the wrapper holds, exactly once.
 */
package us.quasatro.canvas;

import android.graphics.RectF;

/**
 * Native layer; a new Layer has no image and no place yet, and becomes a canvas background through
 * Canvas.setLayer.
 */
public class Layer {

    /**
     * Subclasses pass this handle to their own native calls; it is 0 once released, and a 0 handle
     * is never released.
     */
    protected long coreHandle;

    public Layer() {
        coreHandle = init();
    }

    Layer(long handle) {
        coreHandle = handle;
    }

    private native RectF boundingRect(long handle);
    private native long init();
    private native void release(long handle);

    /*
        Public
     */

    /**
     * Bounds of the layer's quad, in canvas (screen) pixels.
     */
    public RectF boundingRect() {
        return boundingRect(coreHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
        super.finalize();
    }

    public long getHandle() {
        return coreHandle;
    }

}
