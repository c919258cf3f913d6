/*
 * Stand-in for the native engine behind us.quasatro.canvas.Canvas: a CanvasData in the Heap whose
 * layers are placed, transformed, added and removed as the Canvas methods say.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.Color;

@Implements(value = Canvas.class, isInAndroidSdk = false)
public class ShadowCanvas {

    private static CanvasData canvas(long handle) {
        return Heap.get(handle);
    }

    static ImageLayer wrap(LayerData layer) {
        return layer != null ? Heap.wrap(ImageLayer.class, layer) : null;
    }

    @Implementation
    protected int activeIndex(long handle) {
        return canvas(handle).active;
    }

    /** The piece goes on top, over the place on the source it was cut from. */
    @Implementation
    protected int addCutout(long handle, long sourceHandle, long imageHandle, PointF origin) {
        CanvasData c = canvas(handle);
        LayerData source = Heap.get(sourceHandle), l = new LayerData();
        l.image = Heap.get(imageHandle);
        float w = source.image.width, h = source.image.height;
        PointF ll = LayerData.map(source.quad, origin.x / w, origin.y / h);
        PointF tl = LayerData.map(source.quad, origin.x / w, (origin.y + l.image.height) / h);
        PointF tr = LayerData.map(source.quad, (origin.x + l.image.width) / w, (origin.y + l.image.height) / h);
        PointF lr = LayerData.map(source.quad, (origin.x + l.image.width) / w, origin.y / h);
        l.quad = new float[]{ll.x, ll.y, tl.x, tl.y, tr.x, tr.y, lr.x, lr.y};
        l.cutout = l.contour = true;
        l.cutX = origin.x;
        l.cutY = origin.y;
        return c.insert(c.layers.size(), l);
    }

    @Implementation
    protected int addLayer(long handle, long layerHandle) {
        CanvasData c = canvas(handle);
        return c.insert(c.layers.size(), Heap.get(layerHandle));
    }

    @Implementation
    protected static long clone(long handle) {
        return Heap.put(canvas(handle).copy());
    }

    @Implementation
    protected ImageLayer cloneActiveLayer(long handle, PointF offset) {
        CanvasData c = canvas(handle);
        if (c.active < 0) {
            return null;
        }
        LayerData l = c.layers.get(c.active).copy();
        Matrix m = new Matrix();
        m.setTranslate(offset.x, offset.y);
        c.insert(c.active + 1, l);
        c.transform(c.active, m);
        return wrap(l);
    }

    /** Each quad is mirrored in place by swapping its corners. */
    @Implementation
    protected void flip(long handle, int index, boolean vertical) {
        for (float[] q : canvas(handle).quads(index)) {
            for (int[] pair : vertical ? new int[][]{{0, 2}, {6, 4}} : new int[][]{{0, 6}, {2, 4}}) {
                for (int k = 0; k < 2; k++) {
                    float t = q[pair[0] + k];
                    q[pair[0] + k] = q[pair[1] + k];
                    q[pair[1] + k] = t;
                }
            }
        }
    }

    @Implementation
    protected Color getBackgroundMaskColor(long handle) {
        float[] c = canvas(handle).maskColor;
        return new Color(c[0], c[1], c[2], c[3]);
    }

    @Implementation
    protected boolean hasBackgroundMask(long handle) {
        return canvas(handle).maskColor[3] > 0;
    }

    @Implementation
    protected long init() {
        return Heap.put(new CanvasData());
    }

    @Implementation
    protected DrawableLayer initDrawableLayer(long handle) {
        CanvasData c = canvas(handle);
        LayerData l = c.get(c.active);
        if (l.drawableMask == null) {
            l.drawableMask = new Pixels(l.image.width, l.image.height);
            for (int i = 0; l.cutout && i < l.image.argb.length; i++) {
                l.drawableMask.argb[i] = l.image.argb[i] | 0xffffff;
            }
        }
        return Heap.wrap(DrawableLayer.class, l);
    }

    @Implementation
    protected boolean isValid(long handle) {
        CanvasData c = canvas(handle);
        return c.background != null && c.background.image != null;
    }

    @Implementation
    protected ImageLayer layer(long handle) {
        return wrap(canvas(handle).background);
    }

    @Implementation
    protected ImageLayer layerAtIndex(long handle, int index) {
        CanvasData c = canvas(handle);
        return index >= 0 && index < c.layers.size() ? wrap(c.layers.get(index)) : null;
    }

    @Implementation
    protected long layerImagePointer(long handle, int index) {
        return System.identityHashCode(canvas(handle).get(index).image);
    }

    @Implementation
    protected int layersCount(long handle) {
        return canvas(handle).layers.size();
    }

    @Implementation
    protected void move(long handle, int index, PointF shift) {
        Matrix m = new Matrix();
        m.setTranslate(shift.x, shift.y);
        canvas(handle).transform(index, m);
    }

    @Implementation
    protected void moveLayer(long handle, int from, int to) {
        CanvasData c = canvas(handle);
        c.insert(to, c.layers.remove(from));
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void removeLayer(long handle, int index) {
        canvas(handle).remove(index);
    }

    /**
     * Turns in the canvas plane, counter-clockwise on screen for a positive angle (as the gestures
     * count it): only the axis' z part (always 1) is used.
     */
    @Implementation
    protected void rotate(long handle, int index, float angle, PointF center, float x, float y, float z) {
        Matrix m = new Matrix();
        m.setRotate(-angle * z, center.x, center.y);
        canvas(handle).transform(index, m);
    }

    @Implementation
    protected void setActiveIndex(long handle, int index) {
        canvas(handle).active = index;
    }

    @Implementation
    protected void setBackgroundMaskColor(long handle, float r, float g, float b, float a) {
        canvas(handle).maskColor = new float[]{r, g, b, a};
    }

    /** The cut-outs lose their contour, which lay on the old background. */
    @Implementation
    protected void setLayer(long handle, long layerHandle) {
        CanvasData c = canvas(handle);
        c.background = Heap.get(layerHandle);
        for (LayerData l : c.layers) {
            l.contour = false;
        }
    }

    @Implementation
    protected void setLayerImage(long handle, int index, long imageHandle) {
        LayerData l = canvas(handle).get(index);
        l.image = Heap.get(imageHandle);
        if (l.quad == null) {
            l.quad = LayerData.quad(new RectF(0, 0, l.image.width, l.image.height));
        }
    }

    @Implementation
    protected void transformToRect(long handle, int index, RectF rect, boolean keepAspect) {
        CanvasData c = canvas(handle);
        float[] own = c.get(index) != null ? c.get(index).quad : null;
        // An empty canvas, or an empty frame (no surface yet), leaves the layers where they are.
        if (own != null && !rect.isEmpty()) {
            RectF b = LayerData.bounds(own);
            float sx = rect.width() / b.width(), sy = rect.height() / b.height();
            Matrix m = new Matrix();
            m.setTranslate(-b.centerX(), -b.centerY());
            m.postScale(keepAspect ? Math.min(sx, sy) : sx, keepAspect ? Math.min(sx, sy) : sy);
            m.postTranslate(rect.centerX(), rect.centerY());
            c.transform(index, m);
        }
    }

    @Implementation
    protected void zoom(long handle, int index, float scaleX, float scaleY, PointF center) {
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY, center.x, center.y);
        canvas(handle).transform(index, m);
    }
}
