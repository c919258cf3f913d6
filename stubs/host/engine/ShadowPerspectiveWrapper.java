/*
 * Stand-in for the native engine behind us.quasatro.canvas.PerspectiveWrapper: the active quad of
 * the source, stretched, turned in 3D about its centre, seen from twice its size away, then
 * turned in plane, becomes the target's active quad.
 */
package engine;

import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.PerspectiveWrapper;

@Implements(value = PerspectiveWrapper.class, isInAndroidSdk = false)
public class ShadowPerspectiveWrapper {

    @Implementation
    protected static void complexTransform(long sourceHandle, long targetHandle, int rotV, int rotH, int rot2D, int scaleH, int scaleV) {
        CanvasData source = Heap.get(sourceHandle), target = Heap.get(targetHandle);
        float[] from = source.get(source.active).quad, q = new float[8];
        RectF b = LayerData.bounds(from);
        double d = 2 * Math.max(b.width(), b.height()), v = Math.toRadians(rotV), h = Math.toRadians(rotH), r = Math.toRadians(rot2D);
        for (int i = 0; i < 8; i += 2) {
            double x = (from[i] - b.centerX()) * (1 + scaleH / 100.0), y = (from[i + 1] - b.centerY()) * (1 + scaleV / 100.0);
            double z = x * Math.sin(v), f;
            x = x * Math.cos(v);
            f = y * Math.sin(h) + z * Math.cos(h);
            y = y * Math.cos(h) - z * Math.sin(h);
            f = d / (d + f);
            q[i] = (float) (b.centerX() + f * (x * Math.cos(r) - y * Math.sin(r)));
            q[i + 1] = (float) (b.centerY() + f * (x * Math.sin(r) + y * Math.cos(r)));
        }
        target.get(target.active).quad = q;
    }
}
