/*
 * Drives the editor's export sheet end to end on one prepared picture. It covers saving the
 * composed image as PNG and JPEG, sharing to apps, saving the cut-out and the session, and the
 * rating prompt some saves raise. The @Before builds the edit directly through the cut engine, the
 * extractor and the canvas, without the UI. Each test opens the sheet with openSheet, taps rows
 * with tap, and checks files, intents, toasts and the saved notifier. Several tests put a plain
 * file where a folder must go, to make a save or share fail.
 */
package com.calbetra.photoeditor.highqualitity.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Dialogs.RateQuasatroDialog;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.oculus.CutEngine;
import us.quasatro.oculus.ImageExtractor;
import us.quasatro.oculus.InteractiveCutEngine;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Set fresh for every test by edited.
     */
    private MainActivity activity;
    private Canvas canvas;

    /**
     * A 60x40 photo opened at an export size of 48, its left middle cut out (as the cut tool's
     * Apply leaves it) and flipped: the cut-out shows its right end on the left.
     */
    @Before
    public void edited() throws Exception {
        // Exports are capped at 48 px, so the 60 px wide photo saves 48 px wide, as the width
        // checks below expect.
        PrefWrapper.set("key_max_export_size", 48);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png");
        activity = AppHost.start(view.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        canvas = QuasatroApplication.get().getCanvas();
        // A cut engine over the background's image, wrapped to take strokes.
        InteractiveCutEngine engine = new InteractiveCutEngine(new CutEngine(canvas.layer().image(), false));
        // One stroke along y = 16 from x = 4 to x = 20 marks the left middle of the image, and
        // commit ends it.
        engine.addLine(new PointF(4, 16), new PointF(20, 16), 8, 1);
        engine.commit();
        ImageExtractor extractor = new ImageExtractor(canvas.layer().image(), engine);
        // Extracts the marked region as cut-out images, which initCutouts puts on the canvas as an
        // undoable step.
        extractor.extractImages();
        QuasatroApplication.get().commitToHistory(canvas.initCutouts(extractor));
        // The flip makes the cut-out show its right end on the left, which the pixel checks rely
        // on.
        canvas.flip(0, false);
    }

    @Test
    public void savesTheComposedImageInEachFormatThenAsksForARating() throws Exception {
        File png = save(0, "png");
        Bitmap saved = decode(png, "image/png");
        // Resampling to 48 px shifts pixel values a little, so the red comparison just below
        // allows a tolerance of 8.
        assertEquals(48, saved.getWidth());
        // Inside the flipped cut-out the left shows the background's red from its right end.
        assertEquals(Color.red(saved.getPixel(22, 5)), Color.red(saved.getPixel(2, 16)), 8);
        // The background's left edge is where the ramp starts at red 0, so its red stays under 40.
        assertTrue(Color.red(saved.getPixel(2, 5)) < 40);
        // A first export, with none before it, raises no rating prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateQuasatroDialog);

        // With three exports counted, this save is the fourth, and the fourth raises the prompt.
        PrefWrapper.set("rate_count", 3);
        saved = decode(save(2, "jpg"), "image/jpeg");
        // JPEG is lossy, so the red check allows 24 instead of 8.
        assertEquals(Color.red(saved.getPixel(22, 5)), Color.red(saved.getPixel(2, 16)), 24);
        // Both saves landed in the same folder, one file each.
        assertEquals(2, new File(png.getParent()).list().length);

        // The fourth export asks: Yes, then Ok, opens the store page.
        RateQuasatroDialog rate = (RateQuasatroDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.dialog_swiping_button_ok).performClick();
        rate.findViewById(R.id.dialog_swiping_button_ok).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        // The dialog is closed once the store intent goes out.
        assertFalse(rate.isShowing());
    }

    @Test
    public void sharesToAnInstalledAppOnly() throws Exception {
        // Instagram and Twitter take PNGs; Facebook is not installed, another app is not listed.
        for (String app : new String[]{"com.instagram.android", "com.twitter.android", "org.example.other"}) {
            // Each of the three packages gets a share activity with an ACTION_SEND filter for PNG
            // images.
            ComponentName share = new ComponentName(app, app + ".Share");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/png");
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        List<String> rows = new ArrayList<>();
        for (TextView label : openSheet()) {
            rows.add(label.getText().toString());
        }
        // Only the two known apps that are installed get rows, ahead of the three save rows; the
        // unknown package is left out.
        assertEquals(List.of("Instagram", "Twitter", "Save image", "Save cut-out", "Save session"), rows);

        // A file where the cache folder goes makes the share fail: nothing is launched, the screen
        // is freed.
        File cache = activity.getCacheDir();
        // deleteQuietly removes the folder with its contents, and touch leaves an empty file in
        // its place.
        FileUtils.deleteQuietly(cache);
        FileUtils.touch(cache);
        tap("Twitter");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_overlay).getVisibility());
        // With the file gone, the next share can succeed.
        cache.delete();

        tap("Twitter");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        // The image goes out as a content uri from the app's FileProvider authority, not as a file
        // path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(QuasatroApplication.get().getFileProviderAuthority(), uri.getAuthority());
        // Reading through the content resolver shows the shared file holds the 48 px wide export.
        assertEquals(48, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)).getWidth());
    }

    @Test
    public void sharesASavedCutOutToAnotherAppNotToItself() throws Exception {
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
        // Saving the cut-out first gives the Cuts tab an entry.
        tap(activity.getString(R.string.save_cut));
        // Reset to the picker; the cut-out, selected on the Cuts tab, shared.
        AppHost.navigate(toolbar());
        // The reset asks for confirmation, and its Ok returns to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
        AppHost.settle();
        // Tab 3 is Cuts; the long click below selects the first cut-out, and the options toolbar
        // shares it.
        Picker.tab(activity, 3);
        ((RecyclerView) activity.findViewById(R.id.cuts_recyclerView)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((TopToolbar) activity.findViewById(R.id.image_picker_top_toolbar_options)).getToolbar().getMenu().performIdentifierAction(R.id.edit_share, 0);

        Intent chooser = AppHost.started();
        // The chooser's main intent and its initial intents together name every app offered.
        List<String> apps = new ArrayList<>(List.of(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage()));
        for (Parcelable target : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            apps.add(((Intent) target).getPackage());
        }
        // Only the other app is offered; the app's own package is not.
        assertEquals(List.of("org.example.other"), apps);
    }

    @Test
    public void savesTheCutOutOrSaysThereIsNone() throws Exception {
        File cuts = new File(QuasatroApplication.get().getCutsOutPath());
        // With no active cut-out layer (index -1) there is nothing to save, only a toast.
        canvas.setActiveIndex(-1);
        tap(activity.getString(R.string.save_cut));
        assertEquals(activity.getString(R.string.no_cut_image_available), toast());
        // Nothing was written: the folder is absent or empty.
        assertFalse(cuts.exists() && cuts.list().length > 0);

        // A file where the cut-outs folder goes makes the save fail.
        canvas.setActiveIndex(0);
        FileUtils.deleteQuietly(cuts);
        FileUtils.touch(cuts);
        tap(activity.getString(R.string.save_cut));
        // No saved notifier means the failed save showed no success banner.
        assertNull(activity.findViewById(R.id.saved_notifier));
        cuts.delete();

        // With eleven exports counted this is the twelfth, which asks again: first at 4, then
        // every eighth, so 4 + 8 = 12.
        PrefWrapper.set("rate_count", 11);
        tap(activity.getString(R.string.save_cut));
        Bitmap cut = decode(cuts.listFiles()[0], "image/png");
        // The saved file has the cut-out's own width, not the canvas's.
        assertEquals(canvas.currentCutout().width(), cut.getWidth());
        // The corner outside the cut shape is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertNotNull(activity.findViewById(R.id.saved_notifier));

        // Every eighth export asks again: Not really, then Ok, writes to us.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two seconds of looper time passed just above let the prompt come up before it is
        // read.
        RateQuasatroDialog rate = (RateQuasatroDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.dialog_swiping_button_cancel).performClick();
        rate.findViewById(R.id.dialog_swiping_button_ok).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The mail intent arrives wrapped in a chooser, so its mailto data is read from
        // EXTRA_INTENT.
        assertEquals("mailto:", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void savesTheSessionThenReopensIt() throws Exception {
        // A file where the sessions folder goes makes the save fail.
        File sessions = new File(QuasatroApplication.get().getSessionPath());
        FileUtils.deleteQuietly(sessions);
        FileUtils.touch(sessions);
        tap(activity.getString(R.string.save_session));
        assertEquals(activity.getString(R.string.session_not_saved), toast());

        sessions.delete();
        tap(activity.getString(R.string.save_session));
        assertNotNull(activity.findViewById(R.id.saved_notifier));

        // Reset, then the Sessions tab lists it and a tap reopens it.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            // Clicks every ImageButton child of the editor toolbar, the navigation icon among
            // them, which asks to reset.
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                toolbar().getChildAt(i).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
        AppHost.settle();
        RecyclerView tabs = AppHost.top(activity).getView().findViewById(R.id.image_picker_toolbar);
        // Tab 0 is Sessions.
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle();
        RecyclerView grid = AppHost.top(activity).getView().findViewById(R.id.sessions_recyclerView);
        // Only the session saved after the failure exists.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.sessions_image).performClick();
        AppHost.settle();
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        Canvas reopened = QuasatroApplication.get().getCanvas();
        // The session reopens with its one layer, at the 48 px size the photo was opened at.
        assertEquals(1, reopened.layersCount());
        assertEquals(48, reopened.layer().image().width());
    }

    private Toolbar toolbar() {
        return AppHost.top(activity).getView().findViewById(R.id.editor_toolbar);
    }

    /** The editor's share button; the labels of the sheet's rows. */
    private List<TextView> openSheet() {
        toolbar().getMenu().performIdentifierAction(R.id.edit_share, 0);
        AppHost.settle();
        ExportFragment sheet = null;
        // Keeps the last ExportFragment the manager lists, the sheet the share menu just added.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ExportFragment) {
                sheet = (ExportFragment) f;
            }
        }
        RecyclerView grid = sheet.getDialog().findViewById(R.id.recycler_view_main_export);
        List<TextView> labels = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled out of view would be missed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(grid.getChildAt(i).findViewById(R.id.export_name_id));
        }
        return labels;
    }

    /** Taps the sheet's row with that label and lets the work finish. */
    private void tap(String row) {
        for (TextView label : openSheet()) {
            // Every row with that label is clicked, and settle waits once after all of them.
            if (label.getText().toString().equals(row)) {
                ((View) label.getParent()).performClick();
            }
        }
        AppHost.settle();
    }

    /** Saves the image in the format, checks the banner; the new file, named for the format and scanned. */
    private File save(int format, String extension) throws IOException {
        PrefWrapper.set("key_export_image_format", format);
        tap(activity.getString(R.string.save_image));
        assertNotNull(activity.findViewById(R.id.saved_notifier));
        // The saved notifier goes away within two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.saved_notifier));
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name)).listFiles();
        // Names sort as strings, so the last file is the newest only while names order by save
        // time.
        Arrays.sort(files);
        File newest = files[files.length - 1];
        assertTrue(newest.getName().endsWith("." + extension));
        // The new file must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(newest.getAbsolutePath()));
        return newest;
    }

    /** Read whole first: the host's file decoder needs java.io opened to it. */
    private static Bitmap decode(File file, String type) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // The decoder reports the real format, so a PNG saved under a JPEG name would fail here.
        assertEquals(type, options.outMimeType);
        return bitmap;
    }

    private String toast() {
        // The toast uses a custom view, and its text is in the TextView with id text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
