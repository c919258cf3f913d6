/*
 * Stand-in for the native engine behind us.quasatro.canvas.Renderer: composes the canvas pixel by
 * pixel, at its background's size (each pixel placed on the canvas by the background's quad) or
 * over a window's frame. Every layer is read by inverse bilinear mapping (nearest pixel), with its
 * shadow (its blurred alpha, black), opacity, blend mode and blend mask.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;

@Implements(value = Renderer.class, isInAndroidSdk = false)
public class ShadowRenderer {

    /** The canvas at its background's size, or for a mask only the layers' coverage (white). */
    static Pixels render(CanvasData c, boolean mask) {
        Pixels out = new Pixels(c.background.image.width, c.background.image.height);
        Pixels[] shadows = shadows(c, mask);
        float[] uv = new float[2];
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                PointF p = LayerData.map(c.background.quad, (x + 0.5f) / out.width, (y + 0.5f) / out.height);
                out.set(x, y, at(c, p.x, p.y, shadows, mask, uv));
            }
        }
        return out;
    }

    /** The layers' shadows (their blurred alpha), none for a mask. */
    static Pixels[] shadows(CanvasData c, boolean mask) {
        Pixels[] shadows = new Pixels[c.layers.size()];
        for (int i = 0; i < shadows.length; i++) {
            LayerData l = c.layers.get(i);
            shadows[i] = !mask && l.shadow != null && l.image != null ? shadowOf(l) : null;
        }
        return shadows;
    }

    /**
     * The canvas at canvas point (x, y): background, mask colour, then each layer's shadow and the
     * layer; nothing where there is no background image.
     */
    static int at(CanvasData c, float x, float y, Pixels[] shadows, boolean mask, float[] uv) {
        float[] m = c.maskColor;
        int color = 0;
        if (!mask && c.background != null && c.background.image != null && LayerData.unmap(c.background.quad, x, y, uv)) {
            color = blend(LayerData.sample(c.background.image, uv), Pixels.argb(255, Math.round(m[0] * 255), Math.round(m[1] * 255), Math.round(m[2] * 255)), m[3], 0, 1);
        }
        for (int i = 0; i < shadows.length; i++) {
            LayerData l = c.layers.get(i);
            if (shadows[i] != null && LayerData.unmap(l.shadow, x, y, uv)) {
                color = blend(color, 0, (LayerData.sample(shadows[i], uv) >>> 24) / 255f * l.shadowAlpha * l.alpha, 0, 1);
            }
            color = over(color, l, x, y, uv, mask);
        }
        return color;
    }

    /** The layer at canvas point (x, y) composed over color. */
    static int over(int color, LayerData l, float x, float y, float[] uv, boolean mask) {
        if (l.image == null || !LayerData.unmap(l.quad, x, y, uv)) {
            return color;
        }
        int s = LayerData.sample(l.image, uv);
        float m = l.blendMask != null ? (LayerData.sample(l.blendMask, uv) >>> 24) / 255f : 1f;
        return blend(color, mask ? 0xffffff : s, (s >>> 24) / 255f * l.alpha, mask ? 0 : l.blend, m);
    }

    /** The layer's alpha, box blurred (both ways, by shadowBlur of a quarter of its shorter side). */
    static Pixels shadowOf(LayerData l) {
        Pixels a = l.image;
        int r = Math.round(l.shadowBlur * Math.min(a.width, a.height) / 4);
        for (int pass = 0; pass < 2; pass++) {
            Pixels b = new Pixels(a.height, a.width);
            for (int y = 0; y < a.height; y++) {
                int sum = 0;
                for (int x = -r; x <= r; x++) {
                    sum += a.clamped(x, y) >>> 24;
                }
                for (int x = 0; x < a.width; x++) {
                    b.set(y, x, sum / (2 * r + 1) << 24);
                    sum += (a.clamped(x + r + 1, y) >>> 24) - (a.clamped(x - r, y) >>> 24);
                }
            }
            a = b;
        }
        return a;
    }

    /**
     * Source over destination with alpha sa in the blend mode, which applies by the blend mask's
     * coverage m (W3C compositing: the blend counts as far as the destination is covered).
     */
    static int blend(int dst, int src, float sa, int mode, float m) {
        float da = (dst >>> 24) / 255f, oa = sa + da * (1 - sa);
        if (oa <= 0) {
            return 0;
        }
        int out = Math.round(oa * 255) << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            float b = (dst >> shift & 255) / 255f, s = (src >> shift & 255) / 255f;
            float mixed = (1 - da) * s + da * (m * mix(mode, b, s) + (1 - m) * s);
            out |= Pixels.clamp(Math.round((mixed * sa + b * da * (1 - sa)) / oa * 255)) << shift;
        }
        return out;
    }

    /** BlendMode by position: normal, darken, plus darker, multiply, colour burn, lighten, plus lighter, screen, colour dodge, overlay, soft light, hard light, difference. */
    static float mix(int mode, float b, float s) {
        switch (mode) {
            case 1: return Math.min(b, s);
            case 2: return Math.max(0, b + s - 1);
            case 3: return b * s;
            case 4: return b >= 1 ? 1 : s <= 0 ? 0 : 1 - Math.min(1, (1 - b) / s);
            case 5: return Math.max(b, s);
            case 6: return Math.min(1, b + s);
            case 7: return b + s - b * s;
            case 8: return b <= 0 ? 0 : s >= 1 ? 1 : Math.min(1, b / (1 - s));
            case 9: return b <= 0.5f ? 2 * b * s : 1 - 2 * (1 - b) * (1 - s);
            case 10: return (1 - 2 * s) * b * b + 2 * s * b;
            case 11: return s <= 0.5f ? 2 * b * s : 1 - 2 * (1 - b) * (1 - s);
            case 12: return Math.abs(b - s);
            default: return s;
        }
    }

    @Implementation
    protected static Bitmap exportBitmap(long canvasHandle) {
        return render(Heap.get(canvasHandle), false).toBitmap();
    }

    @Implementation
    protected static Image exportImage(long canvasHandle) {
        return ShadowImage.image(render(Heap.get(canvasHandle), false));
    }

    @Implementation
    protected static Image exportMask(long canvasHandle) {
        return ShadowImage.image(render(Heap.get(canvasHandle), true));
    }

    /** The canvas over the window's frame, each frame pixel at its canvas point. */
    @Implementation
    protected static void renderCanvas(long canvasHandle, long windowHandle) {
        CanvasData c = Heap.get(canvasHandle);
        ShadowWindow.Frame w = Heap.get(windowHandle);
        Pixels out = new Pixels(w.width, w.height);
        Pixels[] shadows = shadows(c, false);
        float[] uv = new float[2];
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                out.set(x, y, at(c, x + 0.5f, y + 0.5f, shadows, false, uv));
            }
        }
        w.pixels = out;
        ShadowWindow.shown = w;
    }

    /** The top layer with a visible pixel at the point. */
    @Implementation
    protected static int layerAtPoint(long canvasHandle, PointF point) {
        CanvasData c = Heap.get(canvasHandle);
        float[] uv = new float[2];
        for (int i = c.layers.size() - 1; i >= 0; i--) {
            LayerData l = c.layers.get(i);
            if (l.image != null && LayerData.unmap(l.quad, point.x, point.y, uv) && LayerData.sample(l.image, uv) >>> 24 != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One layer over both layers' bounds, at the finer of their resolutions, composed lower
     * first, in place of the lower one.
     */
    @Implementation
    protected static int mergeLayers(long canvasHandle, int source, int target) {
        CanvasData c = Heap.get(canvasHandle);
        LayerData low = c.layers.get(Math.min(source, target)), high = c.layers.get(Math.max(source, target));
        RectF r = LayerData.bounds(low.quad);
        r.union(LayerData.bounds(high.quad));
        float d = Math.max(low.image.width / LayerData.edge(low.quad), high.image.width / LayerData.edge(high.quad));
        Pixels out = new Pixels(Math.max(1, (int) Math.ceil(r.width() * d)), Math.max(1, (int) Math.ceil(r.height() * d)));
        float[] uv = new float[2];
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                float px = r.left + (x + 0.5f) / d, py = r.top + (y + 0.5f) / d;
                out.set(x, y, over(over(0, low, px, py, uv, false), high, px, py, uv, false));
            }
        }
        LayerData merged = new LayerData();
        merged.image = out;
        merged.quad = LayerData.quad(r);
        c.remove(Math.max(source, target));
        c.remove(Math.min(source, target));
        return c.insert(Math.min(source, target), merged);
    }

    /**
     * The layer over the window's frame with the mask: tinted red where it covers (standard and
     * hair), as the layer's alpha (cut preview) or as gray (cut preview alpha).
     */
    @Implementation
    protected static void renderLayer(long layerHandle, long maskHandle, long windowHandle, int mode) {
        LayerData l = Heap.get(layerHandle);
        Pixels mask = Heap.get(maskHandle);
        ShadowWindow.Frame w = Heap.get(windowHandle);
        Pixels out = new Pixels(w.width, w.height);
        float[] uv = new float[2];
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                if (LayerData.unmap(l.quad, x + 0.5f, y + 0.5f, uv)) {
                    int s = LayerData.sample(l.image, uv), a = LayerData.sample(mask, uv) >>> 24;
                    out.set(x, y, mode == 1 ? (s & 0xffffff) | (s >>> 24) * a / 255 << 24
                            : mode == 2 ? Pixels.argb(255, a, a, a) : blend(s, 0xff0000, a / 510f, 0, 1));
                }
            }
        }
        w.pixels = out;
        ShadowWindow.shown = w;
    }
}
