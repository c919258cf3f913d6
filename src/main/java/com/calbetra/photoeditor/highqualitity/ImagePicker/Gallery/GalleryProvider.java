/*
 * Combines a local storage provider and a Google Photos provider behind the DataProvider
 * interface. loadAlbums asks Google Photos first, then local storage, and returns the local albums
 * with an aggregate all-photos entry at the front and the first Google album second. loadImages
 * picks the source by comparing the collection title with the localized all-photos and Google
 * Photos titles; any other title is loaded from local storage by bucket id. Google Photos images
 * are cached in the application object, and requests made while the cache is empty share a single
 * load through a listener queue.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Gallery;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.AlbumsAdapter;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.GooglePhotos.GooglePhotosProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.LocalStorageProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

public class GalleryProvider implements DataProvider {
    /**
     * The context passed in must implement MainCommunicator, otherwise the cast in the constructor
     * throws.
     */
    private final BaseFragment.MainCommunicator communicator;
    private DataProvider storageProvider;
    private DataProvider googlePhotosProvider;
    /**
     * Callers waiting on the single in-flight Google Photos load; a non-empty queue means a load
     * is running.
     */
    private ArrayList<PhotosLoadListener> photosLoadListeners;
    /**
     * Localized titles, used both as album names and to choose the source in loadImages.
     */
    private String googlePhotos;
    private String allPhotos;

    public GalleryProvider(Context context) {
        storageProvider = new LocalStorageProvider(context);
        communicator = (BaseFragment.MainCommunicator) context;
        googlePhotosProvider = new GooglePhotosProvider(context);
        photosLoadListeners = new ArrayList<>();
        googlePhotos = context.getResources().getString(R.string.google_photos);
        allPhotos = context.getResources().getString(R.string.all_photos);
    }

    @Override
    public void cancel() {
        // Only the Google Photos provider is told to cancel; the storage provider is not.
        if (googlePhotosProvider != null) {
            googlePhotosProvider.cancel();
        }
    }

    @Override
    public void loadAlbums(final AlbumsLoadListener listener) {
        if (communicator != null) {
            googlePhotosProvider.loadAlbums(new AlbumsLoadListener() {
                @Override
                public void onAlbumsLoaded(final ArrayList<AlbumsAdapter.AlbumItem> googleAlbums) {
                    storageProvider.loadAlbums(new AlbumsLoadListener() {
                        @Override
                        public void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> albumItems) {
                            // The all-photos entry takes the first local album's cover and the sum
                            // of all counts, so albums of 10 and 5 images give 15; with no local
                            // albums its cover is null and its count 0.
                            String imageUri = null;
                            int imageCount = 0;
                            if (albumItems.size() != 0) {
                                imageUri = albumItems.get(0).getImageUri();
                                for (AlbumsAdapter.AlbumItem albumItem : albumItems) {
                                    imageCount += albumItem.getImageCount();
                                }
                            }
                            albumItems.add(0, new AlbumsAdapter.AlbumItem(allPhotos, imageUri, imageCount, allPhotos));
                            // Only the first Google album is listed, placed right after the
                            // all-photos entry.
                            if (googleAlbums != null) {
                                albumItems.add(1, googleAlbums.get(0));
                            }
                            listener.onAlbumsLoaded(albumItems);
                        }
                    });
                }
            });
        }
    }

    private void loadGooglePhotos(PhotosLoadListener listener) {
        // Answer from the application cache when it already holds images.
        if (!QuasatroApplication.get().getGooglePhotos().isEmpty()) {
            listener.onPhotosLoaded(googlePhotos, QuasatroApplication.get().getGooglePhotos());
        } else {
            // only the first pending listener triggers a load; later ones are queued
            if (photosLoadListeners.isEmpty()) {
                photosLoadListeners.add(listener);
                googlePhotosProvider.loadImages(null, null, new PhotosLoadListener() {
                    @Override
                    public void onPhotosLoaded(String albumTitle, ArrayList<PhotosAdapter.PhotosItem> images) {
                        // A null result is not cached, so the next request loads again, but the
                        // waiting callers still receive the null.
                        if (images != null) {
                            QuasatroApplication.get().setGooglePhotos(images);
                        }
                        for (PhotosLoadListener queued : photosLoadListeners) {
                            queued.onPhotosLoaded(albumTitle, images);
                        }
                        // Clearing the queue lets a later cache miss start a new load.
                        photosLoadListeners.clear();
                    }
                });
            } else {
                photosLoadListeners.add(listener);
            }
        }
    }

    @Override
    public void loadImages(String bucketId, String collectionTitle, final PhotosLoadListener listener) {
        if (communicator != null) {
            // Titles are compared with equals on collectionTitle, so it must not be null.
            if (collectionTitle.equals(allPhotos)) {
                storageProvider.loadImages(null, null, new PhotosLoadListener() {
                    @Override
                    public void onPhotosLoaded(String albumTitle, ArrayList<PhotosAdapter.PhotosItem> images) {
                        // Reported under the all-photos title, whatever title the storage provider
                        // gives.
                        listener.onPhotosLoaded(allPhotos, images);
                    }
                });
            } else if (collectionTitle.equals(googlePhotos)) {
                loadGooglePhotos(listener);
            } else {
                storageProvider.loadImages(bucketId, null, new PhotosLoadListener() {
                    @Override
                    public void onPhotosLoaded(String albumTitle, ArrayList<PhotosAdapter.PhotosItem> images) {
                        listener.onPhotosLoaded(albumTitle, images);
                    }
                });
            }
        }
    }
}
