/*
 * Test helpers that start MainActivity under Robolectric and supply what a device would: content
 * providers, a drawing surface, passing time and drawn frames. Tests call start first, then drive
 * the UI through navigate, drawer, frame and top. After each action they call settle, so looper
 * and AsyncTask work finishes before the assertions run. photo makes input files, and started
 * reads the intents the app launched.
 */
package com.calbetra.photoeditor.highqualitity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric (Play services: device.ShadowGoogleApiAvailability):
 * the activity's lifecycle, the drawing surface a device gives the TextureView, and the main looper.
 */
public final class AppHost {

    private AppHost() {}

    public static ActivityController<MainActivity> start(Intent intent) {
        // Providers are installed before the activity is built, since the app may use them while
        // starting.
        installProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ViewGroup wrapper = controller.get().findViewById(R.id.canvas_wrapper);
        TextureView texture = (TextureView) wrapper.getChildAt(0);
        // Robolectric never creates a surface, so the listener is told one is ready at the
        // wrapper's size, as a device would do after layout.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), wrapper.getWidth(), wrapper.getHeight());
        settle();
        return controller;
    }

    /**
     * Installs the manifest's content providers, as a device does before the app starts (Robolectric
     * installs none). The Facebook SDK that one of them starts does none of its server work here. Each
     * test has a new data folder, so the FileProvider's roots, kept from an earlier test, are dropped.
     */
    static void installProviders() {
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        // Tasks handed to the SDK's executor are dropped unrun, so it starts no background work.
        FacebookSdk.setExecutor(task -> { });
        Context app = RuntimeEnvironment.getApplication();
        try {
            // The roots live in a private static field, which only reflection can reach.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider listed for the app's package is built by class name and attached
                // with its manifest info.
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Any reflection or package lookup failure stops the test at once.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app's background work has posted back and all is idle. */
    public static void settle() {
        // Stops after ten quiet passes in a row, about 250 ms of sleep with nothing to do. If work
        // keeps arriving, it stops after 400 passes, about 10 s.
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            // Idle is judged before this pass runs the looper, so a pass that had tasks resets the
            // count even if it empties the queue.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                // The pause lets background threads run and post their results back to the main
                // looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends settling early, without an error.
                return;
            }
        }
    }

    /** Settles until done holds, at most 30 s: an answer from another thread (a server's) may take a while. */
    public static void settle(BooleanSupplier done) {
        // done is checked first, so a condition that is already true returns at once; on timeout
        // the method just returns and leaves the check to the caller's assertion.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    /**
     * Lets a second go by and draws the window once, as the device's frames would, so animations
     * and view slides (the drawer's) reach their end.
     */
    public static void frame(Activity activity) {
        settle();
        // Advances the main looper's clock by a second, running delayed messages that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // A full draw pass into a throwaway bitmap the size of the window.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
    }

    /**
     * Picks a drawer entry on the picker root as a user does: the menu icon opens the drawer, and a
     * tap on the entry (a menu item, or a header view by its id) closes it.
     */
    public static void drawer(MainActivity activity, int id) {
        navigate(((TopToolbar) activity.findViewById(R.id.image_picker_top_toolbar)).getToolbar());
        frame(activity);
        NavigationView nav = activity.findViewById(R.id.nav_view_albums);
        // Menu items go through the menu; any other id is looked up in the first header view.
        if (nav.getMenu().findItem(id) != null) {
            nav.getMenu().performIdentifierAction(id, 0);
        } else {
            nav.getHeaderView(0).findViewById(id).performClick();
        }
        frame(activity);
    }

    /** Taps a toolbar's navigation icon (menu, back or close). */
    public static void navigate(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The navigation button is matched by the same Drawable instance the toolbar reports
            // as its icon.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                child.performClick();
            }
        }
    }

    /** The activity the app started last; those before it are dropped. */
    public static Intent started() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pops every remaining intent, so a later check starts from an empty list.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return last;
    }

    /** A small photo file (a colour ramp) for the app to open. */
    public static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises with x and green with y, while blue stays 160: for width 60, x = 30
                // gives 255*30/60 = 127 red.
                bitmap.setPixel(x, y, Color.rgb(255 * x / width, 255 * y / height, 160));
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the file keeps the exact
            // ramp.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen on top of MainActivity's fragment stack. */
    public static Fragment top(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
