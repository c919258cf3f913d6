/*
 * Stand-in for the native engine behind us.quasatro.eagle.LinePainter: paints round segments into
 * the alpha (coverage) of a copy of the mask, made at a stroke's first segment.
 */
package engine;

import android.graphics.PointF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

@Implements(value = LinePainter.class, isInAndroidSdk = false)
public class ShadowLinePainter {

    private Pixels mask;
    private boolean copied;
    private boolean erase;
    private float radius;
    private float strength;

    @Implementation
    protected long init() {
        return Heap.put(this);
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void startDraw(long handle, long maskHandle, boolean erase, float radius, float strength) {
        mask = Heap.get(maskHandle);
        copied = false;
        this.erase = erase;
        this.radius = radius;
        this.strength = strength;
    }

    /** Full coverage within the solid core, fading to none at the radius; the core shrinks as strength goes to 1.8. */
    @Implementation
    protected void draw(long handle, PointF from, PointF to) {
        if (!copied) {
            mask = mask.copy();
            copied = true;
        }
        float fade = Math.max(1f, radius * strength / 1.8f);
        float dx = to.x - from.x, dy = to.y - from.y, len2 = dx * dx + dy * dy;
        int x0 = Math.max(0, (int) (Math.min(from.x, to.x) - radius)), x1 = Math.min(mask.width - 1, (int) (Math.max(from.x, to.x) + radius));
        int y0 = Math.max(0, (int) (Math.min(from.y, to.y) - radius)), y1 = Math.min(mask.height - 1, (int) (Math.max(from.y, to.y) + radius));
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float px = x + 0.5f - from.x, py = y + 0.5f - from.y;
                float t = len2 > 0 ? Math.max(0, Math.min(1, (px * dx + py * dy) / len2)) : 0;
                float w = Math.max(0, Math.min(1, (radius - (float) Math.hypot(px - t * dx, py - t * dy)) / fade));
                int c = mask.get(x, y), a = c >>> 24, paint = Math.round(255 * w);
                a = erase ? Math.min(a, 255 - paint) : Math.max(a, paint);
                mask.set(x, y, (a << 24) | (c & 0xffffff));
            }
        }
    }

    /** The painter's copy itself, or before the first segment the given mask itself. */
    @Implementation
    protected Image result(long handle) {
        return ShadowImage.image(mask);
    }
}
