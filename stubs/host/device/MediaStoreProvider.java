/*
 * Stand-in for the device's media provider behind MediaStore.Images (authority "media"): the image
 * files in the subfolders of a folder, each subfolder a bucket (its id the hash of its path, as the
 * device makes it), newest first, each image's _ID the hash of its path. A test registers it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") and sets folder.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    public File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Answers a query with the images, an item URI with its image; a selection's argument is a
     * bucket id to keep.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        String last = uri.getLastPathSegment();
        boolean item = last.matches("\\d+");
        for (File bucket : folder.listFiles(File::isDirectory)) {
            for (File file : bucket.listFiles()) {
                if (item ? last.equals(String.valueOf(id(file)))
                        : selectionArgs == null || selectionArgs[0].equals(bucketId(bucket))) {
                    files.add(file);
                }
            }
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            cursor.newRow().add(MediaStore.Images.Media._ID, id(file))
                    .add(MediaStore.Images.Media.DATA, file.getAbsolutePath())
                    .add(MediaStore.Images.ImageColumns.BUCKET_ID, bucketId(file.getParentFile()))
                    .add(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName())
                    .add(MediaStore.Images.ImageColumns.DATE_ADDED, file.lastModified() / 1000);
        }
        return cursor;
    }

    private static long id(File file) {
        return file.getAbsolutePath().hashCode() & 0xffffffffL;
    }

    private static String bucketId(File bucket) {
        return String.valueOf(bucket.getAbsolutePath().toLowerCase().hashCode());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
