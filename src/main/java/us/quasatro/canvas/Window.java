/*
 * Owns a native window built from a SurfaceTexture. The handle is 0 until update receives a
 * texture, and isValid reports whether a window exists. Each update first releases the old native
 * window, then creates a new one and reports its bounds to the listener.
 */
package us.quasatro.canvas;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class Window {

    private long coreHandle;
    private WindowListener listener;


    public Window(WindowListener wListener) {
        listener = wListener;
    }

    private native RectF bounds(long handle);
    private native long init(Surface surface);
    private native void release(long handle);

    /*
        Public
     */

    public RectF canvasFrame() {
        return bounds(coreHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
    }

    public long getHandle() {
        return coreHandle;
    }

    public boolean isValid() {
        return 0 != coreHandle;
    }

    /**
     * Passing null releases the current window and leaves the handle at 0, without calling the
     * listener.
     */
    public void update(SurfaceTexture texture) {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
        if (null != texture) {
            Surface surface = new Surface(texture);
            coreHandle = init(surface);
            // The native window keeps its own reference to the surface.
            surface.release();
            if (null != listener) {
                listener.onWindowUpdated(bounds(coreHandle));
            }
        }
    }

    public interface WindowListener {
        void onWindowUpdated(RectF frame);
    }
}
