/*
 * Created once per process, it builds the shared history, a fresh session, the API client and the
 * inventory in onCreate. Everything else reaches them through get(). Every session change, whether
 * new, closed or loaded, replaces the canvas and the session together and empties the history.
 * Saving goes through Serializer into getSessionPath. sessionsSync reports back to the one
 * UpdateView listener, if any is set.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.UpdateView;
import com.calbetra.photoeditor.highqualitity.Billing.Inventory;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionsSync;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.SignUp.UserProfile;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.io.File;
import java.util.ArrayList;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.History;
import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.canvas.StateBase;

/**
 * The app singleton: the shared canvas and its history, the active session (saved to and loaded
 * from the session folder), the API client, the user profile, the purchase inventory, the sessions
 * sync and UI constants. The active session's id is kept in the preferences, so the next start
 * reopens it.
 */
public class QuasatroApplication extends Application {

    /**
     * Set in onCreate, so get() returns null only before the application has been created.
     */
    private static QuasatroApplication instance;

    private long appStartTime;
    private Canvas canvas;
    private History history;
    private Session activeSession;
    private APIClient apiClient;
    private Inventory inventory;
    private UpdateView updateViewListener;
    /**
     * Starts empty; setGooglePhotos swaps in another list object, while clearGooglePhotos empties
     * the current one, and any caller still holding that list sees it empty too.
     */
    private ArrayList<PhotosAdapter.PhotosItem> googlePhotos = new ArrayList<>();

    public static QuasatroApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code reached from here through get() finds this
        // instance.
        instance = this;
        appStartTime = System.currentTimeMillis();
        // The history must exist before newSession, which cleans it up.
        history = new History();
        newSession();
        apiClient = new APIClient(this);
        inventory = new Inventory();
    }

    /**
     * An empty canvas in a new session, with an empty history.
     */
    private void newSession() {
        canvas = new Canvas();
        // Undo steps of the previous canvas are dropped together with it.
        history.cleanup();
        activeSession = new Session(canvas);
    }

    public int animationTime() {
        return 300;
    }

    public int shortAnimationTime() {
        return 150;
    }

    /**
     * Starts over with an empty canvas; the closed session stays saved, but is no longer the one
     * the next start reopens.
     */
    public void closeSession() {
        // The id is cleared first, so even if the app stops right after, the next start does not
        // reopen this session.
        PrefWrapper.set(QuasatroConstants.PREF_ACTIVE_SESSION_ID, null);
        newSession();
    }

    /**
     * Accepts null (a tool with nothing to undo), which the history ignores.
     */
    public void commitToHistory(StateBase state) {
        history.commit(state);
    }

    public Session getActiveSession() {
        return activeSession;
    }

    /**
     * Null when no session was saved yet.
     */
    public String getActiveSessionID() {
        // Also null after closeSession; only a successful saveSession sets it.
        return PrefWrapper.get(QuasatroConstants.PREF_ACTIVE_SESSION_ID, null);
    }

    public APIClient getApiClient() {
        return apiClient;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public String getCutsOutPath() {
        // The cut-outs folder sits in the files folder, named by the pix_dir_name string.
        return new File(getFilesDir(), getString(R.string.pix_dir_name)).getAbsolutePath();
    }

    public int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public String getFileProviderAuthority() {
        return "com.calbetra.photoeditor.highqualitity.fileprovider";
    }

    public ArrayList<PhotosAdapter.PhotosItem> getGooglePhotos() {
        return googlePhotos;
    }

    public void setGooglePhotos(ArrayList<PhotosAdapter.PhotosItem> photos) {
        googlePhotos = photos;
    }

    public void clearGooglePhotos() {
        googlePhotos.clear();
    }

    public History getHistory() {
        return history;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * One folder per session, named by its id (no trailing slash).
     */
    public String getSessionPath() {
        return getFilesDir() + "/sessions";
    }

    /**
     * The stored login (APIClient keeps it), or null.
     */
    public UserProfile getUserProfile() {
        // Restored anew on each call, so a login stored or cleared by APIClient shows up at once.
        return UserProfile.restore();
    }

    public boolean isActiveSessionValid() {
        return canvas.isValid();
    }

    public void loadSession(String id, Serializer.SessionLoadListener listener) {
        Serializer.loadSession(getSessionPath(), id, listener);
    }

    /**
     * Makes a loaded session the active one; null (a failed load) keeps the current one.
     */
    public void setActiveSession(Session session) {
        if (session != null) {
            // The canvas is taken from the session so the two always match, as newSession also
            // keeps them.
            activeSession = session;
            canvas = session.getCanvas();
            // Undo steps of the previous session must not apply to the loaded one.
            history.cleanup();
        }
    }

    /**
     * A successful save makes this session the one the next start reopens.
     */
    public void saveSession(boolean replace, final Serializer.SessionSaveListener listener) {
        Serializer.saveSession(getSessionPath(), activeSession, replace, new Serializer.SessionSaveListener() {
            @Override
            public void onFinished(boolean success) {
                // activeSession is read when the save finishes, so the stored id is that of the
                // session active at that moment.
                if (success)
                    PrefWrapper.set(QuasatroConstants.PREF_ACTIVE_SESSION_ID, activeSession.getID());
                listener.onFinished(success);
            }
        });
    }

    /**
     * Images are loaded at most at the export size chosen in the settings.
     */
    public int maxImageSize() {
        // Without a stored choice, the export_image_size_default integer resource is used.
        return PrefWrapper.get(QuasatroConstants.PREF_MAX_EXPORT_SIZE, getResources().getInteger(R.integer.export_image_size_default));
    }

    /**
     * The main activity is gone, so the view waiting for sync results is dropped.
     */
    public void onDestroy() {
        updateViewListener = null;
    }

    /**
     * Syncs sessions and cut-outs with the user's account, then refreshes the update view. Without
     * an account, or off Wi-Fi when load_sessions asks for Wi-Fi only, only the refresh happens.
     */
    public void sessionsSync() {
        // load_sessions set to true means Wi-Fi only; e.g. on mobile data with it set, the sync is
        // skipped and only the view refreshes.
        if (getUserProfile() == null || (PrefWrapper.get(QuasatroConstants.PREF_LOAD_SESSIONS, false) && !isOnWifi())) {
            updateView();
            return;
        }
        new SessionsSync().sync(new SessionsSync.SessionsSyncListener() {
            @Override
            public void onFinished(boolean success) {
                // The view refreshes after a sync whether or not it succeeded.
                updateView();
            }
        });
    }

    private boolean isOnWifi() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not on Wi-Fi.
        return network != null && ConnectivityManager.TYPE_WIFI == network.getType();
    }

    private void updateView() {
        // Null before a listener is set and after onDestroy, so then nothing is refreshed.
        if (updateViewListener != null)
            updateViewListener.onUpdateView();
    }

    public void setAccountId(int accountId) {
        UserProfile userProfile = getUserProfile();
        // Without a stored login, the account id is dropped.
        if (userProfile != null)
            userProfile.setAccountId(accountId);
    }

    public void setUpdateViewListener(UpdateView listener) {
        updateViewListener = listener;
    }
}
