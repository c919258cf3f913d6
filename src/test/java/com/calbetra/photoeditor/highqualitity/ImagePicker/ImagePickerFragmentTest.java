/*
 * Drives the picker's camera button from start to finish under Robolectric. The button shows only
 * once a capture activity resolves, a refused camera permission starts no camera, a cancelled shot
 * adds nothing, and a confirmed shot becomes the editor's background. The test answers permission
 * requests itself through onRequestPermissionsResult. It plays the camera with shoot, which writes
 * a photo to the Uri the app asked for and hands the capture intent back as the result. Each shot
 * has its own width, so the background's width tells which shot the editor took.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerFragmentTest {

    /**
     * The Robolectric application for this test. Its shadow grants permissions, and its package
     * manager holds the fake camera.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCameraShotBecomesTheBackground() throws Exception {
        // Storage is granted up front, so the only permission the button asks for is the camera.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No camera app on the device: no camera button.
        assertEquals(View.GONE, AppHost.start(new Intent(app, MainActivity.class)).get().findViewById(R.id.fab_camera1).getVisibility());
        // The device's camera app, installed.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering this ResolveInfo makes ACTION_IMAGE_CAPTURE resolve, which is what makes the
        // button visible on the second start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The shared folders (Pictures) lie in the shared storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = AppHost.start(new Intent(app, MainActivity.class)).get();
        View fab = activity.findViewById(R.id.fab_camera1);
        assertEquals(View.VISIBLE, fab.getVisibility());
        String[] cameraPermission = {Manifest.permission.CAMERA};

        // Refused: the button comes back and no camera starts.
        fab.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand, under request code 106, as the answer a user would
        // give.
        activity.onRequestPermissionsResult(106, cameraPermission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The only activity started for a result is the permission request. Draining it and
        // finding nothing after it shows no camera was launched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        fab.performClick();
        // The grant is made in the shadow as well as in the result. That way the tap before the
        // last shot goes straight to the camera with no new request.
        shadowOf(app).grantPermissions(cameraPermission);
        activity.onRequestPermissionsResult(106, cameraPermission, new int[]{PackageManager.PERMISSION_GRANTED});
        // The user takes a shot but backs out of the camera's review: it returns cancelled, and
        // nothing is added; the picker stays with its button.
        shadowOf(activity).receiveResult(shoot(activity, 40), Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        shadowOf(activity).receiveResult(shoot(activity, 50), Activity.RESULT_OK, null);
        // Width 50, not 40, shows the editor used the confirmed shot and ignored the cancelled
        // one.
        assertEquals(50, Picker.background(activity));
    }

    /** The device's camera: writes a width x 30 photo where the app asked, and gives the intent. */
    private Intent shoot(Activity activity, int width) throws Exception {
        // The capture intent must be addressed to the one resolved camera package. Its
        // EXTRA_OUTPUT Uri is where the app expects the file.
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.example.camera", shot.getPackage());
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // The height is fixed at 30, so only the width tells the shots apart.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }
}
