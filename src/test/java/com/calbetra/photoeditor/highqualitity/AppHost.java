package com.calbetra.photoeditor.highqualitity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.calbetra.photoeditor.highqualitity.General.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of running the app under Robolectric (Play services: device.ShadowGoogleApiAvailability):
 * the activity's lifecycle, the drawing surface a device gives the TextureView, and the main looper.
 */
public final class AppHost {

    private AppHost() {}

    public static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ViewGroup wrapper = controller.get().findViewById(R.id.canvas_wrapper);
        TextureView texture = (TextureView) wrapper.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), wrapper.getWidth(), wrapper.getHeight());
        settle();
        return controller;
    }

    /** Runs the main looper until the app's background work has posted back and all is idle. */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A small photo file (a colour ramp) for the app to open. */
    public static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(255 * x / width, 255 * y / height, 160));
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen on top of MainActivity's fragment stack. */
    public static Fragment top(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
