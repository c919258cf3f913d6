/*
 * Wraps a reversed vertical RecyclerView of layers, a background row, a popup menu and an add
 * button. Every user action goes to one LayersDrawerListener, which setDrawerListener also hands
 * to the drag callback and the popup menu. open slides the view along x and switches whether the
 * drawer captures touches. updateLayersList refreshes the background thumbnail at once and the
 * selection mark after the current call returns. onActiveChanged is the one place that moves the
 * mark and closes the menu, so clicks, drags and outside changes all pass through it.
 */
package com.calbetra.photoeditor.highqualitity.LayersMenu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;

/**
 * Side drawer of the editor: the layers, top one first, then the background. A long press drags
 * a layer to reorder or drops it on a neighbour to merge. A tap selects a layer and opens the
 * popup menu beside it; the button below adds a layer.
 */
public class LayersDrawer extends RelativeLayout implements LayersListAdapter.OnLayerListItemClickListener {

    public interface LayersDrawerListener {
        void addNewLayer(boolean foreground, boolean transparent);

        /**
         * performed: canvas holds the edited layers and background, to take over as one step.
         */
        void onChangesComplete(boolean performed, Canvas canvas);

        void onLayerSelected(int position);

        void onLayersCombined(int source, int target);

        void onMenuEditItemClicked();

        void removeActiveLayer();

        void showLayerAddingDialog(boolean withDialog);

        void updateCanvas();

        /**
         * Shows a canvas being edited.
         */
        void updateEdits(Canvas canvas);
    }

    /**
     * Must be set through setDrawerListener before any click, drag or menu action, because the
     * handlers call it directly.
     */
    private LayersDrawerListener drawerListener;
    private LayersListAdapter adapter;
    private LayersItemTouchCallback touchCallback;
    private LayersPopupMenu popupMenu;
    private View layoutWrapper;
    private View background;
    private View fab;
    /**
     * Starts true, to match the non-clickable state set at the end of the constructor.
     */
    private boolean open = true;
    /**
     * Index of the marked row, -1 for the background; only onActiveChanged sets it.
     */
    private int menuPosition = -1;

