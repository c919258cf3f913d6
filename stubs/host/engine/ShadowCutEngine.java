/*
 * Stand-in for the native cut engine behind us.quasatro.oculus.CutEngine: the cut mask is the
 * area the painted outline encloses (the outside is flood-filled from the border, the rest is in).
 */
package engine;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.oculus.CutEngine;

@Implements(value = CutEngine.class, isInAndroidSdk = false)
public class ShadowCutEngine {

    /** The engine state under a handle: the cut mask (coverage in alpha) and the run's progress. */
    static final class Cut {
        volatile Pixels mask;
        volatile int progress;
        volatile boolean cancel;
        volatile boolean closed;

        Cut(Pixels mask) {
            this.mask = mask;
        }
    }

    @Implementation
    protected boolean contourClosed(long handle) {
        return Heap.<Cut>get(handle).closed;
    }

    @Implementation
    protected long duplicate(long handle) {
        Cut src = Heap.get(handle);
        Cut cut = new Cut(src.mask.copy());
        cut.progress = src.progress;
        cut.closed = src.closed;
        return Heap.put(cut);
    }

    @Implementation
    protected long init(long imgHandle) {
        Pixels image = Heap.get(imgHandle);
        return Heap.put(new Cut(new Pixels(image.width, image.height)));
    }

    /** Starts from the image's own alpha, as for a layer that is already a cut-out. */
    @Implementation
    protected long initWithMask(long imgHandle) {
        Pixels mask = Heap.<Pixels>get(imgHandle).copy();
        for (int i = 0; i < mask.argb.length; i++) {
            mask.argb[i] |= 0xffffff;
        }
        return Heap.put(new Cut(mask));
    }

    @Implementation
    protected void process(long handle, long maskHandle) {
        Cut cut = Heap.get(handle);
        Pixels lines = Heap.get(maskHandle);
        cut.cancel = false;
        cut.progress = 0;
        int w = lines.width;
        int h = lines.height;
        boolean[] out = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int x = 0; x < w; x++) {
            visit(lines, out, queue, x);
            visit(lines, out, queue, (h - 1) * w + x);
        }
        for (int y = 0; y < h; y++) {
            visit(lines, out, queue, y * w);
            visit(lines, out, queue, y * w + w - 1);
        }
        while (!queue.isEmpty()) {
            if (cut.cancel) {
                return;
            }
            int i = queue.poll();
            int x = i % w;
            if (x > 0) visit(lines, out, queue, i - 1);
            if (x < w - 1) visit(lines, out, queue, i + 1);
            if (i >= w) visit(lines, out, queue, i - w);
            if (i < w * (h - 1)) visit(lines, out, queue, i + w);
        }
        Pixels mask = new Pixels(w, h);
        boolean closed = false;
        for (int y = 0; y < h; y++) {
            if (cut.cancel) {
                return;
            }
            for (int i = y * w; i < y * w + w; i++) {
                if (!out[i]) {
                    mask.argb[i] = 0xffffffff;
                    // Unpainted pixels that the outside never reached lie inside the outline.
                    closed |= lines.argb[i] >>> 24 == 0;
                }
            }
            cut.progress = 50 + 49 * y / h;
        }
        cut.mask = mask;
        cut.closed = closed;
        cut.progress = 100;
    }

    /** Marks an unpainted pixel as outside and queues it. */
    private static void visit(Pixels lines, boolean[] out, ArrayDeque<Integer> queue, int i) {
        if (!out[i] && lines.argb[i] >>> 24 == 0) {
            out[i] = true;
            queue.add(i);
        }
    }

    @Implementation
    protected int progress(long handle) {
        return Heap.<Cut>get(handle).progress;
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void resetProgress(long handle) {
        Heap.<Cut>get(handle).progress = 0;
    }

    @Implementation
    protected void tryCancelProcessing(long handle) {
        Heap.<Cut>get(handle).cancel = true;
    }
}
