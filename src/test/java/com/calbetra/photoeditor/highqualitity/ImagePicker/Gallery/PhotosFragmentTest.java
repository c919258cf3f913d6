/*
 * Covers the picker's photo sources. Device photos are read through MediaStoreProvider once
 * storage permission is granted, and Google Photos and packs come from a LocalServer set up by
 * ImageServer. server is created only by the tests that need it and stopped after each test.
 * googleAccount prepares a stored stale token and a device account, so the Google tests can check
 * that a fresh token is fetched and saved and that a rejected one is removed from the account.
 * Device photos are listed newest first, and the tapped positions and asserted widths depend on
 * that order.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Packs.PacksProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.MediaStoreProvider;
import server.ImageServer;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(app.getCacheDir(), "images");
    /**
     * Both storage permissions, in the order the activity must request them.
     */
    private final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Account account = new Account("user@example.com", "com.google");
    private final String scope = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";
    /**
     * Set only by tests that serve images and null otherwise, which stopServer checks.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity start() {
        return AppHost.start(new Intent(app, MainActivity.class)).get();
    }

    /**
     * The item count of the photos grid, used both to wait for a load and to check it.
     */
    private int shown(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.photos_recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void aDevicePhotoAfterTheStorageAuthorization() throws Exception {
        Picker.photo(new File(folder, "Camera"), "a.png", 60, 40).setLastModified(1000000);
        Picker.photo(new File(folder, "Camera"), "b.png", 30, 20).setLastModified(3000000);
        Picker.photo(new File(folder, "Screenshots"), "c.png", 20, 50).setLastModified(2000000);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").folder = folder;
        MainActivity activity = start();
        // At start the activity asks for exactly these permissions.
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // The user allows it.
        shadowOf(app).grantPermissions(storage);
        // Delivers the grant to the activity as the permission dialog would return it.
        activity.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        ListView albums = activity.findViewById(R.id.albums_list);
        // Photos from two folders give three album entries, and the default all-photos view shows
        // all three photos.
        assertEquals(3, albums.getCount());
        assertEquals("All photos", ((TextView) activity.findViewById(R.id.roll_name)).getText().toString());
        assertEquals(3, shown(activity));

        Picker.album(activity, "Camera");
        // Camera holds a.png and b.png. b.png's later time of 3000000 puts it first, so tapping
        // position 0 opens the 30-wide photo.
        assertEquals(2, shown(activity));
        Picker.tap(activity.findViewById(R.id.photos_recyclerView), 0);
        assertEquals(30, Picker.background(activity));
    }

    /**
     * The app starts with a Google account set and a token the server (which takes "fresh-token")
     * no longer takes; the device's account holds accountToken.
     */
    private MainActivity googleAccount(String accountToken) throws Exception {
        server = new LocalServer();
        // The server accepts only fresh-token, while the stored preference holds stale-token, so
        // the app must get a new token from the account.
        ImageServer.serve(server, folder, "fresh-token");
        PrefWrapper.set("android_account", account.name);
        PrefWrapper.set("pref_google_photos_token", "stale-token");
        shadowOf(app).grantPermissions(storage);
        MainActivity activity = start();
        // The device's account, in the AccountManager the app asks.
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAuthenticator(account.type);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, scope, accountToken);
        return activity;
    }

    @Test
    public void aGooglePhotoOnceAnAccountIsSet() throws Exception {
        Picker.photo(folder, "a.png", 60, 40);
        Picker.photo(folder, "b.png", 30, 20);
        Picker.photo(folder, "c.png", 20, 50);
        // The app asks the account for a new token.
        MainActivity activity = googleAccount("fresh-token");

        Picker.album(activity, "Google Photos");
        AppHost.settle(() -> shown(activity) == 3);
        assertEquals(3, shown(activity));
        // The fresh token has replaced the stale one in preferences.
        assertEquals("fresh-token", PrefWrapper.get("pref_google_photos_token", null));
        Picker.tap(activity.findViewById(R.id.photos_recyclerView), 2);
        // Position 2 is c.png, which is 20 wide.
        assertEquals(20, Picker.background(activity));

        // A second request while one loads is answered with the same photos.
        QuasatroApplication.get().clearGooglePhotos();
        // A provider used outside the UI, so that two loads can be started back to back.
        GalleryProvider gallery = new GalleryProvider(activity);
        List<Integer> answers = new ArrayList<>();
        DataProvider.PhotosLoadListener listener = (name, items) -> answers.add(items.size());
        gallery.loadImages(null, "Google Photos", listener);
        gallery.loadImages(null, "Google Photos", listener);
        AppHost.settle(() -> answers.size() == 2);
        assertEquals(Arrays.asList(3, 3), answers);
        // A later load, with nothing kept, starts again from the first page.
        QuasatroApplication.get().clearGooglePhotos();
        gallery.loadImages(null, "Google Photos", listener);
        AppHost.settle(() -> answers.size() == 3);
        assertEquals(Arrays.asList(3, 3, 3), answers);
    }

    @Test
    public void aGoogleTokenTheServerRejectsIsDroppedFromTheAccount() throws Exception {
        Picker.photo(folder, "a.png", 60, 40);
        // The account still holds the token the server no longer takes.
        MainActivity activity = googleAccount("stale-token");
        AccountManager accounts = AccountManager.get(activity);

        Picker.album(activity, "Google Photos");
        // Waits until the account no longer holds a token for the scope after the server refused
        // it.
        AppHost.settle(() -> accounts.peekAuthToken(account, scope) == null);
        assertNull(accounts.peekAuthToken(account, scope));
    }

    @Test
    public void aPackImageFromThePacksServer() throws Exception {
        Picker.photo(new File(folder, "animals_free"), "a.png", 60, 40);
        Picker.photo(new File(folder, "animals_free"), "b.png", 30, 20);
        Picker.photo(new File(folder, "birds"), "c.png", 20, 50);
        server = new LocalServer();
        // Packs need no token, so the server is given an empty one.
        ImageServer.serve(server, folder, "");
        MainActivity activity = start();

        ((TabLayout) activity.findViewById(R.id.photos_tab)).getTabAt(1).select();
        AppHost.settle(() -> shown(activity) == 2);
        assertEquals(2, ((ListView) activity.findViewById(R.id.albums_list)).getCount());
        assertEquals("Animals Free", ((TextView) activity.findViewById(R.id.roll_name)).getText().toString());
        assertEquals(2, shown(activity));

        Picker.album(activity, "Birds");
        AppHost.settle(() -> shown(activity) == 1);
        assertEquals(1, shown(activity));
        Picker.tap(activity.findViewById(R.id.photos_recyclerView), 0);
        assertEquals(20, Picker.background(activity));
    }

    @Test
    public void onlyTheLastOpenedPackAnswers() throws Exception {
        Picker.photo(new File(folder, "birds"), "c.png", 20, 50);
        server = new LocalServer();
        ImageServer.serve(server, folder, "");
        // The first pack's images come only once the second pack is opened.
        CountDownLatch opened = new CountDownLatch(1);
        // Overrides the pack's reply. The handler waits up to 5 s for the latch and returns
        // without answering if interrupted.
        server.handle("/packs/animals_free", exchange -> {
            try {
                opened.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            LocalServer.send(exchange, 200, "application/json", "{\"images\":[\"a.png\"]}".getBytes());
        });
        PacksProvider packs = new PacksProvider(start());
        List<String> answers = new ArrayList<>();
        packs.loadImages("animals_free", null, (name, items) -> answers.add(name));
        packs.loadImages("birds", null, (name, items) -> answers.add(name));
        // Released only after both loads were started, so the first pack's reply cannot arrive
        // before the second pack was asked for.
        opened.countDown();
        AppHost.settle(() -> answers.contains("birds"));
        // The extra settle leaves room for a late animals_free answer, which must not appear.
        AppHost.settle();
        assertEquals(Arrays.asList("birds"), answers);
    }
}
