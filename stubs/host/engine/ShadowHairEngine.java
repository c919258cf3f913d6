/*
 * Stand-in for the native hair engine behind us.quasatro.oculus.HairEngine: the foreground is the
 * region the user's strokes paint, and the alpha mask keeps the strokes' own soft coverage.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;
import us.quasatro.oculus.HairEngine;

@Implements(value = HairEngine.class, isInAndroidSdk = false)
public class ShadowHairEngine {

    /** The engine state: foreground and alpha masks (coverage in alpha) and progress. */
    static final class Hair {
        Pixels fg;
        Pixels alpha;
        volatile int progress;

        Hair(Pixels fg, Pixels alpha) {
            this.fg = fg;
            this.alpha = alpha;
        }
    }

    @Implementation
    protected Image alphaMask(long handle) {
        return ShadowImage.image(Heap.<Hair>get(handle).alpha.copy());
    }

    /** A mask with nothing painted is refused. */
    @Implementation
    protected boolean canProcess(long handle, long maskHandle) {
        for (int c : Heap.<Pixels>get(maskHandle).argb) {
            if (c >>> 24 != 0) {
                return true;
            }
        }
        return false;
    }

    /** The masks are copied; the copy has processed nothing yet, so its progress starts at 0. */
    @Implementation
    protected long duplicate(long handle) {
        Hair src = Heap.get(handle);
        return Heap.put(new Hair(src.fg.copy(), src.alpha.copy()));
    }

    @Implementation
    protected Image fgMask(long handle) {
        return ShadowImage.image(Heap.<Hair>get(handle).fg.copy());
    }

    @Implementation
    protected long init(long inHandle) {
        Pixels image = Heap.get(inHandle);
        return Heap.put(new Hair(new Pixels(image.width, image.height), new Pixels(image.width, image.height)));
    }

    @Implementation
    protected void process(long handle, long maskHandle) {
        Hair hair = Heap.get(handle);
        Pixels mask = Heap.get(maskHandle);
        hair.progress = 0;
        Pixels fg = new Pixels(mask.width, mask.height);
        Pixels alpha = new Pixels(mask.width, mask.height);
        for (int i = 0; i < mask.argb.length; i++) {
            int a = mask.argb[i] >>> 24;
            fg.argb[i] = a != 0 ? 0xffffffff : 0;
            alpha.argb[i] = a << 24 | 0xffffff;
        }
        hair.fg = fg;
        hair.alpha = alpha;
        hair.progress = 100;
    }

    @Implementation
    protected int progress(long handle) {
        return Heap.<Hair>get(handle).progress;
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    /** The source's colours under the alpha mask; every index gives the same cut. */
    @Implementation
    protected Image result(long handle, long sourceHandle, int index) {
        Pixels alpha = Heap.<Hair>get(handle).alpha;
        Pixels out = Heap.<Pixels>get(sourceHandle).copy();
        for (int i = 0; i < out.argb.length; i++) {
            out.argb[i] = (out.argb[i] & 0xffffff) | ((out.argb[i] >>> 24) * (alpha.argb[i] >>> 24) / 255) << 24;
        }
        return ShadowImage.image(out);
    }
}
