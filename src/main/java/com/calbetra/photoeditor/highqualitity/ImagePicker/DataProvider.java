/*
 * Each load reports through its listener. loadImages takes both an id and a name, and the name
 * comes back in onPhotosLoaded, so a result can be matched to the album it was asked for.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import java.util.ArrayList;

/**
 * A source of picker albums and their images (device gallery, Google Photos, packs).
 */
public interface DataProvider {

    interface AlbumsLoadListener {
        void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> albums);
    }

    interface PhotosLoadListener {
        void onPhotosLoaded(String albumName, ArrayList<PhotosAdapter.PhotosItem> photos);
    }

    /**
     * Drops pending requests, so their listeners are no longer called.
     */
    void cancel();

    void loadAlbums(AlbumsLoadListener listener);

    void loadImages(String albumID, String albumName, PhotosLoadListener listener);
}
