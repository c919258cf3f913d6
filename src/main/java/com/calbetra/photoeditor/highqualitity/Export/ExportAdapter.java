package com.calbetra.photoeditor.highqualitity.Export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

/**
 * Grid of export targets. Each cell shows an icon and a label and reports taps to
 * ShareAppSelectedListener.
 */
public class ExportAdapter extends RecyclerView.Adapter<ExportAdapter.IconViewHolder> {

    private ShareAppSelectedListener listener;
    private List<IconItem> iconItems;

    public ExportAdapter(List<IconItem> iconItems, ShareAppSelectedListener listener) {
        this.iconItems = iconItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return iconItems.size();
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        IconItem item = iconItems.get(position);
        holder.icon.setImageBitmap(item.getImage());
        holder.name.setText(item.getIconName());
        // Binding on every call replaces the click listener, so a recycled holder reports the item
        // now at this position.
        holder.bind(iconItems.get(position), listener);
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_export_fragment,
                                parent, false);

        return new IconViewHolder(v);
    }

    /**
     * Class that holds the data regarding item which will be displayed in fragment.
     * */
    public static class IconItem {

        private Bitmap image;
        private String name;

        /**
         * imageId is a drawable resource id, decoded here on construction. Each item therefore
         * keeps its decoded Bitmap for its whole lifetime.
         */
        public IconItem(int imageId, String name) {
            image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), imageId);
            this.name = name;
        }

        public String getIconName() {
            return name;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }
    }

    /**
     * Inner class that holds the views displayed for each item.
     * */
    public class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.export_image_id);
            name = (TextView) itemView.findViewById(R.id.export_name_id);
        }

        public void bind(final IconItem item, final ShareAppSelectedListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole item is passed back, and the fragment then uses its display name
                    // to choose the action.
                    listener.onShareAppSelected(item);
                }
            });
        }
    }

    /**
     * Interface used for routing between ExportFragment and ExportAdapter for
     * route cases which defines which application is selected to share image.
     * */
    public interface ShareAppSelectedListener {
        void onShareAppSelected(IconItem iconItem);
    }
}
