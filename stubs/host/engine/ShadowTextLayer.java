/*
 * Stand-in for the native engine behind us.quasatro.canvas.TextLayer: marks the layer as text and
 * places it by the text's matrix.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.TextLayer;

@Implements(value = TextLayer.class, isInAndroidSdk = false)
public class ShadowTextLayer extends ShadowImageLayer {

    @Implementation
    protected void init(long handle) {
        Heap.<LayerData>get(handle).type = 1;
    }

    @Implementation
    protected void setMatrix(long handle, float[] values) {
        LayerData l = Heap.get(handle);
        Matrix m = new Matrix();
        m.setValues(values);
        l.quad = LayerData.quad(new RectF(0, 0, l.image.width, l.image.height));
        m.mapPoints(l.quad);
    }
}
