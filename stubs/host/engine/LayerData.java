/*
 * Stand-in for the native engine's layer: an image placed on the canvas by a quad, with its
 * opacity, blend mode and masks, shadow and cut-out data. Images are transient: the session
 * files keep them as PNGs beside the structure.
 */
package engine;

import android.graphics.PointF;
import android.graphics.RectF;

final class LayerData {

    /** The parts the undo states take: quad (with the shadow's), alpha and blend, ... */
    static final int QUAD = 0, ALPHA = 1, BLEND_MASK = 2, IMAGE = 3, DRAWABLE = 4, SHADOW = 5, CUT = 6;

    transient Pixels image;
    transient Pixels blendMask;
    transient Pixels drawableMask;
    /** Corners in Quad's order ll, tl, tr, lr as x, y pairs; image x runs ll to lr, y ll to tl. */
    float[] quad;
    float alpha = 1f;
    int blend;
    int type;
    float[] shadow;
    float shadowAlpha;
    float shadowBlur;
    boolean cutout;
    boolean contour;
    /** Where a cut-out was cut from, in its source image's pixels. */
    float cutX;
    float cutY;

    LayerData copy() {
        LayerData l = new LayerData();
        l.take(this, QUAD);
        l.take(this, ALPHA);
        l.take(this, BLEND_MASK);
        l.take(this, IMAGE);
        l.take(this, DRAWABLE);
        l.take(this, SHADOW);
        l.take(this, CUT);
        l.type = type;
        return l;
    }

    /** Sets one part from another layer; the quads are copied. */
    void take(LayerData from, int part) {
        switch (part) {
            case QUAD:
                quad = copy(from.quad);
                shadow = copy(from.shadow);
                break;
            case ALPHA:
                alpha = from.alpha;
                blend = from.blend;
                break;
            case BLEND_MASK:
                blendMask = from.blendMask;
                break;
            case IMAGE:
                image = from.image;
                break;
            case DRAWABLE:
                drawableMask = from.drawableMask;
                break;
            case SHADOW:
                shadow = copy(from.shadow);
                shadowAlpha = from.shadowAlpha;
                shadowBlur = from.shadowBlur;
                break;
            default:
                cutout = from.cutout;
                contour = from.contour;
                cutX = from.cutX;
                cutY = from.cutY;
        }
    }

    /** Swaps one part with the snapshot. */
    void swap(LayerData snapshot, int part) {
        LayerData now = copy();
        take(snapshot, part);
        snapshot.take(now, part);
    }

    static float[] copy(float[] a) {
        return a != null ? a.clone() : null;
    }

    /** The quad of the rectangle. */
    static float[] quad(RectF r) {
        return new float[]{r.left, r.top, r.left, r.bottom, r.right, r.bottom, r.right, r.top};
    }

    /** Length of the quad's ll-lr edge, along which the image's width runs. */
    static float edge(float[] q) {
        return (float) Math.hypot(q[6] - q[0], q[7] - q[1]);
    }

    static RectF bounds(float[] q) {
        RectF r = new RectF(q[0], q[1], q[0], q[1]);
        for (int i = 2; i < 8; i += 2) {
            r.union(q[i], q[i + 1]);
        }
        return r;
    }

    /** The canvas point at (u, v) of the quad, both 0..1 (bilinear). */
    static PointF map(float[] q, float u, float v) {
        return new PointF(q[0] + u * (q[6] - q[0]) + v * (q[2] - q[0]) + u * v * (q[0] - q[6] + q[4] - q[2]),
                q[1] + u * (q[7] - q[1]) + v * (q[3] - q[1]) + u * v * (q[1] - q[7] + q[5] - q[3]));
    }

    /** Sets uv to the (u, v) of canvas point (x, y) (inverse bilinear); true when it lies on the quad. */
    static boolean unmap(float[] q, float x, float y, float[] uv) {
        float ex = q[6] - q[0], ey = q[7] - q[1], fx = q[2] - q[0], fy = q[3] - q[1];
        float gx = q[0] - q[6] + q[4] - q[2], gy = q[1] - q[7] + q[5] - q[3], hx = x - q[0], hy = y - q[1];
        float k2 = gx * fy - gy * fx, k1 = ex * fy - ey * fx + hx * gy - hy * gx, k0 = hx * ey - hy * ex;
        float v;
        if (Math.abs(k2) <= 1e-4f * Math.abs(k1)) {
            v = -k0 / k1;
        } else {
            float w = k1 * k1 - 4 * k0 * k2;
            if (w < 0) {
                return false;
            }
            w = (float) Math.sqrt(w);
            v = (-k1 - w) / (2 * k2);
            if (v < 0 || v > 1) {
                v = (-k1 + w) / (2 * k2);
            }
        }
        float dx = ex + gx * v, dy = ey + gy * v;
        uv[0] = Math.abs(dx) > Math.abs(dy) ? (hx - fx * v) / dx : (hy - fy * v) / dy;
        uv[1] = v;
        return uv[0] >= 0 && uv[0] <= 1 && v >= 0 && v <= 1;
    }

    /** The pixel of p at (u, v), nearest. */
    static int sample(Pixels p, float[] uv) {
        return p.get(Math.min(p.width - 1, (int) (uv[0] * p.width)), Math.min(p.height - 1, (int) (uv[1] * p.height)));
    }
}
