/*
 * Lists images for a picker from two sources: files in an app-private folder under the files
 * directory, and images in the device's shared media store, grouped into albums by bucket.
 * loadAlbums and loadImages first ask the communicator (the constructing context) for storage
 * permission. They then start an AsyncTask that runs the file listing or media query on a
 * background thread and hands the result to the caller's listener on the UI thread. The private
 * folder is read without asking for permission, and a refused permission gives the listener an
 * empty list at once.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.calbetra.photoeditor.highqualitity.Base.AuthorizationListener;
import com.calbetra.photoeditor.highqualitity.Base.AuthorizationType;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import us.quasatro.utils.L;

public class LocalStorageProvider implements DataProvider {

    /**
     * Folder name read from a string resource when the provider is built; it names the subfolder
     * of the app's files directory that fetchCutouts lists.
     */
    private final String nameQuasatroCutouts = QuasatroApplication.get().getString(R.string.pix_dir_name);
    private BaseFragment.MainCommunicator communicator;

    /**
     * The context must implement MainCommunicator; any other context makes this cast throw
     * ClassCastException.
     */
    public LocalStorageProvider(Context context) {
        communicator = (BaseFragment.MainCommunicator) context;
    }

    /**
     * Returns null when the folder is missing, empty or cannot be listed, so callers check for
     * null rather than for an empty array.
     */
    private File[] fetchCutouts() {
        File filesDIR = new File(QuasatroApplication.get().getFilesDir(), nameQuasatroCutouts);
        if (filesDIR.exists()) {
            File[] files = filesDIR.listFiles();
            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // The arguments are swapped to sort descending: files modified at 100 and
                        // 200 come out as 200, then 100.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
                return files;
            }
        }
        return null;
    }

    /**
     * Queries every image in external media, newest first, and folds the rows into one AlbumItem
     * per bucket id, counting the supported images in each bucket.
     */
    private HashMap<String, AlbumsAdapter.AlbumItem> fetchExternalAlbums() {
        HashMap<String, AlbumsAdapter.AlbumItem> map = new HashMap<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED};
        ContentResolver contentResolver = QuasatroApplication.get().getContentResolver();
        // The "date_added DESC" order is what makes the first row met for each bucket its newest
        // image.
        Cursor media = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        if (media != null && media.moveToFirst()) {
            int cursorPath = media.getColumnIndex(MediaStore.Images.Media.DATA);
            int cursorBucketID = media.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int cursorBucketName = media.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            do {
                try {
                    String path = media.getString(cursorPath);
                    String bucketID = media.getString(cursorBucketID);
                    String bucketName = media.getString(cursorBucketName);
                    // The name keeps the leading slash, e.g. "/sdcard/DCIM/a.jpg" gives "/a.jpg";
                    // only the extension test below uses it.
                    String name = path.substring(path.lastIndexOf('/'), path.length());
                    if (isSupportedImage(name)) {
                        String uri = "file:" + path;
                        AlbumsAdapter.AlbumItem photosAlbumItem = map.get(bucketID);
                        // The map keeps only the first row seen per bucket. Rows come newest
                        // first, so that row's image is the album cover, and 1 is the count for
                        // that first image. Later rows in the bucket only raise the count.
                        if (photosAlbumItem == null)
                            map.put(bucketID, new AlbumsAdapter.AlbumItem(bucketName, uri, 1, bucketID));
                        else
                            photosAlbumItem.setImageCount(photosAlbumItem.getImageCount() + 1);
                    }
                } catch (Exception e) {
                    // A row that throws, such as one with a null path, is logged and skipped so
                    // the rest of the cursor is still read.
                    L.e("Failed to add local image in loop");
                }
            } while (media.moveToNext());
        }
        if (media != null)
            media.close();
        return map;
    }

    private boolean isSupportedImage(String name) {
        // Lowercasing lets ".JPG" match too; the test looks for the extension anywhere in the
        // name, not only at its end.
        name = name.toLowerCase();
        return name.contains(".jpg")
                || name.contains(".jpeg")
                || name.contains(".png")
                || name.contains(".bmp");
    }

    @Override
    public void loadAlbums(AlbumsLoadListener listener) {
        if (communicator != null) {
            communicator.authorize(AuthorizationType.STORAGE, new AuthorizationListener() {
                @Override
                public void onAuthorizeFinished(boolean success) {
                    if (success) {
                        new GetAlbumsTask(listener).execute();
                    } else
                        listener.onAlbumsLoaded(new ArrayList<AlbumsAdapter.AlbumItem>());
                }
            });
        }
    }

    @Override
    public void loadImages(final String albumID, final String albumName, final PhotosLoadListener listener) {
        if (communicator != null) {
            // The private folder lies under the app's own files directory, so it is listed without
            // a storage permission request.
            if (albumID != null && albumID.equals("bucket_id_cutouts")) {
                new GetImagesTask(albumID, listener).execute();
            } else {
                communicator.authorize(AuthorizationType.STORAGE, new AuthorizationListener() {
                    @Override
                    public void onAuthorizeFinished(boolean success) {
                        if (success) {
                            new GetImagesTask(albumID, listener).execute();
                        } else
                            listener.onPhotosLoaded(albumID, new ArrayList<PhotosAdapter.PhotosItem>());
                    }
                });
            }
        }
    }

    @Override
    public void cancel() {
        //NOOP
    }


    /**
     * Loads the items of one album on a background thread; the list is filled in doInBackground
     * and handed to the listener on the UI thread, possibly more than once per request.
     */
    private class GetImagesTask extends AsyncTask<Void, ArrayList<PhotosAdapter.PhotosItem>, Void> {

        private String albumID;
        private ArrayList<PhotosAdapter.PhotosItem> photos;
        private PhotosLoadListener listener;


        public GetImagesTask(String albumID, PhotosLoadListener listener) {
            this.albumID = albumID;
            photos = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (albumID != null && albumID.equals("bucket_id_cutouts")) {
                    File[] files = fetchCutouts();
                    if (files != null) {
                        for (File file : files) {
                            String path = file.getAbsolutePath();
                            // Cutout items use the same file URI for image and thumbnail, and the
                            // album id in place of a name.
                            photos.add(new PhotosAdapter.PhotosItem("file:" + path, "file:" + path, albumID));
                            // Every 1000 items, a copy of the list so far is handed to the listener
                            // on the UI thread, while this thread goes on adding to its own. The
                            // listener gets partial lists first and the full list from
                            // onPostExecute.
                            if (photos.size() % 1000 == 0)
                                publishProgress(new ArrayList<>(photos));
                        }
                    }
                } else {
                    String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_ADDED};
                    String selection = null;
                    String[] selectionArgs = null;
                    // With a null album id no selection is set, so images from every bucket are
                    // returned; otherwise the id is bound to the "?" placeholder.
                    if (albumID != null) {
                        selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
                        selectionArgs = new String[]{albumID};
                    }
                    ContentResolver contentResolver = QuasatroApplication.get().getContentResolver();
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "date_added DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        do {
                            String path = cursor.getString(columnIndex);
                            String name = path.substring(path.lastIndexOf('/'), path.length());
                            if (isSupportedImage(name)) {
                                String[] splits = path.split("/");
                                String uri = "file:" + path;
                                // The name is the last path segment, e.g. "/sdcard/DCIM/a.jpg"
                                // gives "a.jpg".
                                photos.add(new PhotosAdapter.PhotosItem(uri, uri, splits[splits.length - 1]));
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null)
                        cursor.close();
                }
            } catch (Exception e) {
                // An exception ends the scan, but onPostExecute still hands over whatever was
                // added before it.
                L.e("StorageData extrnal: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onPhotosLoaded(albumID, photos);
        }

        @Override
        protected void onProgressUpdate(ArrayList<PhotosAdapter.PhotosItem>... values) {
            super.onProgressUpdate(values);
            listener.onPhotosLoaded(albumID, values[0]);
        }
    }


    /**
     * Builds the album list on a background thread from fetchExternalAlbums and delivers it to the
     * listener on the UI thread.
     */
    private class GetAlbumsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<AlbumsAdapter.AlbumItem> albums;
        private AlbumsLoadListener listener;

        public GetAlbumsTask(AlbumsLoadListener listener) {
            albums = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, AlbumsAdapter.AlbumItem> albumsByBucket = fetchExternalAlbums();
            Set<String> keys = albumsByBucket.keySet();
            // Albums come out in the HashMap's key order, not by date or name.
            for (String key : keys) {
                AlbumsAdapter.AlbumItem photosAlbumItem = albumsByBucket.get(key);
                albums.add(photosAlbumItem);
                // Progress carries no copy: onProgressUpdate hands the listener the same list
                // object this loop keeps adding to and onPostExecute later delivers.
                if (albums.size() % 1000 == 0)
                    publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onAlbumsLoaded(albums);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            listener.onAlbumsLoaded(albums);
        }
    }
}
