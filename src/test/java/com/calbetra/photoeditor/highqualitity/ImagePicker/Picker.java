/*
 * Shared helpers for the picker tests: they make photo files in a given folder and tap the
 * picker's tabs, lists and albums, letting the app settle after each tap. background waits until
 * the editor is on top and reads the canvas layer's width. The tests compare that width against
 * the width of the photo they picked.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the picker's tests tap, and the photo files they fill folders with.
 */
public final class Picker {

    private Picker() {}

    /** A width x height photo at dir/name. */
    public static File photo(File dir, String name, int width, int height) throws IOException {
        // The folder may not exist yet. Files.move without options throws
        // FileAlreadyExistsException when the name is already taken, so each name can be used once
        // per folder.
        dir.mkdirs();
        return Files.move(AppHost.photo(width, height).toPath(), new File(dir, name).toPath()).toFile();
    }

    /** Taps the picker's tab: Sessions 0, Photos 1, Stock 2, Cuts 3. */
    public static void tab(MainActivity activity, int position) {
        tap(activity.findViewById(R.id.image_picker_toolbar), position);
    }

    /** Taps the item at position of a list on screen and lets the app answer. */
    public static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle();
    }

    /** Opens the Photos tab's album list and taps the album of that name. */
    public static void album(MainActivity activity, String name) {
        activity.findViewById(R.id.roll_layout).performClick();
        ListView albums = activity.findViewById(R.id.albums_list);
        // Only rows laid out as children are searched, and every row carrying that name is
        // clicked.
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.album_name)).getText().toString())) {
                row.performClick();
            }
        }
        AppHost.settle();
    }

    /** The width of the background, once the picked image is on the editor's canvas. */
    public static int background(MainActivity activity) {
        // The assertion after the wait fails the test plainly if the editor never came up.
        AppHost.settle(() -> AppHost.top(activity) instanceof HomeFragment);
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        return QuasatroApplication.get().getCanvas().layer().image().width();
    }
}
