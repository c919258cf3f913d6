/*
 * Holds the handle of a native undo snapshot that the subclass constructors create, and frees it
 * once when the entry is finalized.
 */
package us.quasatro.canvas;

/**
 * Native undo entry: a snapshot of what the state names, taken when it is built. History undo and
 * redo swap the snapshot with what is on the canvas.
 */
public abstract class StateBase {

    /**
     * Set by each subclass constructor; it is 0 after release.
     */
    protected long coreHandle;

    private native void release(long handle);

    /*
        Public
     */

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
        super.finalize();
    }

    public long getHandle() {
        return coreHandle;
    }

}
