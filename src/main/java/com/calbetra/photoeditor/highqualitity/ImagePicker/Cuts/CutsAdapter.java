/*
 * Shows cut-out images in a grid of square cells and keeps a selected flag on each item. While
 * nothing is selected, a tap passes the image URI to the listener's onItemClick. A long press
 * selects one item, and after that each tap toggles selection and sends the full list of selected
 * URIs to onItemSelect. The owner fills the list through putImages, clears every flag with
 * cancelSelectedMode and removes the selected files with deleteSelectedImages. Selection lives
 * only in the CutsItem objects, so replacing the list drops it.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Cuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.io.File;
import java.util.ArrayList;

import us.quasatro.utils.L;

public class CutsAdapter extends RecyclerView.Adapter<CutsAdapter.RecyclerViewHolder> {
    /**
     * Must be set through setOnItemClickListener before any cell is tapped, because the click
     * handlers call it without a null check.
     */
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Backing list in display order; each item carries its own selected flag.
     */
    private ArrayList<CutsItem> images = new ArrayList<>();

    public CutsAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * Collects URIs in list order; for example, with items 0 and 2 selected it returns those two
     * URIs, and it returns an empty list when nothing is selected.
     */
    private ArrayList<String> getSelectedUris() {
        ArrayList<String> selectedUris = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected()) {
                selectedUris.add(images.get(i).getImageURI());
            }
        }
        return selectedUris;
    }

    /**
     * Selection mode is not stored anywhere: it is true while at least one item is flagged, so
     * deselecting the last item ends the mode.
     */
    private boolean isSelectedMode() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void cancelSelectedMode() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Tries to delete the file of each selected item, then removes the item from the list whether
     * or not the file existed or the delete succeeded; only the log line differs. The number
     * removed is sent to statistics.
     */
    public void deleteSelectedImages() {
        int deletedCount = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected()) {
                // strip the "file:" scheme prefix to get the path
                File fileToDelete = new File(images.get(i).getImageURI().substring(5, images.get(i).getImageURI().length()));
                if (fileToDelete.exists()) {
                    if (fileToDelete.delete()) {
                        L.i("CutsOut deleted: " +  images.get(i));
                    } else {
                        L.e("CutsOut to delete: " +  images.get(i));
                    }
                }
                images.remove(i);
                // Step back because the next item has shifted into index i; with items 2 and 3
                // selected, removing 2 moves the old 3 to index 2, and without this it would be
                // skipped.
                i--;
                deletedCount++;
            }
        }
        notifyDataSetChanged();
        StatisticsManager.addCutOutEvent("cut_out_delete", deletedCount);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Centre-crops into the square cell, shows grey while loading and the launcher icon on
        // error.
        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop())
                .placeholder(R.color.gray)
                .error(R.mipmap.ic_launcher);

        Glide
                .with(context)
                .load(images.get(position).getImageURI())
                .apply(requestOptions)
                .into(holder.image);

        holder.selectImage.setVisibility(!images.get(position).isSelected() ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode a tap opens the image instead of selecting it.
                if (!isSelectedMode()) {
                    itemClickListener.onItemClick(images.get(position).getImageURI());
                    return;
                }
                // The toggle updates both the model and the check overlay already bound to this
                // holder, so no rebind is needed.
                if (images.get(position).isSelected()) {
                    images.get(position).setSelected(false);
                    holder.selectImage.setVisibility(View.INVISIBLE);
                } else {
                    images.get(position).setSelected(true);
                    holder.selectImage.setVisibility(View.VISIBLE);
                }
                itemClickListener.onItemSelect(getSelectedUris());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only starts selection and does nothing once selection mode is on;
                // returning true consumes it so the click handler does not also run.
                if (!isSelectedMode()) {
                    images.get(position).setSelected(true);
                    holder.selectImage.setVisibility(View.VISIBLE);
                    itemClickListener.onItemSelect(getSelectedUris());
                }
                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_view_image, parent, false);
        final RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);

        // The cell side is the display width divided by the column count that the fragment also
        // gives its GridLayoutManager; 3 columns on a 1080-pixel display give 360 by 360 squares.
        // The overlay gets the same height so it covers the image.
        recyclerViewHolder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth() / context.getResources().getInteger(R.integer.i3);
        recyclerViewHolder.image.getLayoutParams().height = recyclerViewHolder.image.getLayoutParams().width;
        recyclerViewHolder.selectImage.getLayoutParams().height = recyclerViewHolder.image.getLayoutParams().width;
        return recyclerViewHolder;
    }

    /**
     * Builds fresh, unselected items from the loaded photos and swaps them in only when
     * ArrayList.equals reports a difference; any earlier selection is lost on replacement.
     */
    public void putImages(ArrayList<PhotosAdapter.PhotosItem> images) {
        ArrayList<CutsItem> imagesList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            imagesList.add(new CutsItem(images.get(i).getImageURI(), false));
        }
        if (!this.images.equals(imagesList)) {
            this.images = imagesList;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout selectImage;

        public RecyclerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.recycle_view_item_image);
            selectImage = view.findViewById(R.id.recycle_view_item_chosen_image);
        }
    }

    public class CutsItem {
        private String imageURI;
        private boolean selected;

        public CutsItem(String imageURI, boolean selected) {
            this.selected = selected;
            this.imageURI = imageURI;
        }

        public String getImageURI() {
            return imageURI;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setImageURI(String imageURI) {
            this.imageURI = imageURI;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * onItemSelect receives the complete current selection after each change, which may be empty;
     * onItemClick receives the single URI tapped outside selection mode.
     */
    public interface ItemClickListener {
        void onItemSelect(ArrayList<String> selectedUri);

        void onItemClick(String selectedUri);
    }
}
