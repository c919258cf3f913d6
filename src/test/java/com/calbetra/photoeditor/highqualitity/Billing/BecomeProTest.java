/*
 * Checks the editor's paid gates against recorded store purchases and a local API server. Each
 * test starts with no purchases, opens the app through AppHost and drives it by taps. Layer counts
 * on the shared canvas show whether a gated action ran. Without a purchase every gate shows
 * BecomePro and changes nothing; a one-time purchase known at start opens all gates; a
 * subscription bought in the app reports itself to the server and then opens them too.
 */
package com.calbetra.photoeditor.highqualitity.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Tools.CutCorrectFragment;
import com.calbetra.photoeditor.highqualitity.Tools.CutSelectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AppServer;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BecomeProTest {

    /**
     * A plain launch intent; editor() copies it and adds a photo to view.
     */
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    /**
     * Set only by the subscription test.
     */
    private LocalServer local;

    /** Recorded purchases outlive a test, so each test starts and leaves the store unpaid. */
    @Before
    @After
    public void unpaid() {
        // The server is stopped in the same before-and-after method, so it never outlives the test
        // that started it.
        BillingClient.clearPurchasesForTest();
        if (local != null)
            local.stop();
    }

    @Test
    public void unpaidUserMeetsBecomeProAtEachGate() throws Exception {
        MainActivity activity = editor();
        addForeground(activity);
        // The first foreground layer is free, so the count is 1 after it.
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());

        // The second foreground request is gated, so BecomePro opens instead of the picker.
        askForForeground(activity);
        assertTrue(AppHost.top(activity) instanceof BecomePro);
        // Both offers start a purchase that the store never completes.
        click(activity, R.id.become_pro_one_time);
        click(activity, R.id.become_pro_subscribe);
        assertTrue(AppHost.top(activity) instanceof BecomePro);
        click(activity, R.id.become_pro_close);
        // Closing returns to the editor without adding a layer.
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());

        // Position 10 is the toolbar tool that adds a layer when allowed; the paid test counts it
        // as the third layer.
        tapTool(activity, 10);
        assertTrue(AppHost.top(activity) instanceof BecomePro);
        click(activity, R.id.become_pro_close);
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());

        // Cut's Apply is gated as well, and closing BecomePro returns to the correct step rather
        // than the editor.
        cutCorrect(activity);
        menu(activity, R.id.tool_apply);
        assertTrue(AppHost.top(activity) instanceof BecomePro);
        click(activity, R.id.become_pro_close);
        assertTrue(AppHost.top(activity) instanceof CutCorrectFragment);
    }

    @Test
    public void oneTimePurchaseKnownAtStartOpensEveryGate() throws Exception {
        // The purchase is recorded before the activity starts, so the app meets it while starting.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, purchase(BecomePro.SKU_ONE_TIME));
        MainActivity activity = editor();
        // A paid user is not offered the premium drawer entry.
        assertFalse(premiumItem(activity).isVisible());
        addForeground(activity);
        addForeground(activity);
        tapTool(activity, 10);
        // Two foregrounds plus the tool at position 10 make 3 layers, so each one passed its gate.
        assertEquals(3, QuasatroApplication.get().getCanvas().layersCount());

        cutCorrect(activity);
        menu(activity, R.id.tool_apply);
        // With the gate open, Apply finishes the cut and returns to the editor.
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
    }

    @Test
    public void subscriptionBoughtFromTheDrawerShowsProAndOpensTheGates() throws Exception {
        AppServer server = new AppServer();
        server.account("ann@mail.example", "annpass1", "Ann");
        List<String> requests = new CopyOnWriteArrayList<>();
        local = new LocalServer();
        // Every request under /api/ is logged by path and then answered by the fake server.
        local.handle("/api/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            server.handle(exchange);
        });
        // Points the app's API client at the local server before it logs in.
        System.setProperty("api.base.url", local.url("/api/"));
        QuasatroApplication.get().getApiClient().localLogin("ann@mail.example", "annpass1", (success, message) -> { });
        // The login answer comes back on another thread, so this waits until the profile is set.
        AppHost.settle(() -> QuasatroApplication.get().getUserProfile() != null);
        // Started without a photo, so the picker is the root screen.
        MainActivity activity = AppHost.start(main).get();
        View badge = activity.findViewById(R.id.nav_pro_image);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_profile_info_layout).getVisibility());
        // The user is logged in but has not paid: the profile is shown, the pro badge is hidden
        // and the premium entry is offered.
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(premiumItem(activity).isVisible());

        ((DrawerLayout) activity.findViewById(R.id.drawer_main)).openDrawer(GravityCompat.START);
        AppHost.frame(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view_albums)).getMenu().performIdentifierAction(R.id.nav_go_premium, 0);
        AppHost.frame(activity);
        // The subscribe offer starts a purchase, and BecomePro stays on top until the store
        // completes it.
        click(activity, R.id.become_pro_subscribe);
        assertTrue(AppHost.top(activity) instanceof BecomePro);
        // The store completes the purchase.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, purchase(BecomePro.SKU_SUBSCRIPTION));
        AppHost.frame(activity);
        // The app tells the server of the subscription; this waits until that request arrives.
        AppHost.settle(() -> requests.contains("/api/subscribe"));
        assertTrue(requests.contains("/api/subscribe"));
        // Once paid, the app leaves BecomePro for the picker root, hides the premium entry and
        // shows the badge.
        assertTrue(AppHost.top(activity) instanceof ImagePickerFragment);
        assertFalse(premiumItem(activity).isVisible());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A photo picked here makes the background; the two foregrounds after it both pass the
        // gate.
        pick(activity);
        addForeground(activity);
        addForeground(activity);
        assertEquals(2, QuasatroApplication.get().getCanvas().layersCount());
    }

    private static Purchase purchase(String sku) throws Exception {
        // Builds a store purchase from JSON holding the product id and a token made from the sku;
        // the signature is a fixed string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    private static MenuItem premiumItem(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view_albums)).getMenu().findItem(R.id.nav_go_premium);
    }

    /** The editor on a photo sent from another app. */
    private MainActivity editor() throws Exception {
        MainActivity activity = AppHost.start(new Intent(main).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png")).get();
        assertTrue(AppHost.top(activity) instanceof HomeFragment);
        return activity;
    }

    /** The layers drawer's add button, then the dialog's image row. */
    private static void askForForeground(MainActivity activity) {
        click(activity, R.id.layers_drawer_fab);
        // Takes the newest dialog; its image row opens the picker, or BecomePro when the action is
        // gated.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_layer_image_btn).performClick();
        AppHost.frame(activity);
    }

    private static void addForeground(MainActivity activity) throws Exception {
        askForForeground(activity);
        pick(activity);
    }

    /** A photo chosen in the picker on top. */
    private static void pick(MainActivity activity) throws Exception {
        ((ImagePickerFragment) AppHost.top(activity)).onUriResult(Uri.fromFile(AppHost.photo(30, 20)).toString(), "photos");
        // Waits until the picker's result has made the editor the top screen again.
        AppHost.settle(() -> AppHost.top(activity) instanceof HomeFragment);
    }

    private static void click(MainActivity activity, int id) {
        // Looks the id up in the top screen's own view, so the view must belong to the screen on
        // top.
        AppHost.top(activity).getView().findViewById(id).performClick();
        AppHost.settle();
    }

    /** An item of the editor's bottom toolbar. */
    private static void tapTool(MainActivity activity, int position) {
        RecyclerView toolbar = AppHost.top(activity).getView().findViewById(R.id.quasatro_toolbar);
        // Scrolling first lays out the holder; findViewHolderForAdapterPosition returns null for
        // items that are not laid out.
        toolbar.scrollToPosition(position);
        AppHost.settle();
        toolbar.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle();
    }

    private static void menu(MainActivity activity, int id) {
        Toolbar toolbar = AppHost.top(activity).getView().findViewById(R.id.editor_toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        AppHost.settle();
    }

    /** Cut, an outline around the middle of the layer, Next. */
    private static void cutCorrect(MainActivity activity) {
        tapTool(activity, 0);
        assertTrue(AppHost.top(activity) instanceof CutSelectFragment);
        View overlay = AppHost.top(activity).getView().findViewById(R.id.canvas_overlay);
        // A square of side 2r around the overlay's centre, with r an eighth of the width: for a
        // 400 px wide overlay r is 50 and the side is 100.
        float cx = overlay.getWidth() / 2f, cy = overlay.getHeight() / 2f, r = overlay.getWidth() / 8f;
        float[][] points = {{cx - r, cy - r}, {cx + r, cy - r}, {cx + r, cy + r}, {cx - r, cy + r}, {cx - r, cy - r}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point presses and the rest move 20 ms apart, returning to the start to
            // close the outline before the release at 100 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx - r, cy - r, 0));
        AppHost.settle();
        // Next hands the outline to the correct step.
        menu(activity, R.id.tool_next);
        assertTrue(AppHost.top(activity) instanceof CutCorrectFragment);
    }
}
