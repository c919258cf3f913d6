/*
 * Runs the app once on the host to look at its first screen. It puts the -Dimage file, or a
 * generated 640x480 photo, in a pack folder, and serves that folder and an empty account API from
 * one local server. It then starts MainActivity, as a VIEW of the image when one is given, prints
 * the top fragment's class and saves the window as a PNG. The saved picture is the decor view
 * drawn into a bitmap, with the engine's last shown frame painted over the canvas wrapper when
 * both exist.
 */
package com.calbetra.photoeditor.highqualitity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import engine.ShadowWindow;
import server.AppServer;
import server.ImageServer;
import server.LocalServer;

/**
 * The start (README): MainActivity on the host, optionally opening -Dimage=FILE as a VIEW intent;
 * prints the screen on top and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String image = System.getProperty("image");
        // The packs server, Pixabay and Google Photos, serving target/start-images: the -Dimage file
        // (or a photo) in the pack "animals_free", as a stock photo and as a Google photo.
        File pack = new File("target/start-images/animals_free");
        pack.mkdirs();
        File photo = image != null ? new File(image) : AppHost.photo(640, 480);
        // REPLACE_EXISTING lets a repeated run overwrite the copy left by the last one; a
        // generated photo is stored as photo.png.
        Files.copy(photo.toPath(), new File(pack, image != null ? photo.getName() : "photo.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        LocalServer server = new LocalServer();
        ImageServer.serve(server, pack.getParentFile(), "start");
        // The app's own API server (accounts, sessions sync), with no accounts yet.
        server.handle("/api/", new AppServer());
        // The API URL is published before AppHost.start below, so it is set by the time the
        // activity runs.
        System.setProperty("api.base.url", server.url("/api/"));
        if (image != null) {
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(image)), "image/*");
        }
        MainActivity activity = AppHost.start(intent).get();
        System.out.println("Screen on top: " + AppHost.top(activity).getClass().getSimpleName());

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // The surface the engine drew into, where the device would show it.
        Bitmap frame = ShadowWindow.shownFrame();
        View surface = activity.findViewById(R.id.canvas_wrapper);
        // The engine's surface is not part of the view drawing, so its frame is painted at the
        // wrapper's window position; this is skipped when nothing was shown or the wrapper is
        // hidden.
        if (frame != null && surface.isShown()) {
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            canvas.drawBitmap(frame, at[0], at[1], null);
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
    }
}
