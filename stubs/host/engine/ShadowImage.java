/*
 * Stand-in for the native engine behind us.quasatro.eagle.Image: a Robolectric shadow whose
 * methods answer Image's native ones over a Pixels buffer kept in the Heap.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;

@Implements(value = Image.class, isInAndroidSdk = false)
public class ShadowImage {

    /** The buffer behind an Image, for the other shadows. */
    public static Pixels pixels(Image image) {
        return Heap.get(image.getHandle());
    }

    /** A new Image over the buffer, as native code returns one. */
    public static Image image(Pixels pixels) {
        return Heap.wrap(Image.class, pixels);
    }

    @Implementation
    protected static long init(int width, int height, int format, float r, float g, float b, float a) {
        Pixels p = new Pixels(width, height);
        java.util.Arrays.fill(p.argb, Pixels.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)));
        return Heap.put(p);
    }

    @Implementation
    protected static long initWithBitmap(Bitmap bitmap) {
        return Heap.put(Pixels.of(bitmap));
    }

    @Implementation
    protected static long initText(Bitmap source, Bitmap texture, float r, float g, float b, boolean shadow) {
        Pixels src = Pixels.of(source);
        Pixels tex = texture != null ? Pixels.of(texture) : null;
        Pixels out = new Pixels(src.width, src.height);
        int offset = Math.max(1, Math.min(src.width, src.height) / 50);
        for (int y = 0; y < src.height; y++) {
            for (int x = 0; x < src.width; x++) {
                int color = tex != null
                        ? tex.clamped(x * tex.width / src.width, y * tex.height / src.height)
                        : Pixels.argb(255, Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
                int alpha = (tex != null ? color : src.get(x, y)) >>> 24;
                int shadowAlpha = shadow && x >= offset && y >= offset ? (src.get(x - offset, y - offset) >>> 24) / 2 : 0;
                if (alpha > 0) {
                    out.set(x, y, (color & 0xffffff) | (Math.max(alpha, shadowAlpha) << 24));
                } else {
                    out.set(x, y, shadowAlpha << 24);
                }
            }
        }
        return Heap.put(out);
    }

    @Implementation
    protected static long crop(long handle, PointF size, PointF start, PointF end) {
        Pixels src = Heap.get(handle);
        int w = Math.max(1, Math.round(size.x));
        int h = Math.max(1, Math.round(size.y));
        // The rectangle between the two corners, upright whichever corners they are.
        float x0 = (Math.min(start.x, end.x) + 1f) / 2f * src.width;
        float y0 = (Math.min(start.y, end.y) + 1f) / 2f * src.height;
        float x1 = (Math.max(start.x, end.x) + 1f) / 2f * src.width;
        float y1 = (Math.max(start.y, end.y) + 1f) / 2f * src.height;
        Pixels out = new Pixels(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.set(x, y, src.clamped((int) (x0 + (x + 0.5f) * (x1 - x0) / w), (int) (y0 + (y + 0.5f) * (y1 - y0) / h)));
            }
        }
        return Heap.put(out);
    }

    @Implementation
    protected int height(long handle) {
        return Heap.<Pixels>get(handle).height;
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected int width(long handle) {
        return Heap.<Pixels>get(handle).width;
    }
}
