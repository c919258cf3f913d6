/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.BasicFilter: the filter's native
 * object is a copy of the source image. Also the pixel work the filter shadows share: 3x4 colour
 * matrices (rows r, g, b over r, g, b, offset in 0..255), box blur and masked mixing.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.BasicFilter;

@Implements(value = BasicFilter.class, isInAndroidSdk = false)
public class ShadowBasicFilter {

    static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    @Implementation
    protected long init(long handle) {
        return Heap.put(Heap.<Pixels>get(handle).copy());
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    /** Scale k on each channel plus the offsets r, g, b. */
    static float[] diag(float k, float r, float g, float b) {
        return new float[]{k, 0, 0, r, 0, k, 0, g, 0, 0, k, b};
    }

    /** s = 1 keeps the colours, 0 gives their luminance, above 1 strengthens them. */
    static float[] saturation(float s) {
        return weights(0.299f * (1 - s), 0.587f * (1 - s), 0.114f * (1 - s), s, 0);
    }

    /** Every row the same weights r, g, b, plus k on the diagonal and an offset. */
    static float[] weights(float r, float g, float b, float k, float offset) {
        return new float[]{r + k, g, b, offset, r, g + k, b, offset, r, g, b + k, offset};
    }

    /** Rotation by a radians around the gray axis. */
    static float[] hue(float a) {
        float c = (float) Math.cos(a), k = (1 - c) / 3, s = (float) (Math.sin(a) / Math.sqrt(3));
        return new float[]{c + k, k - s, k + s, 0, k + s, c + k, k - s, 0, k - s, k + s, c + k, 0};
    }

    /** a after b. */
    static float[] mul(float[] a, float[] b) {
        float[] m = new float[12];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = (c == 3 ? a[r * 4 + 3] : 0) + a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c];
            }
        }
        return m;
    }

    /** The matrix applied to every pixel, then the curve (0..255 to 0..255) if any; alpha is kept. */
    static Pixels apply(Pixels src, float[] m, int[] curve) {
        Pixels out = new Pixels(src.width, src.height);
        for (int i = 0; i < src.argb.length; i++) {
            int c = src.argb[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
            int[] rgb = new int[3];
            for (int k = 0; k < 3; k++) {
                rgb[k] = Pixels.clamp(Math.round(m[k * 4] * r + m[k * 4 + 1] * g + m[k * 4 + 2] * b + m[k * 4 + 3]));
                rgb[k] = curve != null ? curve[rgb[k]] : rgb[k];
            }
            out.argb[i] = Pixels.argb(c >>> 24, rgb[0], rgb[1], rgb[2]);
        }
        return out;
    }

    /** Box blur of all four channels, once across and once down, edges repeated. */
    static Pixels blur(Pixels src, int radius) {
        Pixels out = src.copy();
        for (int pass = 0; radius > 0 && pass < 2; pass++) {
            boolean across = pass == 0;
            int n = across ? out.width : out.height;
            int[] line = new int[n];
            for (int l = 0; l < (across ? out.height : out.width); l++) {
                for (int k = 0; k < n; k++) {
                    line[k] = across ? out.get(k, l) : out.get(l, k);
                }
                int[] sum = new int[4];
                for (int k = -radius; k <= radius; k++) {
                    add(sum, line[Math.max(0, Math.min(n - 1, k))], 1);
                }
                for (int k = 0; k < n; k++) {
                    int c = 0;
                    for (int ch = 0; ch < 4; ch++) {
                        c |= sum[ch] / (2 * radius + 1) << (ch * 8);
                    }
                    if (across) {
                        out.set(k, l, c);
                    } else {
                        out.set(l, k, c);
                    }
                    add(sum, line[Math.min(n - 1, k + radius + 1)], 1);
                    add(sum, line[Math.max(0, k - radius)], -1);
                }
            }
        }
        return out;
    }

    private static void add(int[] sum, int color, int sign) {
        for (int ch = 0; ch < 4; ch++) {
            sum[ch] += sign * (color >>> (ch * 8) & 0xff);
        }
    }

    /**
     * from moved towards to by amount times the mask's coverage (mask stretched over the image;
     * no mask = full coverage). An amount above 1 goes past to.
     */
    static Pixels mix(Pixels from, Pixels to, Pixels mask, float amount) {
        Pixels out = new Pixels(from.width, from.height);
        for (int y = 0; y < from.height; y++) {
            for (int x = 0; x < from.width; x++) {
                float t = amount * (mask == null ? 1 : mask.coverage(x * mask.width / from.width, y * mask.height / from.height));
                int a = from.get(x, y), b = to.get(x, y), c = 0;
                for (int ch = 0; ch < 32; ch += 8) {
                    int va = a >>> ch & 0xff;
                    c |= Pixels.clamp(Math.round(va + ((b >>> ch & 0xff) - va) * t)) << ch;
                }
                out.set(x, y, c);
            }
        }
        return out;
    }
}
