/*
 * Shows photos in a RecyclerView grid of square cells. putPhotos replaces the whole list with the
 * given items after dropping those whose hash code repeats, then notifies the view.
 * onBindViewHolder loads each image with Glide and, on a tap, passes the item's thumbnail URI to
 * the listener set through setOnPhotosClickListener, which must be set before any cell is tapped.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.RecyclerViewHolder> {
    private Context context;
    private ArrayList<PhotosItem> images = new ArrayList<>();
    /**
     * Keyed by PhotosItem hash code; used only inside putPhotos to drop repeats while keeping
     * first-seen order.
     */
    private LinkedHashMap<Integer, PhotosItem> imagesMap = new LinkedHashMap<>();
    private PhotosClickListener clickListener;

    public PhotosAdapter(Context context) {
        this.context = context;
        // Stable ids are declared here; getItemId supplies the position as the id, e.g. the item
        // at position 5 has id 5.
        setHasStableIds(true);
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
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // The gray color shows while loading and the launcher icon if loading fails; CenterCrop
        // fills the square cell.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop()).placeholder(R.color.gray).error(R.mipmap.ic_launcher);
        Glide.with(context).load(images.get(position).getImageURI()).apply(requestOptions).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(images.get(position).getImageThumbURI());
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_recycle_view_image, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        // Cell width is the display width divided by an integer resource using integer division,
        // e.g. 1081 divided by 3 gives 360; the height then copies the width so cells are square.
        recyclerViewHolder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth() / context.getResources().getInteger(R.integer.i3);
        recyclerViewHolder.image.getLayoutParams().height = recyclerViewHolder.image.getLayoutParams().width;
        return recyclerViewHolder;
    }

    public void clear() {
        imagesMap.clear();
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the shown photos unchanged; any other list replaces them rather than
     * being appended, so each partial list from a loader redraws the grid.
     */
    public void putPhotos(String albumID, ArrayList<PhotosItem> photosList) {
        if (photosList != null) {
            imagesMap.clear();
            for (PhotosItem item : photosList) {
                // putIfAbsent keeps the first item for a repeated hash; on older API levels put
                // keeps the key's first position but stores the later item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    imagesMap.putIfAbsent(item.hashCode(), item);
                else
                    imagesMap.put(item.hashCode(), item);
            }
            this.images = new ArrayList<>(imagesMap.values());
            notifyDataSetChanged();
        }
    }

    public void setOnPhotosClickListener(PhotosClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface PhotosClickListener {
        void onItemClick(String imageUrl);
    }

    public static class PhotosItem {
        private String imageURI;
        private String imageThumbURI;
        private String imageName;

        public PhotosItem(String uri, String thumbURI, String name) {
            this.imageURI = uri;
            this.imageThumbURI = thumbURI;
            this.imageName = name;
        }

        public String getImageName() {
            return imageName;
        }

        public String getImageThumbURI() {
            return imageThumbURI;
        }

        public String getImageURI() {
            return imageURI;
        }

        /**
         * Two items are equal only when name, thumbnail URI and image URI all match; hashCode
         * mixes the same three fields, so equal items share a hash.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (obj == null || getClass() != obj.getClass()) return false;

            PhotosItem that = (PhotosItem) obj;
            return Objects.equals(imageName, that.imageName) && Objects.equals(imageThumbURI, that.imageThumbURI) && Objects.equals(imageURI, that.imageURI);
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageName, imageThumbURI, imageURI);
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder and reused for every bind.
            image = itemView.findViewById(R.id.recycle_view_item_image);
        }
    }
}
