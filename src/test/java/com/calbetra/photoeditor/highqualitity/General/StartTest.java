/*
 * Checks what MainActivity shows at launch: the image picker with its drawer on a first run, and
 * the editor with a reloaded canvas when a session was left open. The second test takes the first
 * activity through pause, stop and destroy and settles before starting again. The canvas is then
 * read back as a new object rather than the one the first run held.
 */
package com.calbetra.photoeditor.highqualitity.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.quasatro.canvas.Canvas;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Test
    public void firstRunOpensThePickerWithItsDrawer() {
        MainActivity activity = AppHost.start(main).get();
        // Nothing is open, so the picker is on top.
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        NavigationView drawer = activity.findViewById(R.id.nav_view_albums);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_settings));
        // The inventory is ready, so the drawer's header has stopped waiting.
        View header = drawer.getHeaderView(0);
        assertEquals(View.GONE, header.findViewById(R.id.nav_progress_bar).getVisibility());
        // No one is logged in: the drawer offers to log in.
        assertEquals(View.VISIBLE, header.findViewById(R.id.nav_login_layout).getVisibility());
    }

    @Test
    public void aSavedSessionReopensInTheEditor() throws Exception {
        Intent view = new Intent(main).setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png");
        ActivityController<MainActivity> first = AppHost.start(view);
        // A viewed image puts HomeFragment, the editor, on top.
        assertTrue(AppHost.top(first.get()) instanceof HomeFragment);
        Canvas edited = QuasatroApplication.get().getCanvas();
        // Takes the activity down the way a user leaving it would, before the plain relaunch
        // below.
        first.pause().stop().destroy();
        AppHost.settle();

        MainActivity again = AppHost.start(main).get();
        assertTrue(AppHost.top(again) instanceof HomeFragment);
        Canvas loaded = QuasatroApplication.get().getCanvas();
        // A different Canvas object with the same 60-pixel width shows that the session was loaded
        // again and not reused in memory.
        assertNotSame(edited, loaded);
        assertEquals(60, loaded.layer().image().width());
    }
}
