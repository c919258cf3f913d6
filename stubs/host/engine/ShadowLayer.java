/*
 * Stand-in for the native engine behind us.quasatro.canvas.Layer: a LayerData in the Heap.
 */
package engine;

import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Layer;

@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {

    @Implementation
    protected RectF boundingRect(long handle) {
        float[] q = Heap.<LayerData>get(handle).quad;
        return q != null ? LayerData.bounds(q) : new RectF();
    }

    @Implementation
    protected long init() {
        return Heap.put(new LayerData());
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }
}
