/*
 * Wraps a native history whose handle is created by init when the object is constructed and
 * released in finalize. Each public method forwards to its native counterpart with that handle:
 * commit records a state, undo and redo step through it, and isEmpty and isTop query it.
 */
package us.quasatro.canvas;

public class History {

    private native void cleanup(long handle);
    private native void commit(long handle, long stateHandle);
    private native long init();
    private native boolean isEmpty(long handle);
    private native boolean isTop(long handle);
    private native void redo(long handle);
    private native void release(long handle);
    private native void undo(long handle);

    private long coreHandle = init();


    /*
        Public
     */

    public void cleanup() {
        cleanup(coreHandle);
    }

    /**
     * Returns false without touching the history when the state is null or has a zero handle.
     */
    public boolean commit(StateBase state) {
        if (null != state && 0 != state.getHandle()) {
            commit(coreHandle, state.getHandle());
            return true;
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        release(coreHandle);
        super.finalize();
    }

    public long getHandle() {
        return coreHandle;
    }

    public boolean isEmpty() {
        return isEmpty(coreHandle);
    }

    public boolean isTop() {
        return isTop(coreHandle);
    }

    public void redo() {
        redo(coreHandle);
    }

    public void undo() {
        undo(coreHandle);
    }

}
