/*
 * Runs native session load and save on a new background thread per call and delivers each result
 * back to the thread that made the call. Each public method first creates its Handler on the
 * calling thread. It then wraps the caller's listener so that the native completion callback is
 * reposted through that Handler.
 */
package us.quasatro.canvas;

import android.os.Handler;

public class Serializer {

    private static native void load(String path, String name, SessionLoadListener listener);
    private static native void save(String path, long handle, boolean replace, SessionSaveListener listener);

    public interface SessionLoadListener {
        void onFinished(boolean success, Session session);
    }

    public interface SessionSaveListener {
        void onFinished(boolean success);
    }


    /*
        Public
     */

    public static void loadSession(final String path, final String name, final SessionLoadListener listener) {
        // new Handler() binds to the calling thread's Looper, so loadSession must be called from a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();

        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                load(path, name, new SessionLoadListener() {
                    @Override
                    public void onFinished(final boolean success, final Session session) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinished(success, session);
                            }
                        });
                    }
                });
            }
        });
        loadThread.start();
    }

    public static void saveSession(final String path, final Session session, final boolean replace, final SessionSaveListener listener) {
        final Handler handler = new Handler();

        Thread saveThread = new Thread(new Runnable() {
            public void run() {
                // The session handle is read on the background thread, so session must be non-null
                // and must still hold its native handle when save runs.
                save(path, session.getHandle(), replace, new SessionSaveListener() {
                    @Override
                    public void onFinished(final boolean success) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinished(success);
                            }
                        });
                    }
                });
            }
        });
        saveThread.start();
    }

}
