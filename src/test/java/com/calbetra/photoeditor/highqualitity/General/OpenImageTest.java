/*
 * Drives MainActivity under Robolectric with view and send intents that carry image URIs, and
 * checks what the editor ends up showing. Each test starts the activity through AppHost and often
 * hands a second intent to the running activity with newIntent, calling AppHost.settle before it
 * asserts. Picker.background is compared with the expected width of the opened picture, and the
 * canvas from QuasatroApplication gives the rendered or layered result. Photos are files made by
 * AppHost.photo with the given width and height.
 */
package com.calbetra.photoeditor.highqualitity.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import device.MediaStoreProvider;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {

    /**
     * Builds an ACTION_VIEW intent for MainActivity with a file URI. The type is always
     * image/jpeg, whatever the file holds, so one helper serves the PNG, text and missing-file
     * cases below.
     */
    private static Intent view(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "image/jpeg");
    }

    @Test
    public void imagesSentByOtherAppsOpenInTheEditor() throws Exception {
        // A share from another app carries the image in the EXTRA_STREAM extra, not in the
        // intent's data, so this path is checked apart from view().
        Intent send = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(AppHost.photo(60, 40)));
        ActivityController<MainActivity> controller = AppHost.start(send);
        // 60 is the width of the sent 60x40 photo.
        assertEquals(60, Picker.background(controller.get()));

        // Another image while the app runs replaces the session.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(AppHost.photo(30, 20)), "image/png"));
        AppHost.settle();
        // The background now matches the second photo's width of 30.
        assertEquals(30, Picker.background(controller.get()));
    }

    @Test
    public void anImageThatDoesNotOpenLeadsToThePicker() throws Exception {
        // Text bytes under a .jpg name: the file exists and looks like a photo by name, but it
        // cannot be decoded.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(text.toPath(), "not a photo".getBytes());
        ActivityController<MainActivity> controller = AppHost.start(view(text));
        // A failed open falls back to the picker, and the empty back stack means no other screen
        // was pushed under it.
        assertTrue(AppHost.top(controller.get()) instanceof ImagePickerFragment);
        assertEquals(0, controller.get().getFragmentManager().getBackStackEntryCount());

        // A file that is gone, while the app runs.
        controller.newIntent(view(new File(text.getParent(), "gone.jpg")));
        AppHost.settle();
        assertTrue(AppHost.top(controller.get()) instanceof ImagePickerFragment);
        assertEquals(0, controller.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPhotoOpensUprightWithinTheMaximumSize() throws Exception {
        // A 60x40 photo stored turned, its EXIF saying "rotate 90".
        File jpeg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Re-encodes the generated photo as JPEG at quality 100, so that the EXIF orientation
            // tag can be written into it next.
            BitmapFactory.decodeFile(AppHost.photo(60, 40).getPath()).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the tag into the file; until then the change exists only in the
        // ExifInterface object.
        exif.saveAttributes();
        ActivityController<MainActivity> controller = AppHost.start(view(jpeg));
        // A 90 degree turn swaps the sides, so the 60x40 photo opens 40 wide and 60 high.
        assertEquals(40, Picker.background(controller.get()));
        Bitmap upright = Renderer.exportBitmap(QuasatroApplication.get().getCanvas());
        assertEquals(60, upright.getHeight());
        // Turned clockwise: the photo's lower left corner (green) at the top left.
        assertTrue(Color.green(upright.getPixel(0, 0)) > 200);
        // x 39 is the last column of the 40-wide top row, so the top right corner must not be
        // green.
        assertTrue(Color.green(upright.getPixel(39, 0)) < 40);

        // With a maximum size of 50, the 20x100 photo is scaled by 50/100 and opens 10 wide and 50
        // high, with its longer side at the limit.
        PrefWrapper.set(QuasatroConstants.PREF_MAX_EXPORT_SIZE, 50);
        controller.newIntent(view(AppHost.photo(20, 100)));
        AppHost.settle();
        assertEquals(10, Picker.background(controller.get()));
        Image tall = QuasatroApplication.get().getCanvas().layer().image();
        assertEquals(50, tall.height());
    }

    @Test
    public void aGalleryPhotoSentByItsContentUri() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        // Two photos in a Camera folder with different modification times. Only the older one is
        // sent, so a width of 60 shows that the URI led to that file and not to the newest.
        File older = Picker.photo(new File(folder, "Camera"), "a.png", 60, 40);
        older.setLastModified(1000000);
        Picker.photo(new File(folder, "Camera"), "b.png", 30, 20).setLastModified(2000000);
        // The provider answers media queries from the files under folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").folder = folder;
        // The gallery app's link to the older photo.
        Uri uri = null;
        // Finds the older file's MediaStore id by matching the DATA column against its path. If no
        // row matches, uri stays null and the send carries no stream.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(1).equals(older.getAbsolutePath())) {
                    // withAppendedId gives the content URI form, so the app receives an id-based
                    // link and not a file path.
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0));
                }
            }
        }
        Intent send = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        assertEquals(60, Picker.background(AppHost.start(send).get()));
    }

    @Test
    public void turningTheDeviceKeepsTheEditsOfAnOpenedImage() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(view(AppHost.photo(60, 40)));
        // Adds a 30x30 photo as a layer. The callback is empty because the count is checked after
        // settling.
        controller.get().addLayer(Uri.fromFile(AppHost.photo(30, 30)).toString(), true, "gallery", added -> {});
        AppHost.settle();
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());
        // +land switches the qualifiers to landscape, and configurationChange applies that change
        // to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppHost.settle();
        // The same layer count and background width as before the turn show that the edits were
        // kept.
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());
        assertEquals(60, Picker.background(controller.get()));
    }
}
