/*
 * Stand-in for the native interactive cut engine behind us.quasatro.oculus.InteractiveCutEngine:
 * brush lines are painted into a copy of the cut mask, applied by processing or commit, and each
 * commit pushes a mask snapshot onto an undo/redo stack.
 */
package engine;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;
import us.quasatro.oculus.InteractiveCutEngine;

@Implements(value = InteractiveCutEngine.class, isInAndroidSdk = false)
public class ShadowInteractiveCutEngine {

    /** The engine state: the cut it was built on, the current mask, pending lines and snapshots. */
    static final class Edit {
        final ShadowCutEngine.Cut cut;
        final List<Pixels> steps = new ArrayList<>();
        int step;
        Pixels mask;
        Pixels lines;

        Edit(ShadowCutEngine.Cut cut) {
            this.cut = cut;
            mask = cut.mask.copy();
            steps.add(mask.copy());
        }
    }

    /** Paints the segment with the given width: label 1 fills, 0 erases. */
    @Implementation
    protected void addLine(long handle, PointF start, PointF end, int brushSize, int brushType) {
        Edit edit = Heap.get(handle);
        if (edit.lines == null) {
            edit.lines = edit.mask.copy();
        }
        Pixels p = edit.lines;
        float r = Math.max(1, brushSize) / 2f;
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float len = dx * dx + dy * dy;
        int y1 = Math.min(p.height - 1, (int) (Math.max(start.y, end.y) + r));
        int x1 = Math.min(p.width - 1, (int) (Math.max(start.x, end.x) + r));
        for (int y = Math.max(0, (int) (Math.min(start.y, end.y) - r)); y <= y1; y++) {
            for (int x = Math.max(0, (int) (Math.min(start.x, end.x) - r)); x <= x1; x++) {
                float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - start.x) * dx + (y - start.y) * dy) / len));
                float ex = start.x + t * dx - x;
                float ey = start.y + t * dy - y;
                if (ex * ex + ey * ey <= r * r) {
                    p.set(x, y, brushType != 0 ? 0xffffffff : 0);
                }
            }
        }
    }

    /** Applies the pending lines and records the mask as a new step, dropping the redo steps. */
    @Implementation
    protected void commit(long handle) {
        Edit edit = Heap.get(handle);
        if (edit.lines != null) {
            edit.mask = edit.lines;
            edit.lines = null;
            edit.steps.subList(edit.step + 1, edit.steps.size()).clear();
            edit.steps.add(edit.mask.copy());
            edit.step++;
        }
    }

    @Implementation
    protected Image getMask(long handle) {
        return ShadowImage.image(Heap.<Edit>get(handle).mask.copy());
    }

    @Implementation
    protected boolean hasChanges(long handle) {
        return Heap.<Edit>get(handle).lines != null;
    }

    @Implementation
    protected long initWithEngine(long handle) {
        return Heap.put(new Edit(Heap.get(handle)));
    }

    @Implementation
    protected boolean isEmpty(long handle) {
        return Heap.<Edit>get(handle).step == 0;
    }

    @Implementation
    protected boolean isTop(long handle) {
        Edit edit = Heap.get(handle);
        return edit.step == edit.steps.size() - 1;
    }

    /** Applies the pending lines to the mask and reports the cut engine's progress as done. */
    @Implementation
    protected void processCurrent(long handle, boolean bgd) {
        Edit edit = Heap.get(handle);
        if (edit.lines != null) {
            edit.mask = edit.lines.copy();
        }
        edit.cut.progress = 100;
    }

    @Implementation
    protected void redo(long handle) {
        Edit edit = Heap.get(handle);
        edit.mask = edit.steps.get(++edit.step).copy();
        edit.lines = null;
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    /** Back to the mask the engine was built with, with no steps. */
    @Implementation
    protected void reset(long handle) {
        Edit edit = Heap.get(handle);
        edit.steps.subList(1, edit.steps.size()).clear();
        edit.step = 0;
        edit.mask = edit.steps.get(0).copy();
        edit.lines = null;
    }

    @Implementation
    protected void undo(long handle) {
        Edit edit = Heap.get(handle);
        edit.mask = edit.steps.get(--edit.step).copy();
        edit.lines = null;
    }
}
