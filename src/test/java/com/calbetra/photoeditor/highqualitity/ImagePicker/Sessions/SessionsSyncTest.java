/*
 * Tests syncing sessions and cut-outs through a LocalServer that AppServer answers. Every request
 * path is recorded in asked before AppServer handles it, so tests can check which endpoints the
 * app called. The first test saves a session and a cut-out on one install. It shows that a login
 * on a mobile network sends nothing and a login on Wi-Fi uploads. It then wipes files and settings
 * to act as a second install and checks that only the right account brings both back, byte for
 * byte. The second test deletes a cut-out while a sync is under way.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.SignUp.AccountTest;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SessionsSyncTest {

    private final AppServer server = new AppServer();
    /**
     * Paths of every request the app made, in order. A test clears it when only later requests
     * matter.
     */
    private final List<String> asked = new ArrayList<>();
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    private LocalServer local;

    @Before
    public void setUp() throws IOException {
        // Each test gets its own server, started here and stopped in tearDown, with two accounts:
        // one that will hold data and one left empty.
        local = AccountTest.serve(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            server.handle(exchange);
        });
        server.account("ann@example.com", "annpass1", "Ann");
        server.account("bob@example.com", "bobpass1", "Bob");
    }

    @After
    public void tearDown() {
        local.stop();
    }

    /**
     * Makes the shadow's active network a connected one of the given type. Tests switch between
     * TYPE_MOBILE and TYPE_WIFI to steer whether a login syncs.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static int sessionsShown(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.sessions_recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void aSessionSavedOnOneInstallComesBackOnAnother() throws Exception {
        // Install A saves a session (on leaving the editor for a moment, then starting anew) and
        // holds a cut-out; it syncs over Wi-Fi only and is on a mobile network: a login syncs nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("load_sessions", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        Intent photo = new Intent(main).setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png");
        ActivityController<MainActivity> installA = AppHost.start(photo);
        MainActivity activity = installA.get();
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        // Pausing and resuming is the brief leave that saves the session to disk.
        installA.pause().resume();
        AccountTest.navigate(activity, R.id.top_toolbar);
        // Confirming the reset leaves the editor for the picker, with the saved session as the
        // only folder under the session path.
        AccountTest.confirm(activity);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        File sessions = new File(QuasatroApplication.get().getSessionPath());
        File saved = sessions.listFiles()[0];
        File cutout = new File(QuasatroApplication.get().getCutsOutPath(), "cutout_1.png");
        // The cut-out is a 20 x 20 photo copied into the cut-outs folder. Its bytes are kept to
        // compare after the restore.
        FileUtils.copyFile(AppHost.photo(20, 20), cutout);
        byte[] cut = FileUtils.readFileToByteArray(cutout);
        AccountTest.logIn(activity, "ann@example.com", "annpass1");
        // On mobile, with load_sessions on, the login never asks the server what to sync.
        assertFalse(asked.contains("/api/sessions/check"));

        // On Wi-Fi the next login syncs: both go up.
        network(ConnectivityManager.TYPE_WIFI);
        // Logging out and in again is what starts the next sync.
        AppHost.drawer(activity, R.id.nav_logout_btn);
        AccountTest.confirm(activity);
        AccountTest.logIn(activity, "ann@example.com", "annpass1");
        assertTrue(asked.contains("/api/sessions/update"));
        // The thumbnail is read after the upload, to compare with what the second install
        // downloads.
        byte[] thumbnail = FileUtils.readFileToByteArray(new File(saved, "thumbnail.png"));
        installA.pause().stop().destroy();

        // Install B: no files and no settings yet, on the Sessions tab. Bob's account has nothing, Ann's has both.
        FileUtils.cleanDirectory(RuntimeEnvironment.getApplication().getFilesDir());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        activity = AppHost.start(main).get();
        ((RecyclerView) activity.findViewById(R.id.image_picker_toolbar)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AccountTest.logIn(activity, "bob@example.com", "bobpass1");
        // The empty account gets nothing, and nothing of the first account reaches it.
        assertEquals(0, sessionsShown(activity));
        assertFalse(cutout.exists());
        AppHost.drawer(activity, R.id.nav_logout_btn);
        AccountTest.confirm(activity);
        AccountTest.logIn(activity, "ann@example.com", "annpass1");
        assertEquals(1, sessionsShown(activity));
        // The same folder name under the session path holds identical bytes, so the files came
        // back unchanged.
        assertArrayEquals(thumbnail, FileUtils.readFileToByteArray(new File(sessions, saved.getName() + "/thumbnail.png")));
        assertArrayEquals(cut, FileUtils.readFileToByteArray(cutout));
    }

    @Test
    public void aCutOutDeletedBeforeTheServerAsksForItIsLeftOut() throws Exception {
        MainActivity activity = AppHost.start(main).get();
        AccountTest.logIn(activity, "ann@example.com", "annpass1");
        File cutout = new File(QuasatroApplication.get().getCutsOutPath(), "cutout_1.png");
        FileUtils.copyFile(AppHost.photo(20, 20), cutout);
        asked.clear();
        // The listing holds the cut-out, which is deleted before the server's answer asks for it.
        QuasatroApplication.get().sessionsSync();
        FileUtils.forceDelete(cutout);
        // The update is still sent, so the missing cut-out is left out instead of stopping the
        // sync.
        AppHost.settle(() -> asked.contains("/api/sessions/update"));
        assertTrue(asked.contains("/api/sessions/update"));
    }
}
