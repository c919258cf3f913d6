/*
 * Tests the Sessions tab of the picker: an empty list on a first run, then renaming, deleting and
 * reopening saved sessions. Sessions are made by opening a photo through an ACTION_VIEW intent and
 * destroying that activity. The test reads names and files back both from the grid and from the
 * session folders under the session path. The grid's order is not relied on; rows are found by the
 * name a session carries.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SessionsFragmentTest {

    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    private MainActivity sessionsTab() {
        // Tab 0 is Sessions, as Picker.tab numbers them.
        MainActivity activity = AppHost.start(main).get();
        Picker.tab(activity, 0);
        return activity;
    }

    /** Opens a photo as a new session and leaves the app, which saves it; its id. */
    private String saveSession(int width, int height) throws Exception {
        ActivityController<MainActivity> opened = AppHost.start(new Intent(main).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(AppHost.photo(width, height)), "image/png"));
        // The id is read while the session is still active, before the activity is torn down.
        String id = QuasatroApplication.get().getActiveSession().getID();
        // Pause, stop and destroy, in this order, run the lifecycle that saves the session, and
        // settle lets the save finish before the id is used.
        opened.pause().stop().destroy();
        AppHost.settle();
        return id;
    }

    /** Picks an entry of a session's "more" menu. */
    private Dialog menu(RecyclerView grid, int position, int item) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sessions_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is chosen by calling the popup's listener with it, so no menu has to be drawn.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // The dialog returned is whichever one the chosen item opened last.
        return ShadowDialog.getLatestDialog();
    }

    private String name(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sessions_name)).getText().toString();
    }

    @Test
    public void aFirstRunListsNoSessions() {
        MainActivity activity = sessionsTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sessions_empty).getVisibility());
    }

    @Test
    public void savedSessionsAreRenamedDeletedAndReopened() throws Exception {
        String wide = saveSession(60, 40);
        String small = saveSession(30, 20);
        // No session is open, as after a reset.
        QuasatroApplication.get().closeSession();
        MainActivity activity = sessionsTab();
        RecyclerView grid = activity.findViewById(R.id.sessions_recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // A new session's name equals its id, which is how the wide one's row is told apart; the
        // other row is then 1 - first.
        int first = name(grid, 0).equals(wide) ? 0 : 1;

        Dialog rename = menu(grid, first, R.id.sessions_rename);
        EditText text = rename.findViewById(R.id.dialog_rename_message);
        // An empty name is refused, so the dialog must stay open after OK.
        text.setText("");
        rename.findViewById(R.id.dialog_rename_button_ok).performClick();
        assertTrue(rename.isShowing());
        text.setText("Trip");
        rename.findViewById(R.id.dialog_rename_button_ok).performClick();
        assertFalse(rename.isShowing());
        AppHost.settle();
        assertEquals("Trip", name(grid, first));
        // The new name is written to the session's structure file under its folder, not just shown
        // in the grid.
        assertEquals("Trip", new SessionsUtils().getStructure(QuasatroApplication.get().getSessionPath() + "/" + wide).get("name").getAsString());

        // The other session, the 30 x 20 one, is deleted through the confirm dialog's OK button.
        menu(grid, 1 - first, R.id.sessions_delete).findViewById(R.id.dialog_swiping_button_ok).performClick();
        AppHost.settle();
        assertFalse(new File(QuasatroApplication.get().getSessionPath(), small).exists());
        assertEquals(1, grid.getAdapter().getItemCount());

        // Only the renamed 60 x 40 session remains, at position 0, so opening it gives a 60-pixel
        // background.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sessions_image).performClick();
        assertEquals(60, Picker.background(activity));
    }
}
