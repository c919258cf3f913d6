package com.calbetra.photoeditor.highqualitity.General;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {

    @Test
    public void imagesSentByOtherAppsOpenInTheEditor() throws Exception {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(AppHost.photo(60, 40)));
        ActivityController<MainActivity> controller = AppHost.start(send);
        assertEquals(60, Picker.background(controller.get()));

        // Another image while the app runs replaces the session.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(AppHost.photo(30, 20)), "image/png"));
        AppHost.settle();
        assertEquals(30, Picker.background(controller.get()));
    }
}
