/*
 * Layer tests that run with a recorded premium purchase and drive the layers drawer, its popup
 * menu, the layer editor dialog and the bottom toolbar's clone and flip items. They use the
 * EditorTest helpers. Each test builds layers with addLayer, acts through the list or the canvas
 * overlay, then checks layer order, sizes, bounds and the single undo step each action adds. In
 * the drawer list, adapter position 0 holds layer index 0, the lowest layer. The drag and delete
 * tests rely on that mapping.
 */
package com.calbetra.photoeditor.highqualitity.General;

import static com.calbetra.photoeditor.highqualitity.General.EditorTest.addLayer;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.assertRect;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.canvas;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.click;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.cut;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.pickCut;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.run;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.tap;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.toast;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.tool;
import static com.calbetra.photoeditor.highqualitity.General.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.Export.ExportFragment;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.quasatro.canvas.ImageLayer;

/**
 * The layers (JOBS.md J20-J27): the drawer, its list and popup, the layer editor, clone and flips.
 * Most need a second image layer, which is premium: these run for a paid user.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    /**
     * Before each test, clears any purchase and records a one-time buy of BecomePro.SKU_ONE_TIME
     * through the billing client's test hooks, so adding a second image layer is allowed.
     */
    @Before
    public void pay() throws Exception {
        BillingClient.clearPurchasesForTest();
        // The purchase JSON carries only the product id, and its signature is empty.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"" + BecomePro.SKU_ONE_TIME + "\"}", ""));
    }

    @After
    public void unpay() {
        // Clears the purchase so it does not carry into tests that expect a free user.
        BillingClient.clearPurchasesForTest();
    }

    private static ImageLayer layer(int index) {
        return canvas().layerAtIndex(index);
    }

    private static RecyclerView list(MainActivity activity) {
        // Waits so the list can rebind after the last change before its rows are read.
        run(100);
        return activity.findViewById(R.id.layers_drawer_list);
    }

    /** Presses the list row, holds it still until the drag starts, drags it by dy and drops it. */
    private static void drag(MainActivity activity, int position, float dy) {
        RecyclerView list = list(activity);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row centre in the list's own coordinates, because the touches are dispatched to the list
        // itself.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // 40 still moves hold the finger for 640 ms, long enough for the list to begin a
        // long-press drag.
        for (int i = 0; i < 40; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        // The move is split into 8 steps of dy/8, so the drag passes smoothly over the
        // neighbouring row.
        for (int i = 1; i <= 8; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + dy * i / 8);
            // The device draws a frame, which is where the list's drag decoration follows the finger.
            View root = activity.getWindow().getDecorView();
            // Draws the window into a throwaway bitmap of the same size, so the drag decoration is
            // positioned as it would be on a frame.
            root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        touch(list, MotionEvent.ACTION_UP, x, y + dy);
        // Lets the drop animation and the resulting layer change settle.
        run(1000);
    }

    /** Taps the closed drawer's edge at the window's right; the add button is then on screen. */
    private static void openDrawer(MainActivity activity) {
        View root = activity.getWindow().getDecorView(), fab = activity.findViewById(R.id.layers_drawer_fab);
        // Taps 4 px inside the window's right edge at mid-height, where the closed drawer's edge
        // lies.
        tap(root, root.getWidth() - 4, root.getHeight() / 2f);
        run(1000);
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        // The add button's right edge is inside the window, so it can now be tapped.
        assertTrue(at[0] + fab.getWidth() <= root.getWidth());
    }

    @Test
    public void addsImageLayersAndChangesTheBackgroundThroughThePicker() throws Exception {
        MainActivity activity = EditorTest.start();
        addLayer(activity, 20, 30);
        addLayer(activity, 30, 10);
        assertEquals(2, canvas().layersCount());
        // One list row per foreground layer; the background has its own control and is not a row.
        assertEquals(2, list(activity).getChildCount());
        assertEquals(20, layer(0).image().width());
        assertEquals(30, layer(1).image().width());

        // From the background's popup, then from the add dialog's other row; the layers stay put.
        RectF placed = layer(1).boundingRect();
        cut(50, 50);
        activity.findViewById(R.id.layers_drawer_background).performClick();
        // The background's popup hides delete, because the background cannot be removed.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_item_delete).getVisibility());
        click(activity.findViewById(R.id.menu_item_change));
        pickCut(activity);
        assertEquals(50, canvas().layer().image().width());
        cut(40, 80);
        // The drawer is still open from the earlier addLayer calls, so the add button is clicked
        // directly.
        activity.findViewById(R.id.layers_drawer_fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_layer_change_btn).performClick();
        pickCut(activity);
        assertEquals(40, canvas().layer().image().width());
        assertEquals(2, canvas().layersCount());
        assertRect(placed, layer(1).boundingRect());

        // Changing the background is a single undo step: the 50-wide background returns, and the
        // layer stays in place.
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(50, canvas().layer().image().width());
        assertRect(placed, layer(1).boundingRect());
    }

    @Test
    public void deletesALayerByLongPressAndFromItsPopup() throws Exception {
        MainActivity activity = EditorTest.start();
        addLayer(activity, 20, 30);
        addLayer(activity, 30, 10);
        View overlay = activity.findViewById(R.id.canvas_overlay);

        // Both lie centred at (160, 235), the wide one on top.
        touch(overlay, MotionEvent.ACTION_DOWN, 160, 235);
        // Holding for 600 ms turns the press into a long press, which shows the remove button on
        // the overlay.
        run(600);
        touch(overlay, MotionEvent.ACTION_UP, 160, 235);
        // The press hits the top layer, the 30-wide one, so the 20-wide layer is what remains.
        click(overlay.findViewById(R.id.layer_remove_button));
        assertEquals(1, canvas().layersCount());
        assertEquals(20, layer(0).image().width());
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(2, canvas().layersCount());

        // Position 0 is layer 0, the 20-wide one, so deleting it leaves the 30-wide layer.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(activity.findViewById(R.id.menu_item_delete));
        assertEquals(1, canvas().layersCount());
        assertEquals(30, layer(0).image().width());
        assertEquals(1, list(activity).getChildCount());
    }

    @Test
    public void dragsALayerPastItsNeighbourToReorderAndOntoItToMerge() throws Exception {
        MainActivity activity = EditorTest.start();
        addLayer(activity, 20, 30);
        addLayer(activity, 30, 10);
        // After the merge, the single layer is expected to cover the union of both layers' bounds.
        RectF both = layer(0).boundingRect();
        both.union(layer(1).boundingRect());
        // The top layer is listed first, so the lower one is dragged up.
        float row = list(activity).getChildAt(0).getHeight();

        // Dragging 1.4 rows carries the row past its neighbour, so the two layers swap order.
        drag(activity, 0, -1.4f * row);
        assertEquals(30, layer(0).image().width());
        assertEquals(20, layer(1).image().width());

        // Position 0 now holds the 30-wide layer. Dragging it 0.9 rows drops it onto its
        // neighbour, which merges the two into one layer.
        drag(activity, 0, -0.9f * row);
        assertEquals(1, canvas().layersCount());
        assertRect(both, layer(0).boundingRect());
        assertEquals(1, list(activity).getChildCount());
        // The merge is a single undo step that restores both layers and both list rows.
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(2, canvas().layersCount());
        assertEquals(2, list(activity).getChildCount());
    }

    @Test
    public void theLayerEditorAppliesAsOneUndoStepOrCancels() throws Exception {
        MainActivity activity = EditorTest.start();
        addLayer(activity, 20, 30);
        addLayer(activity, 30, 10);
        // Both rectangles are kept so the checks below can prove the edits were undone or
        // cancelled.
        RectF placed = layer(0).boundingRect(), background = canvas().layer().boundingRect();

        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(activity.findViewById(R.id.menu_item_edit));
        run(100);
        // Rotate, then flip horizontally, then apply, each as a click in the same layer editor
        // dialog.
        for (int id : new int[]{R.id.layer_edit_rotate, R.id.layer_edit_flip_h, R.id.layer_edit_apply}) {
            click(ShadowDialog.getLatestDialog().findViewById(id));
        }
        run(100);
        RectF edited = layer(0).boundingRect();
        // A quarter turn swaps the layer's width and height; the flip does not change its bounds.
        assertEquals(placed.height(), edited.width(), 0.5f);
        assertEquals(placed.width(), edited.height(), 0.5f);
        // The edited lower layer stays the selected one.
        assertEquals(0, canvas().activeIndex());

        // Undo reverts the whole edit, rotation and flip together, as one step.
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(2, canvas().layersCount());
        assertRect(placed, layer(0).boundingRect());

        // The background turned, then cancelled.
        activity.findViewById(R.id.layers_drawer_background).performClick();
        click(activity.findViewById(R.id.menu_item_edit));
        run(100);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layer_edit_rotate));
        // Cancelling drops the background's rotation, and the foreground layer is untouched as
        // well.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layer_edit_cancel));
        run(100);
        assertRect(background, canvas().layer().boundingRect());
        assertRect(placed, layer(0).boundingRect());
    }

    @Test
    public void clonesAndFlipsTheActiveLayer() throws Exception {
        MainActivity activity = EditorTest.start();
        addLayer(activity, 20, 30);
        RectF placed = layer(0).boundingRect();

        // Toolbar item 10 clones the active layer. Each clone sits 20 px to the right of the
        // previous one, so clone i is placed at 20*i.
        tool(activity, 10);
        tool(activity, 10);
        assertEquals(3, canvas().layersCount());
        for (int i = 1; i < 3; i++) {
            RectF clone = new RectF(placed);
            clone.offset(20 * i, 0);
            assertRect(clone, layer(i).boundingRect());
        }
        // One undo removes only the latest clone.
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(2, canvas().layersCount());

        // The corner at the layer's top left shows the image's other corners as it flips.
        RectF at = layer(1).boundingRect();
        // A point 1 px inside the top left corner, so pointLocation shows which image corner
        // currently sits there.
        PointF corner = new PointF(at.left + 1, at.top + 1);
        // Item 13 flips horizontally, so the 20x30 image's top right corner, (20, 0), moves to
        // that spot.
        tool(activity, 13);
        assertEquals(20, layer(1).pointLocation(corner).x, 1);
        assertEquals(0, layer(1).pointLocation(corner).y, 1);

        // Item 14 flips vertically as well, so the bottom edge, y = 30, now sits at the top.
        tool(activity, 14);
        assertEquals(30, layer(1).pointLocation(corner).y, 1);
        // Undo reverts only the vertical flip; the horizontal flip stays.
        click(activity.findViewById(R.id.btn_history_undo));
        assertEquals(0, layer(1).pointLocation(corner).y, 1);

        // With the background selected, flipping asks for a layer and changes nothing.
        tap(activity.findViewById(R.id.canvas_overlay), 40, 150);
        RectF background = canvas().layer().boundingRect();
        tool(activity, 13);
        assertEquals(activity.getString(R.string.select_foreground_layer), toast());
        assertRect(background, canvas().layer().boundingRect());
        assertEquals(20, layer(1).pointLocation(corner).x, 1);

        // The toolbar and the share sheet close the drawer to its edge, where a touch brings it
        // back with its add button.
        openDrawer(activity);
        // The drawer still has to be open before addLayer, because addLayer taps its add button by
        // position.
        addLayer(activity, 10, 10);
        assertEquals(3, canvas().layersCount());
        ((Toolbar) activity.findViewById(R.id.editor_toolbar)).getMenu().performIdentifierAction(R.id.edit_share, 0);
        run(700);
        // Finds the export fragment and cancels its dialog to dismiss the share sheet.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ExportFragment) {
                ((ExportFragment) f).getDialog().cancel();
            }
        }
        run(700);
        // Reopening from the edge after the share sheet also brings back the add button.
        openDrawer(activity);
        addLayer(activity, 10, 10);
        assertEquals(4, canvas().layersCount());
    }
}
