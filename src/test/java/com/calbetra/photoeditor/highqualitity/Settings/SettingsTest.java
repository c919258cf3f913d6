/*
 * Tests the settings screen as the app opens it: from the drawer's entry, started for a result,
 * then built from that very intent. Switch rows and choice rows are read and tapped by child
 * index, which works because the phone-sized screen lays out every row. Each test checks the shown
 * value and the stored preference. Some also check the effect elsewhere: the editor's reset no
 * longer asking, the account chooser storing or clearing an account, and a new language restarting
 * the main activity in German.
 */
package com.calbetra.photoeditor.highqualitity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Dialogs.BrushMagnifierDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.ImageFormatDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.LanguagesDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.MaxExportDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.SettingsDialog;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** On a phone's screen, where all the rows fit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SettingsTest {

    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    private MainActivity activity;
    /**
     * The intent that started settings, kept so its result can be delivered back to the main
     * activity.
     */
    private ShadowActivity.IntentForResult request;

    /** Settings as a user opens them: the drawer's entry on the picker root. */
    private SettingsActivity open() {
        activity = AppHost.start(main).get();
        AppHost.drawer(activity, R.id.nav_settings);
        // Request code 111 is the one the drawer's settings entry starts with.
        request = started(activity, 111);
        // Building SettingsActivity from the recorded intent gives it the same extras the app
        // passed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        AppHost.settle();
        return settings;
    }

    /** The activity the app started for a result with this request code. */
    private static ShadowActivity.IntentForResult started(Activity activity, int code) {
        ShadowActivity.IntentForResult found = null;
        // All started-for-result intents are drained and the last one with the code is kept. With
        // none, found stays null and reading its code throws, failing the test.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            found = code == next.requestCode ? next : found;
        }
        assertEquals(code, found.requestCode);
        return found;
    }

    private static void tap(Activity activity, int list, int row) {
        RecyclerView view = activity.findViewById(list);
        // row is a child index, not an adapter position, so it matches the row only while all rows
        // are laid out.
        view.getChildAt(row).performClick();
        AppHost.frame(activity);
    }

    private static boolean shown(Activity settings, int row) {
        return ((SwitchCompat) ((RecyclerView) settings.findViewById(R.id.recycler_settings_boolean)).getChildAt(row).findViewById(R.id.s_switch)).isChecked();
    }

    private static String value(Activity settings, int row) {
        return ((TextView) ((RecyclerView) settings.findViewById(R.id.recycler_settings_dialogs)).getChildAt(row).findViewById(R.id.settings_choose_value)).getText().toString();
    }

    /** Opens a choice row's dialog; taps its choice (or Cancel at -1). */
    private static SettingsDialog choose(Activity settings, int row, int choice) {
        tap(settings, R.id.recycler_settings_dialogs, row);
        SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.dialog_settings_recycler);
        AppHost.frame(settings);
        (choice < 0 ? dialog.findViewById(R.id.dialog_settings_button_cancel) : rows.getChildAt(choice)).performClick();
        AppHost.frame(settings);
        // Either way the dialog must close. It is returned so callers can check its class and
        // title.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void switchesPersistAndTheEditorFollowsThem() throws Exception {
        SettingsActivity settings = open();
        String[] keys = {"brush_circle", "ask_on_reset_session", "save_photos_taken_by_camera", "load_sessions"};
        // These are the default values per key. Each pref is read with its default, so an
        // unwritten key would read as unchanged and fail the check.
        boolean[] before = {true, true, true, false};
        for (int row = 0; row < keys.length; row++) {
            assertEquals(before[row], shown(settings, row));
            tap(settings, R.id.recycler_settings_boolean, row);
            assertEquals(!before[row], shown(settings, row));
            assertEquals(!before[row], PrefWrapper.get(keys[row], before[row]));
        }
        // The first switch is set back on, while the other three stay flipped.
        tap(settings, R.id.recycler_settings_boolean, 0);
        assertTrue(shown(settings, 0));
        assertTrue(PrefWrapper.get("brush_circle", false));

        // The editor's reset reads the switch: it no longer asks first.
        settings.finish();
        ActivityController<MainActivity> editor = AppHost.start(new Intent(main).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(AppHost.photo(40, 30)), "image/png"));
        assertTrue(AppHost.top(editor.get()) instanceof HomeFragment);
        // This is the latest dialog before the reset. Finding the same one afterwards shows the
        // reset opened no confirm dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        AppHost.navigate(((TopToolbar) AppHost.top(editor.get()).getView().findViewById(R.id.top_toolbar)).getToolbar());
        AppHost.frame(editor.get());
        assertTrue(AppHost.top(editor.get()) instanceof ImagePickerFragment);
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void googlePhotosAccountIsPickedAndDropped() {
        SettingsActivity settings = open();
        // A cancelled picker stores nothing.
        for (String account : new String[]{null, "ann@example.com", "bob@example.com"}) {
            tap(settings, R.id.recycler_settings_boolean, 4);
            // 112 is the request code the switch uses to start the account chooser.
            ShadowActivity.IntentForResult picker = started(settings, 112);
            assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
            // The result intent carries the account name, null when cancelled; a cancelled result
            // stores nothing and leaves the switch off.
            shadowOf(settings).receiveResult(picker.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
            AppHost.frame(settings);
            assertEquals(account, PrefWrapper.get("android_account", null));
            assertEquals(account != null, shown(settings, 4));
            if (account != null) {
                // A token is set so that turning the switch off can be seen to clear it too.
                PrefWrapper.set("pref_google_photos_token", "token of " + account);
                tap(settings, R.id.recycler_settings_boolean, 4);
                assertFalse(shown(settings, 4));
                assertNull(PrefWrapper.get("android_account", null));
                assertNull(PrefWrapper.get("pref_google_photos_token", null));
                // Turning the switch off clears the account and the token and sets the change
                // flag, so the next round starts from an off switch.
                assertTrue(PrefWrapper.get("pref_change_google_photos_account", false));
            }
        }
    }

    @Test
    public void choiceRowsStoreWhatIsChosen() {
        SettingsActivity settings = open();
        // Cancelling the magnifier dialog still shows its title and leaves the default, Left.
        String title = ((TextView) choose(settings, 0, -1).findViewById(R.id.dialog_settings_titile)).getText().toString();
        assertEquals(settings.getString(R.string.brush_magnifier_position), title);
        assertEquals(settings.getString(R.string.Left), value(settings, 0));

        // Export sizes for the first choice and for the last, read from resources.
        int[] sizes = {settings.getResources().getInteger(R.integer.export_image_size_1), settings.getResources().getInteger(R.integer.export_image_size_max)};
        for (int round = 0; round < 2; round++) {
            // Round 0 picks row 0, stored 0 and shown as None. Round 1 picks row 2, stored 2 and
            // shown as Right. The magnifier stores the row index.
            assertTrue(choose(settings, 0, 2 * round) instanceof BrushMagnifierDialog);
            assertEquals(2 * round, PrefWrapper.get("magnifier", -1));
            assertEquals(settings.getString(round == 0 ? R.string.None : R.string.Right), value(settings, 0));

            // Rows 0 and 3 of the export dialog give the first and the largest size, shown as N x
            // N.
            assertTrue(choose(settings, 1, 3 * round) instanceof MaxExportDialog);
            assertEquals(sizes[round], QuasatroApplication.get().maxImageSize());
            assertEquals(sizes[round] + " x " + sizes[round], value(settings, 1));

            // Round 0 picks row 1, stored 1 and shown as high-quality JPEG. Round 1 picks row 2,
            // stored 0 and shown as PNG. Here the stored value is not the row index.
            assertTrue(choose(settings, 2, 1 + round) instanceof ImageFormatDialog);
            assertEquals(1 - round, PrefWrapper.get("key_export_image_format", -1));
            assertEquals(settings.getString(round == 0 ? R.string.JPEG_High_Quality : R.string.png), value(settings, 2));
        }
        // Cancel keeps the last choice.
        choose(settings, 2, -1);
        // Cancel after round 1 leaves the 0 from the PNG choice stored.
        assertEquals(0, PrefWrapper.get("key_export_image_format", -1));
    }

    @Test
    public void aNewLanguageRestartsTheAppInIt() {
        SettingsActivity settings = open();
        String english = value(settings, 3);
        // Cancel, and the language already shown, change nothing.
        assertTrue(choose(settings, 3, -1) instanceof LanguagesDialog);
        // Row 0 is the language already shown, so nothing finishes or changes.
        choose(settings, 3, 0);
        assertFalse(settings.isFinishing());
        assertEquals(english, value(settings, 3));

        // Row 1 is a different language, so settings finishes with RESULT_OK.
        choose(settings, 3, 1);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The result goes back under the original request, which makes the main activity finish
        // and start itself again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Starting the restart intent shows the locale applied: language de, and a fresh settings
        // screen names it Deutsch.
        MainActivity again = AppHost.start(restart).get();
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", value(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 3));
    }
}
