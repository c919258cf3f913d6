/*
 * Loads an image from a link off the main thread and hands the decoded result to a listener on the
 * main thread. A content URI is first turned into a file: URL through the MediaStore data column,
 * and any other scheme is opened as a java.net.URL. The bytes are copied into a fresh cache file,
 * which is then decoded at the requested size with the rotation read from its EXIF orientation.
 * After the copy, an optional mode deletes or rescans the source file and notifies the media
 * scanner. Failures are logged and reach the listener as a null image.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;
import us.quasatro.utils.L;

public class Cashier {

    /**
     * Bytes read per loop pass while copying the download into the cache file.
     */
    private static final int DOWNLOAD_CHUNK_SIZE = 1024;

    /**
     * Receives the result on the main thread from onPostExecute; the image is null when any step
     * of the load failed.
     */
    public interface CashierListener {

        void onImageLoaded(Image image);
    }

    /**
     * Removes the local file at the URL's path. The media scanner is told only when a file existed
     * and was actually deleted, so the gallery drops its entry.
     */
    private static void deleteFile(URL _url) {
        File i_file = new File(_url.getPath());
        if (i_file.exists() && i_file.delete()) {
            updateImages(i_file);
        }
    }

    /**
     * A link without a scheme, such as a bare path "/sdcard/a.jpg", starts no task, so the
     * listener is never called. _size is passed on to the decoder unchanged.
     */
    public static void load(final String _link, final String _param, final int _size, final CashierListener _listener) {
        final Uri i_uri = Uri.parse(_link);
        if (i_uri.getScheme() != null) {
            AsyncTask<String, String, Image> task = new AsyncTask<String, String, Image>() {
                @Override
                protected Image doInBackground(String... params) {
                    try {
                        URL url;
                        final Uri i_URI = Uri.parse(params[0]);
                        // A content URI cannot be opened as a java.net.URL, so it is first
                        // resolved to a file: URL. Other schemes go straight to URL.
                        if (i_URI.getScheme().equals("content")) {
                            url = regularUrlFromContentURI(i_URI);
                        } else {
                            url = new URL(params[0].toString());
                        }
                            /*
                            open a url connection
                             */
                        URLConnection conn = url.openConnection();
                            /*
                            make handler for URL file
                             */
                        InputStream is = conn.getInputStream();
                        //generate file, which will be keep load image
                        File tmpFile = ImageUtils.generateCacheFile(MimeTypeMap.getFileExtensionFromUrl(params[0]));
                            /*
                            Define OutputStreams
                             */
                        OutputStream outstream = new FileOutputStream(tmpFile);
                            /*
                            make BufferedStream and downloadFile
                             */
                        BufferedInputStream inputStream = new BufferedInputStream(is);
                        /*
                        prepare array of bytes
                         */
                        byte[] data = new byte[DOWNLOAD_CHUNK_SIZE];
                        // Holds the byte count of each read. read returns -1 at end of stream,
                        // which ends the loop.
                        int total = 0;
                            /*
                            read items from stream and write them to file
                             */
                        while ((total = inputStream.read(data)) > 0) {
                            outstream.write(data, 0, total);
                        }
                            /*
                            clear
                             */
                        outstream.flush();
                        outstream.close();
                        inputStream.close();
                        // params[1] is _param. "delete" removes the source after it has been
                        // copied, "refresh" rescans it, and any other value leaves it alone.
                        if (params[1] != null) {
                            if (_param.equals("delete")) {
                                deleteFile(url);
                            } else if (_param.equals("refresh")) {
                                updateImages(new File(url.getPath()));
                            }
                        }
                        // Decodes the cache copy rather than the source, so this still works after
                        // the source was deleted above.
                        return ImageFile.readImage(tmpFile.getAbsolutePath(), _size, rotateImage(tmpFile));

                    } catch (Exception e) {
                        // Every failure lands here, including a null URL from an unresolved
                        // content URI, and the task then returns null.
                        L.e("Image downloader: " + e.getMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Image _image) {
                    super.onPostExecute(_image);
                    if (_listener != null) {
                        _listener.onImageLoaded(_image);
                    }
                }
            };

            // THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing on
            // AsyncTask's serial executor. The link and mode become params[0] and params[1].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _link, _param);
        }
    }

    /**
     * Reads the DATA column of the first row for the URI and prefixes it with "file:". A null
     * cursor, an empty result or a missing column is logged and gives null.
     */
    private static URL regularUrlFromContentURI(final Uri _uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = QuasatroApplication.get().getContentResolver().query(_uri, projection, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String Path = cursor.getString(column_index);
            return new URL("file:" + Path);
        } catch (Exception e) {
            L.e("regularUrlFromContentURI: " + e.getMessage());
        }
        return null;
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Normal, flipped or missing orientation, or an unreadable file, gives
     * 0.
     */
    private static int rotateImage(File _f) throws IOException {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(_f.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            L.e("rotateImage: " + e.getMessage());
        }

        return degree;
    }

    /**
     * Broadcasts a media scan of the file so MediaStore picks up a new, changed or removed image
     * at that path.
     */
    private static void updateImages(final File _file) {
        //  just notify system that we have a new image available
        Intent i_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri i_uri = Uri.fromFile(_file);
        i_intent.setData(i_uri);
        QuasatroApplication.get().sendBroadcast(i_intent);
    }
}
