/*
 * Exercises the picker's cut-outs grid: selecting several items, sharing them, deleting one and
 * opening what is left. Two cut-outs are written into the app's cuts folder, the older with an old
 * modification time, and a sharing app is registered so ACTION_SEND_MULTIPLE has a target. The
 * grid lists the newer file first. After position 0 is deselected, the delete removes the older
 * file, and the one left opens at 30 wide.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Cuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cutOutsAreSharedDeletedAndReused() throws Exception {
        File cuts = new File(QuasatroApplication.get().getCutsOutPath());
        File older = Picker.photo(cuts, "a.png", 60, 40);
        older.setLastModified(1000000);
        // b.png keeps the current time, so it is the newer file and sits at position 0.
        Picker.photo(cuts, "b.png", 30, 20);
        // An app on the device that takes images.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.share";
        share.activityInfo.name = "com.example.share.Send";
        // Registers the receiver that the share below must name as its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"), share);
        MainActivity activity = AppHost.start(new Intent(app, MainActivity.class)).get();
        Picker.tab(activity, 3);
        RecyclerView grid = activity.findViewById(R.id.cuts_recyclerView);
        TopToolbar options = activity.findViewById(R.id.image_picker_top_toolbar_options);
        Menu menu = options.getToolbar().getMenu();

        // A long click starts selection mode. Later taps add items to or remove them from the
        // selection instead of opening them.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Picker.tap(grid, 1);
        assertEquals("2 items selected", options.getToolbar().getTitle().toString());
        menu.performIdentifierAction(R.id.edit_share, 0);
        // The share intent is wrapped in the started intent's EXTRA_INTENT extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("com.example.share", send.getPackage());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Tapping the newer item again deselects it, so only older is left for the delete.
        Picker.tap(grid, 0);
        menu.performIdentifierAction(R.id.delete_images, 0);
        AppHost.settle();
        assertFalse(older.exists());
        assertEquals(1, grid.getAdapter().getItemCount());

        // The delete ended selection mode, so this tap opens b.png, which is 30 wide.
        Picker.tap(grid, 0);
        assertEquals(30, Picker.background(activity));
    }
}
