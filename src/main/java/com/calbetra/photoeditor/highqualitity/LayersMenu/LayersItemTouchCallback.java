/*
 * Lets the user drag rows of the layers list to reorder them, and merge one layer into its
 * neighbour by holding it about one row-height away. onChildDraw runs on every drag frame: it
 * stores the dragged holder, dims the row and enlarges a neighbour while the offset is in combine
 * range, or undoes both otherwise. When the drop animation is sized, getAnimationDuration reads
 * the stored holder and the drop offset and may ask the drawer listener to combine layers. Moves
 * are passed to the ItemTouchAdapter, and the holder's ItemTouchViewHolder hooks mark the start
 * and end of a drag.
 */
package com.calbetra.photoeditor.highqualitity.LayersMenu;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

public class LayersItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Opacity restored in clearView and when the drag leaves combine range.
     */
    private final float ALPHA_FULL = 1.0f;
    /**
     * Opacity of the dragged row while it is in combine range.
     */
    private final float ALPHA_SEMI = 0.5f;
    /**
     * Scale given to the neighbour row that would receive the combine.
     */
    private final float ZOOM_VALUE = 1.2f;
    /**
     * Divisor of the row height that sets the combine tolerance in isComboPosition.
     */
    private final float COMBO_MAX_DEVIATION = 5.0f;
    private final ItemTouchAdapter adapter;
    /**
     * Set through setDrawerListener; combineLayers calls it without a null check, so it must be
     * set before a combine can happen.
     */
    private LayersDrawer.LayersDrawerListener drawerListener;
    /**
     * Last holder passed to onChildDraw, read later by getAnimationDuration.
     */
    private RecyclerView.ViewHolder viewHolder;

    public LayersItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    private void combineLayers(int fromPosition, int toPosition) {
        // Both indices must lie in [0, layersCount); for example, a combine from the top row
        // toward index -1 is dropped.
        if (fromPosition >= 0 && toPosition >= 0 &&
                fromPosition < QuasatroApplication.get().getCanvas().layersCount() &&
                toPosition < QuasatroApplication.get().getCanvas().layersCount()) {
            drawerListener.onLayersCombined(fromPosition, toPosition);
        }
    }

    private boolean isComboPosition(float dY, float viewHeight) {
        // True when the vertical offset is within a fifth of the row height of one full row. With
        // a height of 100 the tolerance is 20: dY = -90 gives |100 - 90| = 10, which is in range,
        // and dY = -70 gives 30, which is not.
        return Math.abs(viewHeight - Math.abs(dY)) < viewHeight / COMBO_MAX_DEVIATION;
    }

    /**
     * Resets the scale of both possible neighbours, because the enlarged one may be on either
     * side. With one layer there is no neighbour, so nothing is done.
     */
    private void scaleBackView(RecyclerView recyclerView, int position) {
        int layersCount = QuasatroApplication.get().getCanvas().layersCount();
        if (layersCount != 1) {
            View upperView = null, bottomView = null;
            if (position + 1 == layersCount) {
                //last item
                upperView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
            } else if (position == 0) {
                //first item
                bottomView = recyclerView.getLayoutManager().findViewByPosition(1);
            } else {
                upperView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
                bottomView = recyclerView.getLayoutManager().findViewByPosition(position + 1);
            }
            // findViewByPosition returns null for rows not laid out, such as rows scrolled off
            // screen.
            if (upperView != null) {
                scaleBackView(upperView);
            }
            if (bottomView != null) {
                scaleBackView(bottomView);
            }
        }
    }

    private void scaleBackView(View view) {
        view.setScaleY(1.0f);
        view.setScaleX(1.0f);
    }

    private void scaleView(boolean isSwipingUp, int position, RecyclerView recyclerView) {
        View upperView = null, bottomView = null, scaledView = null;
        // The view at position 0 has no row above it and the last position has no row below, so
        // neither edge gets scaled.
        if (isSwipingUp && position != 0) {
            //scale upper view
            upperView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
            scaledView = upperView;
        } else if (!isSwipingUp && position != QuasatroApplication.get().getCanvas().layersCount() - 1) {
            //scale bottom view
            bottomView = recyclerView.getLayoutManager().findViewByPosition(position + 1);
            scaledView = bottomView;
        }
        if (scaledView != null) {
            scaledView.setScaleY(ZOOM_VALUE);
            scaledView.setScaleX(ZOOM_VALUE);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The drag may end while onChildDraw has left the row at ALPHA_SEMI.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // ItemTouchHelper asks for this duration when a released item animates back, so the
        // remaining offset here tells whether the drop landed in combine range. A negative offset
        // combines with the row above, a positive one with the row below.
        if (this.viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            if (isComboPosition(animateDy, viewHolder.itemView.getHeight())) {
                combineLayers(position, animateDy < 0.0f ? position - 1 : position + 1);
            }
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe directions are declared, but isItemViewSwipeEnabled returns false and onChildDraw
        // ignores the swipe state.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Kept so getAnimationDuration can find the dragged row.
        this.viewHolder = viewHolder;
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            int position = viewHolder.getAdapterPosition();
            //When the dragged item comes close to the neighbouring item, the neighbour is scaled up for combining.
            if (isComboPosition(dY, viewHolder.itemView.getHeight()) && isCurrentlyActive) {
                viewHolder.itemView.setAlpha(ALPHA_SEMI);
                // Passes true for a positive dY, which makes scaleView enlarge the row at position
                // - 1.
                scaleView(dY > 0.0f, position, recyclerView);
            } else {
                //here we scale back view
                viewHolder.itemView.setAlpha(ALPHA_FULL);
                scaleBackView(recyclerView, position);
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only rows of the same view type can trade places.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On the idle state the holder can be null, so only active states call onItemBeingMoved.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemBeingMoved();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public interface ItemTouchAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public interface ItemTouchViewHolder {
        void onItemBeingMoved();

        void onItemClear();
    }
}
