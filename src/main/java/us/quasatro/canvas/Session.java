/*
 * Wraps a native editing session by its handle and frees it once in the finalizer. The session is
 * either built around a canvas or adopted from native code, and its canvas and id are read from
 * native code on each call.
 */
package us.quasatro.canvas;

/**
 * Native editing session: a canvas with an id (its folder's name under the sessions path) and a
 * name. New sessions are made around a canvas; Serializer.loadSession gives saved ones.
 */
public class Session {

    private long coreHandle;

    public Session(Canvas canvas) {
        coreHandle = init(canvas.getHandle());
    }

    /**
     * Adopts a handle created in native code; this wrapper then frees it when finalized.
     */
    private Session(long handle) {
        coreHandle = handle;
    }

    private native Canvas canvas(long handle);
    private native String getID(long handle);
    private native long init(long canvasHandle);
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

    /**
     * The session's canvas itself, not a copy.
     */
    public Canvas getCanvas() {
        return canvas(coreHandle);
    }

    public long getHandle() {
        return coreHandle;
    }

    public String getID() {
        return getID(coreHandle);
    }

}
