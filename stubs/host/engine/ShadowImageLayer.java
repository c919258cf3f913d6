/*
 * Stand-in for the native engine behind us.quasatro.canvas.ImageLayer: reads and sets the parts
 * of a LayerData; the alpha mask is the image's alpha.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Quad;
import us.quasatro.eagle.Image;

@Implements(value = ImageLayer.class, isInAndroidSdk = false)
public class ShadowImageLayer extends ShadowLayer {

    private static LayerData layer(long handle) {
        return Heap.get(handle);
    }

    @Implementation
    protected float alpha(long handle) {
        return layer(handle).alpha;
    }

    /** White with the image's alpha. */
    @Implementation
    protected Image alphaMask(long handle) {
        Pixels image = layer(handle).image, mask = new Pixels(image.width, image.height);
        for (int i = 0; i < mask.argb.length; i++) {
            mask.argb[i] = image.argb[i] | 0xffffff;
        }
        return ShadowImage.image(mask);
    }

    @Implementation
    protected void applyQuad(long handle, long sourceHandle) {
        layer(handle).take(layer(sourceHandle), LayerData.QUAD);
    }

    @Implementation
    protected int blend(long handle) {
        return layer(handle).blend;
    }

    @Implementation
    protected Image blendMask(long handle) {
        Pixels mask = layer(handle).blendMask;
        return mask != null ? ShadowImage.image(mask) : null;
    }

    @Implementation
    protected boolean contains(long handle, float x, float y) {
        LayerData l = layer(handle);
        return l.quad != null && LayerData.unmap(l.quad, x, y, new float[2]);
    }

    /** The edges between the cut-out's covered and uncovered pixels, placed on this layer. */
    @Implementation
    protected Path cutContour(long handle, long layerHandle) {
        LayerData on = layer(handle), cut = layer(layerHandle);
        Pixels p = cut.image;
        int s = Math.max(1, Math.max(p.width, p.height) / 200);
        Path path = new Path();
        for (int y = 0; y < p.height; y += s) {
            for (int x = 0; x < p.width; x += s) {
                if (covered(p, x, y)) {
                    for (int[] e : new int[][]{{-s, 0, 0, 0, 0, s}, {s, 0, s, 0, s, s}, {0, -s, 0, 0, s, 0}, {0, s, 0, s, s, s}}) {
                        if (!covered(p, x + e[0], y + e[1])) {
                            PointF a = LayerData.map(on.quad, (cut.cutX + x + e[2]) / on.image.width, (cut.cutY + y + e[3]) / on.image.height);
                            PointF b = LayerData.map(on.quad, (cut.cutX + x + e[4]) / on.image.width, (cut.cutY + y + e[5]) / on.image.height);
                            path.moveTo(a.x, a.y);
                            path.lineTo(b.x, b.y);
                        }
                    }
                }
            }
        }
        return path;
    }

    private static boolean covered(Pixels p, int x, int y) {
        return x >= 0 && y >= 0 && x < p.width && y < p.height && p.get(x, y) >>> 24 > 127;
    }

    @Implementation
    protected Bitmap exportThumbnail(long handle, int size) {
        Pixels image = layer(handle).image;
        float s = (float) size / Math.max(image.width, image.height);
        return Bitmap.createScaledBitmap(image.toBitmap(), Math.max(1, Math.round(image.width * s)), Math.max(1, Math.round(image.height * s)), true);
    }

    @Implementation
    protected boolean hasCutContour(long handle) {
        return layer(handle).contour;
    }

    @Implementation
    protected boolean hasShadow(long handle) {
        return layer(handle).shadow != null;
    }

    @Implementation
    protected Image image(long handle) {
        Pixels image = layer(handle).image;
        return image != null ? ShadowImage.image(image) : null;
    }

    /** Full coverage: the blend applies everywhere until refined. */
    @Implementation
    protected void initBlendMask(long handle) {
        LayerData l = layer(handle);
        if (l.blendMask == null) {
            l.blendMask = new Pixels(l.image.width, l.image.height);
            java.util.Arrays.fill(l.blendMask.argb, 0xffffffff);
        }
    }

    @Implementation
    protected void initShadow(long handle) {
        LayerData l = layer(handle);
        l.shadow = l.quad.clone();
    }

    @Implementation
    protected boolean isCutout(long handle) {
        return layer(handle).cutout;
    }

    @Implementation
    protected void moveShadow(long handle, int[] vertexes, PointF shift) {
        float[] q = layer(handle).shadow;
        for (int v : vertexes) {
            q[2 * v] += shift.x;
            q[2 * v + 1] += shift.y;
        }
    }

    @Implementation
    protected PointF pointLocation(long handle, PointF point) {
        LayerData l = layer(handle);
        float[] uv = new float[2];
        LayerData.unmap(l.quad, point.x, point.y, uv);
        return new PointF(uv[0] * l.image.width, uv[1] * l.image.height);
    }

    @Implementation
    protected float scale(long handle) {
        LayerData l = layer(handle);
        return LayerData.edge(l.quad) / l.image.width;
    }

    @Implementation
    protected void setAlpha(long handle, float alpha) {
        layer(handle).alpha = alpha;
    }

    /** A new image: the colours kept, the mask's coverage as alpha. */
    @Implementation
    protected void setAlphaMask(long handle, long maskHandle) {
        LayerData l = layer(handle);
        Pixels mask = Heap.get(maskHandle), image = l.image.copy();
        for (int i = 0; i < image.argb.length; i++) {
            image.argb[i] = (image.argb[i] & 0xffffff) | (mask.argb[i] & 0xff000000);
        }
        l.image = image;
    }

    @Implementation
    protected void setBlend(long handle, int mode) {
        layer(handle).blend = mode;
    }

    @Implementation
    protected void setBlendMask(long handle, long maskHandle) {
        layer(handle).blendMask = maskHandle != 0 ? Heap.get(maskHandle) : null;
    }

    @Implementation
    protected void setShadowAlpha(long handle, float alpha) {
        layer(handle).shadowAlpha = alpha;
    }

    @Implementation
    protected void setShadowBlur(long handle, float blur) {
        layer(handle).shadowBlur = blur;
    }

    /** A null quad: no shadow. */
    @Implementation
    protected void setShadowQuad(long handle, Quad quad) {
        layer(handle).shadow = quad == null ? null : new float[]{quad.ll().x, quad.ll().y, quad.tl().x, quad.tl().y, quad.tr().x, quad.tr().y, quad.lr().x, quad.lr().y};
    }

    @Implementation
    protected float shadowAlpha(long handle) {
        return layer(handle).shadowAlpha;
    }

    @Implementation
    protected float shadowBlur(long handle) {
        return layer(handle).shadowBlur;
    }

    @Implementation
    protected Quad shadowQuad(long handle) {
        float[] q = layer(handle).shadow;
        return q != null ? new Quad(LayerData.bounds(q), new PointF(q[0], q[1]), new PointF(q[6], q[7]), new PointF(q[4], q[5]), new PointF(q[2], q[3])) : null;
    }

    @Implementation
    protected int type(long handle) {
        return layer(handle).type;
    }
}
