/*
 * Stand-in for the native engine behind us.quasatro.canvas.Session: a canvas with the session's
 * id (its folder's name, a time stamp starting with the year) and name.
 */
package engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Session;

@Implements(value = Session.class, isInAndroidSdk = false)
public class ShadowSession {

    static final class Data {
        final String id;
        final String name;
        final CanvasData canvas;

        Data(String id, String name, CanvasData canvas) {
            this.id = id;
            this.name = name;
            this.canvas = canvas;
        }
    }

    @Implementation
    protected Canvas canvas(long handle) {
        return Heap.wrap(Canvas.class, Heap.<Data>get(handle).canvas);
    }

    @Implementation
    protected String getID(long handle) {
        return Heap.<Data>get(handle).id;
    }

    /** Named by its id until renamed. */
    @Implementation
    protected long init(long canvasHandle) {
        String id = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return Heap.put(new Data(id, id, Heap.get(canvasHandle)));
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }
}
