/*
 * Stand-in for the native engine behind us.quasatro.canvas.Window: the host gives surfaces no
 * size, so a window takes the display's and keeps the last frame the renderer drew into it.
 */
package engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Window;

@Implements(value = Window.class, isInAndroidSdk = false)
public class ShadowWindow {

    static final class Frame {
        int width;
        int height;
        Pixels pixels;
    }

    /** The window the renderer drew into last. */
    static Frame shown;

    /** The last frame drawn into a window, for the host to show; null before the first. */
    public static Bitmap shownFrame() {
        return shown != null ? shown.pixels.toBitmap() : null;
    }

    /** The last frame drawn into this window, for the host to show; null before the first. */
    public static Bitmap frame(Window window) {
        Frame f = Heap.get(window.getHandle());
        return f.pixels != null ? f.pixels.toBitmap() : null;
    }

    /** The whole surface; empty for a window without one (handle 0). */
    @Implementation
    protected RectF bounds(long handle) {
        if (handle == 0) {
            return new RectF();
        }
        Frame f = Heap.get(handle);
        return new RectF(0, 0, f.width, f.height);
    }

    @Implementation
    protected long init(Surface surface) {
        DisplayMetrics d = Resources.getSystem().getDisplayMetrics();
        Frame f = new Frame();
        f.width = d.widthPixels;
        f.height = d.heightPixels;
        return Heap.put(f);
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }
}
