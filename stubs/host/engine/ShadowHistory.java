/*
 * Stand-in for the native engine behind us.quasatro.canvas.History: the committed states and how
 * many of them are done; undo swaps the last done one back, redo the next one.
 */
package engine;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.History;

@Implements(value = History.class, isInAndroidSdk = false)
public class ShadowHistory {

    static final class Steps {
        final ArrayList<ShadowStates.Swap> states = new ArrayList<>();
        int done;
    }

    private static Steps steps(long handle) {
        return Heap.get(handle);
    }

    @Implementation
    protected void cleanup(long handle) {
        steps(handle).states.clear();
        steps(handle).done = 0;
    }

    /** Drops the undone states, then adds the state as done. */
    @Implementation
    protected void commit(long handle, long stateHandle) {
        Steps s = steps(handle);
        s.states.subList(s.done, s.states.size()).clear();
        s.states.add(Heap.get(stateHandle));
        s.done++;
    }

    @Implementation
    protected long init() {
        return Heap.put(new Steps());
    }

    @Implementation
    protected boolean isEmpty(long handle) {
        return steps(handle).done == 0;
    }

    @Implementation
    protected boolean isTop(long handle) {
        Steps s = steps(handle);
        return s.done == s.states.size();
    }

    @Implementation
    protected void redo(long handle) {
        Steps s = steps(handle);
        if (s.done < s.states.size()) {
            s.states.get(s.done++).swap(false);
        }
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void undo(long handle) {
        Steps s = steps(handle);
        if (s.done > 0) {
            s.states.get(--s.done).swap(true);
        }
    }
}
