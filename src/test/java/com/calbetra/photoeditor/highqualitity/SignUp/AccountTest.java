/*
 * Drives the account flows end to end on the Robolectric host. Each test starts MainActivity
 * against a local HTTP server seeded with two email accounts. It then taps, types and answers
 * dialogs through the static helpers, and checks the fragment on top, the drawer header and the
 * text of error dialogs. Every helper acts on a view and then calls AppHost.frame, so the result
 * is on screen before the next check. Confirmation and reset mails are followed by handing the URI
 * from server.mail to the running activity as a VIEW intent.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import server.AppServer;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppServer, and accounts
     * created or deleted in one test never reach another.
     */
    private final AppServer server = new AppServer();
    private LocalServer local;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The local server and api.base.url are in place before the activity starts. The two
        // seeded accounts are the ones the tests log in with.
        local = serve(server);
        server.account("ann@example.com", "annpass1", "Ann");
        server.account("bob@example.com", "bobpass1", "Bob");
        // The controller is kept so the mail tests can send new intents to this same activity.
        controller = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Stops this test's server; the next setUp starts a new one and sets api.base.url again.
        local.stop();
    }

    /** The app's server stand-in on this machine, where api.base.url points. */
    public static LocalServer serve(HttpHandler server) throws IOException {
        // Routes every path under /api/ to the handler and publishes that URL as the api.base.url
        // system property, which holds for the whole JVM until it is set again.
        LocalServer local = new LocalServer();
        local.handle("/api/", server);
        System.setProperty("api.base.url", local.url("/api/"));
        return local;
    }

    public static void tap(Activity activity, int id) {
        // performClick runs the listener at once; AppHost.frame then lets whatever it posted run,
        // so the next lookup sees the new screen.
        activity.findViewById(id).performClick();
        AppHost.frame(activity);
    }

    /** Types into a ValidatedEditText. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id).findViewById(R.id.validated_edit_taxt)).setText(text);
    }

    public static void logIn(MainActivity activity, String email, String password) {
        // Opens the drawer's login entry, fills both fields and taps the button; any error dialog
        // is left for the caller to read with error().
        AppHost.drawer(activity, R.id.nav_login_layout);
        type(activity, R.id.login_email, email);
        type(activity, R.id.login_password, password);
        tap(activity, R.id.login_btn);
    }

    /** The name in the drawer's header, or null while it offers to log in. */
    static String header(Activity activity) {
        // The login entry's visibility stands for logged-out state: while it is visible, null is
        // returned and the name view is not read.
        return activity.findViewById(R.id.nav_login_layout).getVisibility() == View.VISIBLE ? null
                : ((TextView) activity.findViewById(R.id.nav_profile_name)).getText().toString();
    }

    /** Closes the error dialog on top and gives its message. */
    static String error() {
        // Reads the latest dialog's message before dismissing it; trim drops surrounding
        // whitespace so callers can compare plain text.
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_message)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return message.trim();
    }

    /** Answers the dialog on top with OK. */
    public static void confirm(Activity activity) {
        // Clicks OK on the latest dialog and runs a frame, so what it confirms, such as logout, is
        // done before the caller checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
        AppHost.frame(activity);
    }

    /** Taps the navigation icon of a TopToolbar. */
    public static void navigate(Activity activity, int id) {
        AppHost.navigate(((TopToolbar) activity.findViewById(id)).getToolbar());
        AppHost.frame(activity);
    }

    /**
     * Fires the tool_save item of the given TopToolbar's menu directly, without a view tap, then
     * runs a frame.
     */
    private void save(int toolbar) {
        ((TopToolbar) activity.findViewById(toolbar)).getToolbar().getMenu().performIdentifierAction(R.id.tool_save, 0);
        AppHost.frame(activity);
    }

    @Test
    public void logInWithEmailThenLogOut() {
        // An address with no dot in its domain leaves the inactive layer over the login button
        // visible; the button is tapped only once the address is complete.
        AppHost.drawer(activity, R.id.nav_login_layout);
        type(activity, R.id.login_email, "ann@example");
        type(activity, R.id.login_password, "annpass1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn_in_active_layer).getVisibility());
        type(activity, R.id.login_email, "ann@example.com");
        type(activity, R.id.login_password, "annpass2");
        // A known address with a wrong password gets the server's error in a dialog, which error()
        // closes again.
        tap(activity, R.id.login_btn);
        assertEquals("Wrong password", error());
        type(activity, R.id.login_password, "annpass1");
        tap(activity, R.id.login_btn);
        // A good login returns to the image picker and puts the account's name in the drawer
        // header.
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        assertEquals("Ann", header(activity));

        // Logout asks first. Only after confirm does the header offer login again, and then the
        // second account can log in on the same activity.
        AppHost.drawer(activity, R.id.nav_logout_btn);
        confirm(activity);
        assertNull(header(activity));
        logIn(activity, "bob@example.com", "bobpass1");
        assertEquals("Bob", header(activity));
    }

    @Test
    public void signUpThenConfirmFromTheMail() {
        AppHost.drawer(activity, R.id.nav_login_layout);
        tap(activity, R.id.login_sign_up);
        type(activity, R.id.sign_up_name, "Cleo");
        type(activity, R.id.sign_up_email, "ann@example.com");
        type(activity, R.id.sign_up_password, "cleopass1");
        // The mismatched confirmation is typed first, and the success_btn view is checked while it
        // stands.
        type(activity, R.id.sign_up_confirm_password, "cleopass2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_btn).getVisibility());
        type(activity, R.id.sign_up_confirm_password, "cleopass1");
        // An address that is already registered is refused with an error dialog; the form stays
        // filled, so only the email is retyped.
        tap(activity, R.id.sign_up_btn);
        assertEquals("This e-mail is already taken", error());
        type(activity, R.id.sign_up_email, "cleo@example.com");
        tap(activity, R.id.sign_up_btn);
        assertTrue(AppHost.top(activity) instanceof SignUpSuccessFragment);
        tap(activity, R.id.success_ok);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        // Signing up does not log in: the header stays empty until the mailed link is opened.
        assertNull(header(activity));

        // server.mail gives the link sent to that address; handing it to the running activity as a
        // VIEW intent logs the new account in.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.mail("cleo@example.com"))));
        AppHost.frame(activity);
        assertEquals("Cleo", header(activity));
    }

    @Test
    public void forgotPasswordThenResetItFromTheMail() {
        AppHost.drawer(activity, R.id.nav_login_layout);
        tap(activity, R.id.login_forget_password);
        // An address with no account gets an error, while a known one reaches the reset-sent
        // screen.
        type(activity, R.id.forgot_email, "dan@example.com");
        tap(activity, R.id.forgot_sent);
        assertEquals("Unknown account", error());
        type(activity, R.id.forgot_email, "ann@example.com");
        tap(activity, R.id.forgot_sent);
        assertTrue(AppHost.top(activity) instanceof ResetPasswordSuccessFragment);
        tap(activity, R.id.success_ok);

        // The mailed reset link opens the password reset screen; once the new password is set, the
        // picker is on top again.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.mail("ann@example.com"))));
        AppHost.frame(activity);
        assertTrue(AppHost.top(activity) instanceof PasswordResetFragment);
        type(activity, R.id.pass_reset_password, "annpass9");
        type(activity, R.id.pass_reset_confirm_password, "annpass9");
        tap(activity, R.id.pass_reset_sign_in);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);

        // After the reset the old password is refused, and the same form then logs in with the new
        // one.
        logIn(activity, "ann@example.com", "annpass1");
        assertEquals("Wrong password", error());
        type(activity, R.id.login_password, "annpass9");
        tap(activity, R.id.login_btn);
        assertEquals("Ann", header(activity));
    }

    @Test
    public void accountChangesPhotoNameAndPassword() throws IOException {
        logIn(activity, "ann@example.com", "annpass1");
        AppHost.drawer(activity, R.id.nav_profile_name);
        // Tapping the header name opens the account screen for the logged-in account.
        assertTrue(AppHost.top(activity) instanceof AccountFragment);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        assertEquals("1001", ((TextView) activity.findViewById(R.id.account_id)).getText().toString());

        // Changing the photo starts an ACTION_PICK, which the test answers itself. The content URI
        // is registered with an 8x8 photo's bytes so the app can open it, and the result carries
        // that URI.
        tap(activity, R.id.account_change_photo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = FileUtils.readFileToByteArray(AppHost.photo(8, 8));
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.frame(activity);

        // The clear button is tapped, the new name is set and saved from the toolbar; the account
        // screen and the drawer header must both show it.
        tap(activity, R.id.account_name_layout);
        tap(activity, R.id.change_name_clear_text);
        ((EditText) activity.findViewById(R.id.change_name_edittext)).setText("Ann Lee");
        save(R.id.change_name_top_toolbar);
        assertTrue(AppHost.top(activity) instanceof AccountFragment);
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        assertEquals("Ann Lee", header(activity));

        // A confirmation that differs from the new password keeps the change-password screen on
        // save. A wrong old password then draws the server's error. Only the third save, with all
        // three fields right, returns to the account screen.
        tap(activity, R.id.account_change_password);
        type(activity, R.id.change_pass_old, "annpass1");
        type(activity, R.id.change_pass_new, "annpass2");
        type(activity, R.id.change_pass_confirm_new, "annpass3");
        save(R.id.change_pass_top_toolbar);
        assertTrue(AppHost.top(activity) instanceof ChangePasswordFragment);
        type(activity, R.id.change_pass_old, "annpass0");
        type(activity, R.id.change_pass_confirm_new, "annpass2");
        save(R.id.change_pass_top_toolbar);
        assertEquals("Wrong password", error());
        type(activity, R.id.change_pass_old, "annpass1");
        save(R.id.change_pass_top_toolbar);
        assertTrue(AppHost.top(activity) instanceof AccountFragment);

        // The server kept all three: they come back with the next login.
        navigate(activity, R.id.account_top_toolbar);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        // After logout the app holds no profile, so the name and avatar checked after the next
        // login can only have come from the server.
        AppHost.drawer(activity, R.id.nav_logout_btn);
        confirm(activity);
        assertNull(QuasatroApplication.get().getUserProfile());
        logIn(activity, "ann@example.com", "annpass2");
        assertEquals("Ann Lee", header(activity));
        // The avatar must equal the picked file byte for byte.
        assertArrayEquals(photo, QuasatroApplication.get().getUserProfile().getAvatarBinary());
    }

    @Test
    public void deleteAccount() {
        logIn(activity, "bob@example.com", "bobpass1");
        // The profile photo in the drawer also opens the account screen, whose delete button asks
        // for confirmation first.
        AppHost.drawer(activity, R.id.nav_profile_photo);
        tap(activity, R.id.account_delete);
        confirm(activity);
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        assertNull(header(activity));

        logIn(activity, "bob@example.com", "bobpass1");
        // The deleted account is unknown to the server; the login form stays open, so the other
        // account logs in from it.
        assertEquals("Unknown account", error());
        type(activity, R.id.login_email, "ann@example.com");
        type(activity, R.id.login_password, "annpass1");
        tap(activity, R.id.login_btn);
        assertEquals("Ann", header(activity));
    }

    @Test
    public void signInWithGoogleThenFacebook() throws Exception {
        AppHost.drawer(activity, R.id.nav_login_layout);
        tap(activity, R.id.login_with_google);
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled Google sign-in shows no error dialog.
        shadowOf(activity).receiveResult(google, Activity.RESULT_CANCELED, new Intent());
        AppHost.frame(activity);
        assertNull(ShadowDialog.getLatestDialog());
        tap(activity, R.id.login_with_google);
        google = shadowOf(activity).getNextStartedActivityForResult().intent;
        // GoogleSignInAccount.zaa builds an account from this JSON; the header then shows the
        // tokenId value.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"Gail\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.frame(activity);
        assertEquals("Gail", header(activity));
        AppHost.drawer(activity, R.id.nav_profile_name);
        // For a Google account, the account screen hides the change-photo button.
        assertEquals(View.GONE, activity.findViewById(R.id.account_change_photo).getVisibility());
        navigate(activity, R.id.account_top_toolbar);
        AppHost.drawer(activity, R.id.nav_logout_btn);
        confirm(activity);
        assertNull(header(activity));

        AppHost.drawer(activity, R.id.nav_login_layout);
        tap(activity, R.id.login_with_fb);
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        // facebookAnswer builds the result for the exact request that the Facebook login activity
        // was started with.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK, facebookAnswer(facebook, "Finn"));
        AppHost.frame(activity);
        assertEquals("Finn", header(activity));
    }

    @Test
    public void aClosedLoginScreenLetsItsFieldsGo() throws InterruptedException {
        AppHost.drawer(activity, R.id.nav_login_layout);
        // Only a weak reference is kept, so once the login screen is skipped nothing in the test
        // holds the field.
        WeakReference<View> email = new WeakReference<>(activity.findViewById(R.id.login_email));
        tap(activity, R.id.login_skip);
        // Up to 20 collections 50 ms apart, about one second in all; the loop stops early once the
        // reference clears.
        for (int i = 0; i < 20 && email.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(email.get());
    }

    /** What FacebookActivity answers to the login it was started for: the user's token, with what was asked granted. */
    private static Intent facebookAnswer(Intent started, String token) throws Exception {
        // Writes the values in the order the result's creator reads them back: the code, the
        // token, two null strings, the request, then two -1 ints.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        // The token string also serves as the user id. The two listed permissions are granted, and
        // the constructor's remaining arguments are null.
        parcel.writeParcelable(new AccessToken(token, FacebookSdk.getApplicationId(), token,
                Arrays.asList("public_profile", "email"), null, null, null, null, null), 0);
        parcel.writeString(null);
        parcel.writeString(null);
        // The request is copied from the started intent's bundle, so the answer matches the login
        // request the app made.
        parcel.writeParcelable(started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // Writing left the position at the end, so it is rewound to 0; without this the creator
        // would read from the end and find nothing.
        parcel.setDataPosition(0);
        // The creator is reached by reflection on the class name and rebuilds the result object
        // from the parcel.
        Parcelable.Creator<?> result = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result").getField("CREATOR").get(null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.createFromParcel(parcel));
    }
}