    public LayersDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_layers_drawer_content, this);
        layoutWrapper = findViewById(R.id.layers_drawer_wrapper);
        popupMenu = findViewById(R.id.layers_drawer_menu);
        fab = findViewById(R.id.layers_drawer_fab);
        background = findViewById(R.id.layers_drawer_background);

        adapter = new LayersListAdapter(this);
        // Created here so that setDrawerListener can pass the listener on to it.
        touchCallback = new LayersItemTouchCallback(adapter);
        RecyclerView list = findViewById(R.id.layers_drawer_list);
        // reverseLayout stacks the rows from the bottom up.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        list.setAdapter(adapter);
        new ItemTouchHelper(touchCallback).attachToRecyclerView(list);

        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                // The window y of the background's centre point serves as the menu position, the
                // same argument a row click passes.
                background.findViewById(R.id.fg_center_point).getLocationInWindow(location);
                onLayerListItemClicked(-1, location[1]);
            }
        });
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerListener.showLayerAddingDialog(true);
            }
        });
        // The closed drawer's edge stays on screen: a touch on it brings the drawer back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open(true);
            }
        });
        // It starts shown open, where a tap is left to its buttons and rows.
        setClickable(false);
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Closed, the drawer takes the touches on its edge for itself, not its list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When open, normal dispatch decides, so rows and buttons still get their touches.
        return !open || super.onInterceptTouchEvent(event);
    }

    /**
     * Marks the active layer, -1 being the background.
     */
    public void onActiveChanged(int active) {
        menuPosition = active;
        adapter.changeSelected(active);
        // The background row has its own selector, shown only for -1; the adapter marks the list's
        // rows.
        background.findViewById(R.id.fg_layer_menu_selector).setVisibility(active == -1 ? VISIBLE : INVISIBLE);
        // Any open menu closes when the selection changes.
        showLayerMenu(false);
    }

    @Override
    public void onLayerListItemClicked(int itemIndex, int positionOfMenu) {
        // The listener learns of the selection first and the mark moves after. Mode and position
        // are set once onActiveChanged has closed the menu.
        drawerListener.onLayerSelected(itemIndex);
        onActiveChanged(itemIndex);
        popupMenu.changeMode(itemIndex == -1 ? LayersPopupMenu.MenuMode.MODE_BACKGROUND : LayersPopupMenu.MenuMode.MODE_FOREGROUND);
        popupMenu.changePosition(positionOfMenu);
    }

    @Override
    public void onLayerListItemLongClicked(int itemIndex, View view) {
        // A drag starts; the menu would hide the neighbours.
        showLayerMenu(false);
    }

    /**
     * A drop can end inside the list's layout (a merge lays the list out anew), so the list is
     * refreshed after it.
     */
    @Override
    public void onLayerSwapped() {
        post(new Runnable() {
            @Override
            public void run() {
                // updateCanvas follows the list refresh, so the canvas matches the new layer
                // order.
                updateLayersList();
                drawerListener.updateCanvas();
            }
        });
    }

    /**
     * Slides the drawer in or out at the right edge; opening lists the layers anew.
     */
    public void open(boolean open) {
        this.open = open;
        // Only the closed drawer takes a tap for itself; the open one leaves it to the canvas.
        setClickable(!open);
        slide();
        if (open) {
            // Opening re-reads the canvas, so changes made while the drawer was closed show.
            updateLayersList();
        } else {
            // Closing also closes the popup menu, so it does not stay out over the canvas.
            showLayerMenu(false);
        }
    }

    public void setDrawerListener(LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
        // The drag callback and the popup menu share this listener, so merges and menu actions
        // reach the same receiver.
        touchCallback.setDrawerListener(drawerListener);
        popupMenu.setDrawerListener(drawerListener);
    }

    /**
     * The add button shows while the editor itself is on screen; under a tool the closed drawer
     * leaves no edge either.
     */
    public void showFab(boolean show) {
        fab.setVisibility(show ? VISIBLE : GONE);
        slide();
    }

    private void slide() {
        // When closed, the drawer moves right by its width minus the edge, leaving only the edge
        // on screen: a width of 300 and an edge of 24 give translationX 276. With the add button
        // gone, the edge is 0 and the drawer leaves the screen fully.
        int edge = fab.getVisibility() == VISIBLE ? getResources().getDimensionPixelSize(R.dimen.layers_drawer_edge) : 0;
        animate().translationX(open ? 0 : getWidth() - edge);
    }

    public void showLayerMenu(boolean show) {
        // Visibility changes only when it differs from the current state, so repeated calls do
        // nothing.
        if (show != popupMenu.isOpen()) {
            popupMenu.changeVisibility(show);
        }
    }

    /**
     * Hides the list while the canvas is touched.
     */
    public void showLayoutWrapper(boolean show) {
        layoutWrapper.setVisibility(show ? VISIBLE : INVISIBLE);
        // Hiding the list also closes its popup menu.
        if (!show) {
            showLayerMenu(false);
        }
    }

    /**
     * The mark follows the canvas's active index once the caller is done: HomeFragment's
     * onChangesComplete still reads the menu position after this call.
     */
    public void updateLayersList() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        ImageLayer layer = canvas.layer();
        // Without a background layer the old thumbnail stays.
        if (layer != null) {
            ((ImageView) background.findViewById(R.id.layer_list_item_image)).setImageBitmap(
                    layer.exportThumbnail(getResources().getDimensionPixelSize(R.dimen.layers_list_item_width)));
        }
        post(new Runnable() {
            @Override
            public void run() {
                onActiveChanged(QuasatroApplication.get().getCanvas().activeIndex());
            }
        });
    }
}
