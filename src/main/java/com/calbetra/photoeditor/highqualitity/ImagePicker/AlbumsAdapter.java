/*
 * Backs a picker list of albums kept in one list, which putAlbums replaces whole and clear
 * empties; both notify the view. Once Google Photos data loads, updateGooglePhotosAlbum patches
 * the cover and count of the rows that match by name. getView binds the name, the count and a
 * Glide-loaded cover. A tap on a row hides the parent list and passes the album to the listener,
 * which must be set before any row is tapped.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

/**
 * Album list of the photo picker: cover, name and image count. Tapping a row closes the list and
 * reports the album.
 */
public class AlbumsAdapter extends BaseAdapter {

    public interface AlbumNameListener {
        void onAlbumNameResult(AlbumItem albumItem);
    }

    private final Context context;
    /**
     * Owned by the adapter: putAlbums copies the given items in, so later changes to the caller's
     * list do not show.
     */
    private final ArrayList<AlbumItem> albums = new ArrayList<>();
    private AlbumNameListener albumNameListener;

    public AlbumsAdapter(Context context) {
        this.context = context;
    }

    public void setOnAlbumNameListener(AlbumNameListener albumNameListener) {
        this.albumNameListener = albumNameListener;
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    public void putAlbums(ArrayList<AlbumItem> items) {
        albums.clear();
        albums.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Gives the album of the same name the cover and count of the loaded Google Photos.
     */
    public void updateGooglePhotosAlbum(AlbumItem item) {
        // Every album with that name is updated. With no match nothing changes, but the list is
        // still redrawn.
        for (AlbumItem album : albums) {
            if (item.name.equals(album.name)) {
                album.imageUri = item.imageUri;
                album.imageCount = item.imageCount;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever putAlbums reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so every field and the click listener are set anew on each bind, and
        // the listener always reports this row's item.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        final AlbumItem item = albums.get(position);
        ((TextView) convertView.findViewById(R.id.album_name)).setText(item.name);
        // A negative count means not known yet and is left out.
        ((TextView) convertView.findViewById(R.id.album_count)).setText(item.imageCount < 0 ? "" : String.valueOf(item.imageCount));
        // Glide replaces any request still pending on a recycled image view, so a cover for a row
        // scrolled away does not land in this one.
        Glide.with(context).load(item.imageUri).apply(RequestOptions.centerCropTransform())
                .into((ImageView) convertView.findViewById(R.id.album_image));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view closes here; the listener only resets the arrow next to the name.
                parent.setVisibility(View.INVISIBLE);
                albumNameListener.onAlbumNameResult(item);
            }
        });
        return convertView;
    }

    /**
     * An album: name, cover uri, image count and the id its images are loaded by. Without an id
     * the name serves as the id.
     */
    public static class AlbumItem {
        /**
         * name is the key updateGooglePhotosAlbum matches on; imageUri and imageCount are the
         * fields it overwrites.
         */
        private final String name;
        private String imageUri;
        private int imageCount;
        private final String bucketID;

        public AlbumItem(String name, String imageUri, int imageCount) {
            // Passes name as the bucket id, so an album built this way has its images loaded by
            // its name.
            this(name, imageUri, imageCount, name);
        }

        public AlbumItem(String name, String imageUri, int imageCount, String bucketID) {
            this.name = name;
            this.imageUri = imageUri;
            this.imageCount = imageCount;
            this.bucketID = bucketID;
        }

        public String getName() {
            return name;
        }

        public String getImageUri() {
            return imageUri;
        }

        public int getImageCount() {
            return imageCount;
        }

        public void setImageCount(int imageCount) {
            this.imageCount = imageCount;
        }

        public String getBucketID() {
            return bucketID;
        }
    }
}
