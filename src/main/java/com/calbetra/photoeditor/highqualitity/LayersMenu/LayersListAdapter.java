/*
 * Shows each canvas layer as a thumbnail row and keeps the adapter in step with the canvas, which
 * it reads for the row count and for every bind. Clicks and long clicks select a row through
 * changeSelected and report it to OnLayerListItemClickListener. The click passes the window y of
 * the row's centre point, which the popup menu's changePosition accepts. Drags from
 * LayersItemTouchCallback arrive through onItemMove and move the canvas layer. The holder enlarges
 * the row when a drag starts, and at drag end restores it, clears the selection and calls
 * onLayerSwapped.
 */
package com.calbetra.photoeditor.highqualitity.LayersMenu;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;

public class LayersListAdapter extends
        RecyclerView.Adapter<LayersListAdapter.DrawerListAdapterHolder> implements LayersItemTouchCallback.ItemTouchAdapter {
    private OnLayerListItemClickListener listItemClickListener;
    /**
     * Holds a list position rather than a layer id; -1 at start and -2 after deselectAll, neither
     * of which matches a real position.
     */
    private int selectedItemId = -1;

    public LayersListAdapter(OnLayerListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public void changeSelected(int itemId) {
        deselectAll();
        selectedItemId = itemId;
        // Rebinds every row so that each selector's visibility follows the new value.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedItemId = -2;
    }

    @Override
    public int getItemCount() {
        return QuasatroApplication.get().getCanvas().layersCount();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    @Override
    public void onBindViewHolder(DrawerListAdapterHolder holder, final int position) {
        if (position >= 0) {
            ImageLayer layer = QuasatroApplication.get().getCanvas().layerAtIndex(position);
            // The thumbnail is sized to the list item width dimension.
            Bitmap thumbnail = layer.exportThumbnail(QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_list_item_width));
            //set FIT_CENTER for imageView for cutout images and text
            holder.imageView.setScaleType(layer.isCutout() || layer.getType() == LayerType.text ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            // Only the row whose position equals selectedItemId shows its selector.
            holder.selector.setVisibility(position == selectedItemId ? View.VISIBLE : View.INVISIBLE);
            holder.imageView.setImageBitmap(thumbnail);
            // The listeners capture this bind-time position. Rows moved with notifyItemMoved are
            // not rebound here, so they keep their old position until the next
            // notifyDataSetChanged.
            holder.bind(position, listItemClickListener);
        }
    }

    @Override
    public DrawerListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layers_menu, parent, false);
        return new DrawerListAdapterHolder(v);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The selection follows the dragged layer to its new index.
        selectedItemId = toPosition;
        notifyItemMoved(fromPosition, toPosition);
        QuasatroApplication.get().getCanvas().moveLayer(fromPosition, toPosition);
        return true;
    }

    public interface OnLayerListItemClickListener {
        void onLayerListItemClicked(int itemIndex, int positionOfMenu);

        void onLayerListItemLongClicked(int itemIndex, View view);

        void onLayerSwapped();
    }

    public class DrawerListAdapterHolder extends RecyclerView.ViewHolder implements LayersItemTouchCallback.ItemTouchViewHolder {
        ImageView imageView;
        View selector;

        public DrawerListAdapterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.layer_list_item_image);
            selector = itemView.findViewById(R.id.fg_layer_menu_selector);
        }

        /**
         * Each bind replaces both listeners, so a recycled view only reports its latest position.
         */
        public void bind(final int position, final OnLayerListItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View centralView = itemView.findViewById(R.id.fg_center_point);
                    int[] location = new int[2];
                    // Window coordinates of the centre marker; the y value becomes positionOfMenu.
                    centralView.getLocationInWindow(location);
                    listener.onLayerListItemClicked(position, location[1]);
                    changeSelected(position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    changeSelected(position);
                    listener.onLayerListItemLongClicked(position, itemView);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }

        @Override
        public void onItemBeingMoved() {
            // The ratio of drawer width to item width is the enlargement factor; widths of 60 and
            // 90 pixels would give a scale of 1.5.
            float scale = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_list_item_width);
            float increasedScale = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_drawer_width);
            itemView.setScaleY(increasedScale / scale);
            itemView.setScaleX(increasedScale / scale);
        }

        @Override
        public void onItemClear() {
            itemView.setScaleY(1.0f);
            itemView.setScaleX(1.0f);
            // Runs at the end of every drag, even one with no move, so the selection is cleared
            // and the listener notified each time.
            deselectAll();
            listItemClickListener.onLayerSwapped();
        }
    }
}
