/*
 * Checks the hand-offs from MainActivity to other apps. Each action is triggered through AppHost,
 * and the intent it starts is read back with AppHost.started. Drawer entries and sign-up links
 * must start ACTION_VIEW intents with fixed addresses, and a missing or outdated Play services
 * install must show GooglePlayServicesDialog and finish the activity. A new push token must reach
 * the events logger.
 */
package com.calbetra.photoeditor.highqualitity.General;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Dialogs.GooglePlayServicesDialog;
import com.calbetra.photoeditor.highqualitity.Notifications.FirebaseInstanceIDService;
import com.calbetra.photoeditor.highqualitity.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import device.ShadowGoogleApiAvailability;

/** The jobs that hand over to other apps: the store, mail, the browser, Play services, push. */
@RunWith(RobolectricTestRunner.class)
public class OutsideAppsTest {

    /**
     * A plain launch intent with no action or data. No test changes it, so every test can use it.
     */
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Test
    public void theDrawerRatesMailsAndOpensSocialPages() {
        MainActivity activity = AppHost.start(main).get();
        String app = activity.getPackageName();
        // items and pages are parallel arrays: the entry at index i must open the page at the same
        // index, so both arrays must change together.
        int[] items = {R.id.nav_rate_quasatro, R.id.nav_twitter, R.id.nav_facebook, R.id.nav_instagram};
        // The rating link is built from the package name, so it names this app whatever the
        // build's id.
        String[] pages = {"market://details?id=" + app, "https://twitter.com", "https://www.facebook.com", "https://www.instagram.com"};
        for (int i = 0; i < items.length; i++) {
            AppHost.drawer(activity, items[i]);
            Intent page = AppHost.started();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        AppHost.drawer(activity, R.id.nav_contact_us);
        // The mail intent is wrapped inside the started intent's EXTRA_INTENT extra, so the checks
        // read that inner intent.
        Intent mail = AppHost.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Sign-up's terms of use and privacy policy.
        AppHost.drawer(activity, R.id.nav_login_layout);
        // Opens the sign-up form from the login screen. AppHost.frame lays the form out before its
        // links are clicked.
        AppHost.top(activity).getView().findViewById(R.id.login_sign_up).performClick();
        AppHost.frame(activity);
        for (int link : new int[]{R.id.sign_up_terms_of_use, R.id.sign_up_privacy_policy}) {
            AppHost.top(activity).getView().findViewById(link).performClick();
            // Both links must open the same policy address.
            assertEquals("https://docs.example/policy.txt?raw=1", AppHost.started().getDataString());
        }
    }

    @Test
    public void withoutPlayServicesTheAppAsksForThemAndCloses() {
        // Both failure codes must show the dialog. The first round accepts it with OK, and the
        // second dismisses it with back.
        int[] results = {ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED};
        try {
            for (int i = 0; i < results.length; i++) {
                ShadowGoogleApiAvailability.result = results[i];
                // Each round builds a fresh activity, so each failure code is met at start-up.
                MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
                AppHost.settle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof GooglePlayServicesDialog && dialog.isShowing());
                // No fragment is shown while the dialog blocks the app.
                assertNull(AppHost.top(activity));
                // The result is dropped before the dialog is used, so the checks below look only
                // at what the dialog starts.
                AppHost.started();
                if (i == 0) {
                    dialog.findViewById(R.id.dialog_static_button_ok).performClick();
                    assertEquals("market://details?id=" + activity.getString(R.string.play_services_uri), AppHost.started().getDataString());
                } else {
                    dialog.onBackPressed();
                    AppHost.settle();
                    // Backing out starts nothing, yet the activity still finishes below.
                    assertNull(AppHost.started());
                }
                assertTrue(activity.isFinishing());
            }
        } finally {
            // Resets the shadow's static result so that it does not carry into other tests in the
            // same run.
            ShadowGoogleApiAvailability.result = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void aNewPushTokenGoesToTheEventsLogger() throws Exception {
        AppHost.start(main);
        // startCommand(0, 1) runs the service once, with no flags and start id 1.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The logger keeps the token behind a non-public method, which is read here by reflection.
        // setAccessible allows the call, and invoke(null) works only because the method is static.
        Method registered = AppEventsLogger.class.getDeclaredMethod("getPushNotificationsRegistrationId");
        registered.setAccessible(true);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registered.invoke(null));
    }
}
