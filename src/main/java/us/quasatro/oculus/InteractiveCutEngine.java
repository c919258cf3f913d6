/*
 * Layers interactive correction on a CutEngine, whose handle its native object is built from.
 * addLine, undo, redo and reset edit it directly on the calling thread, while processCurrent
 * stores a flag and calls toggle() for the looper pass in inLoop. After each pass, a commit is
 * posted to the UI Handler, which calls the native commit and then the listener. setFinished stops
 * the cut engine as well, and afterLoop releases both native objects.
 */
package us.quasatro.oculus;

import android.graphics.PointF;
import android.os.Handler;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

public class InteractiveCutEngine extends QuasatroLooper {

    public interface CommitListener {
        void onCommitDone();
    }

    private long coreHandle;
    private CutEngine cutEngine;
    private boolean bgd;
    private Handler uiHandler;
    private CommitListener commitListener;

    public InteractiveCutEngine(final CutEngine cutEngine) {
        this.cutEngine = cutEngine;
        this.coreHandle = initWithEngine(cutEngine.getHandle());
        // new Handler() binds to the Looper of the constructing thread, so the engine must be
        // created on a thread that has one; posted commits then run there.
        this.uiHandler = new Handler();
    }

    public void addLine(final PointF start, final PointF end, final int brushSize, final int brushType) {
        addLine(coreHandle, start, end, brushSize, brushType);
    }

    @Override
    protected synchronized void afterLoop() {
        super.afterLoop();

        if (0 != coreHandle) {
            release(coreHandle);
            // The CutEngine's native object is freed together with this one, and the 0 check stops
            // a second release.
            cutEngine.forceRelease();
            coreHandle = 0L;
        }
    }

    public void commit() {
        // Runs on the caller's thread; the listener, if set, fires after the native commit
        // returns.
        commit(coreHandle);
        if (commitListener != null) {
            commitListener.onCommitDone();
        }
    }

    private void commitWrapper() {
        synchronized (this) {
            if (!isInterrupted()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setFinished may have let afterLoop release the engine since the post.
                        synchronized (InteractiveCutEngine.this) {
                            if (0 != coreHandle) {
                                commit();
                            }
                        }
                    }
                });
            } else {
                L.e("Cut correction commit cancelled");
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0L;
        }
        super.finalize();
    }

    public long getHandle() {
        return coreHandle;
    }

    public Image getMask() {
        return getMask(coreHandle);
    }

    public boolean hasChanges() {
        return hasChanges(coreHandle);
    }

    @Override
    protected void inLoop() {
        // bgd is the value last passed to processCurrent. A commit is scheduled after every pass
        // unless the thread has been interrupted.
        processCurrent(coreHandle, bgd);
        commitWrapper();
    }

    public boolean isEmpty() {
        return isEmpty(coreHandle);
    }

    public boolean isTop() {
        return isTop(coreHandle);
    }

    public synchronized void processCurrent(final boolean bgd) {
        this.bgd = bgd;
        toggle();
    }

    public void redo() {
        redo(coreHandle);
    }

    public void reset() {
        reset(coreHandle);
    }

    public void setCommitListener(final CommitListener commitListener) {
        this.commitListener = commitListener;
    }

    public synchronized void setFinished() {
        if (null != cutEngine) {
            // The cut engine is told to finish first, which cancels its native processing. This
            // looper is then interrupted, and commitWrapper checks isInterrupted before posting.
            cutEngine.setFinished();
        }
        interrupt();
    }

    public void undo() {
        undo(coreHandle);
    }

    private native void addLine(long handle, PointF start, PointF end, int brushSize, int brushType);
    private native void commit(long handle);
    private native Image getMask(long handle);
    private native boolean hasChanges(long handle);
    private native long initWithEngine(long handle);
    private native boolean isEmpty(long handle);
    private native boolean isTop(long handle);
    private native void processCurrent(long handle, boolean bgd);
    private native void redo(long handle);
    private native void release(long handle);
    private native void reset(long handle);
    private native void undo(long handle);
}
