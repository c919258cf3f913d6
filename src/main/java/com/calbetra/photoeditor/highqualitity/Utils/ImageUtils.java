/*
 * Static helpers for image files and the shared canvas. File names come from the current time down
 * to the millisecond, and fileIn creates the target folder or gives null. saveImageAsync writes an
 * Image on AsyncTask's thread pool and reports the file, or null, on the main thread.
 * addLayerToCanvas loads a uri through Cashier, then either adds the image as a new foreground
 * layer over the middle of the background or replaces the background. Either way, an undo state is
 * recorded before the change and committed to the application's history after it.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.CutState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;
import us.quasatro.utils.L;

/**
 * Image files: time-stamped names for cache, cut-out and export files, saving off the main thread,
 * media scans, and loading a picked image into the shared canvas as a layer.
 */
public class ImageUtils {

    public interface AddLayerListener {
        void onLayerAdded(boolean added);
    }

    public interface SaveImageListener {
        /**
         * The saved file, or null if nothing was written.
         */
        void onImageSaved(File file);
    }

    /**
     * Encoder quality per export format (QuasatroConstants.IMAGE_FORMAT_*); PNG ignores it.
     */
    private static final int[] QUALITY = {100, 95, 75};

    /**
     * An empty extension gives a name without one.
     */
    public static File generateCacheFile(String extension) {
        // Cache files go in the app's cache directory.
        return new File(QuasatroApplication.get().getCacheDir(), fileName(extension));
    }

    public static File generateCacheFile(int format) {
        return generateCacheFile(extension(format));
    }

    /**
     * Cut-outs go to the folder the Cuts tab lists and the sessions sync uploads.
     */
    public static File generateCutoutFile(int format) {
        return fileIn(new File(QuasatroApplication.get().getCutsOutPath()), format);
    }

    /**
     * Exports and camera shots go to an app folder under the shared Pictures folder.
     */
    public static File generateExportFile(int format) {
        return fileIn(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                QuasatroApplication.get().getString(R.string.app_name)), format);
    }

    /**
     * Null when the folder cannot be made.
     */
    private static File fileIn(File folder, int format) {
        // mkdirs runs only when the folder is missing; callers must handle a null result.
        return folder.isDirectory() || folder.mkdirs() ? new File(folder, fileName(extension(format))) : null;
    }

    private static String extension(int format) {
        // Any format other than PNG gets the jpg extension.
        return QuasatroConstants.IMAGE_FORMAT_PNG == format ? "png" : "jpg";
    }

    private static String fileName(String extension) {
        // Locale.US keeps the digits ASCII on every device; names are unique only down to the
        // millisecond.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // An empty extension adds no dot.
        return extension.isEmpty() ? name : name + "." + extension;
    }

    public static void saveImageAsync(final Image image, final File file, final int format, final SaveImageListener listener) {
        // On the thread pool executor, saves can run in parallel instead of waiting in AsyncTask's
        // serial queue.
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    ImageFile.saveImage(image.getHandle(), file.getAbsolutePath(), QUALITY[format]);
                    // Gives null if the file is absent after the call, even when no exception was
                    // thrown.
                    return file.exists() ? file : null;
                } catch (Exception e) {
                    L.e("saveImageAsync: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File saved) {
                // AsyncTask runs this on the main thread, so the listener may touch views.
                listener.onImageSaved(saved);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lets the gallery list a new file.
     */
    public static void scanPhoto(String path) {
        // No MIME types and no callback are given; the scan is started and not followed.
        MediaScannerConnection.scanFile(QuasatroApplication.get(), new String[]{path}, null, null);
    }

    /**
     * Loads uri at the maximum image size and adds it to the shared canvas, as BaseFragment's
     * addForegroundLayer and addBackgroundImage do, committing the undo state to the history. A
     * camera shot is then kept in the gallery or deleted, as the save_photos_taken_by_camera
     * setting says.
     */
    public static void addLayerToCanvas(String uri, final boolean foreground, String origin, final RectF frame, final AddLayerListener listener) {
        String param = null;
        // Only camera shots carry a param; for them, the setting defaults to keeping the photo.
        if ("camera".equals(origin))
            param = PrefWrapper.get(QuasatroConstants.PREF_SAVE_PHOTOS, true) ? QuasatroConstants.VALUE_QUASATRO_URI_REFRESH : QuasatroConstants.VALUE_QUASATRO_URI_DELETE;

        Cashier.load(uri, param, QuasatroApplication.get().maxImageSize(), new Cashier.CashierListener() {
            @Override
            public void onImageLoaded(Image image) {
                if (image != null) {
                    Canvas canvas = QuasatroApplication.get().getCanvas();
                    CombinedState undo = null;
                    if (foreground) {
                        ImageLayer layer = new ImageLayer();
                        // The returned index addresses the new layer in the calls below.
                        int index = canvas.addLayer(layer);
                        undo = new CombinedState();
                        undo.append(new CanvasState(canvas, layer));
                        canvas.setLayerImage(index, image);
                        // Placed on the middle half of the background.
                        if (canvas.layer() != null) {
                            RectF bounds = canvas.layer().boundingRect();
                            // Inset by a quarter on each side gives the middle half: bounds of 800
                            // x 600 are inset by 200 and 150, leaving 400 x 300 centred.
                            bounds.inset(bounds.width() / 4, bounds.height() / 4);
                            canvas.transformToRect(index, bounds, true);
                        }
                    } else {
                        // Replacing a background records it and every layer's cut state.
                        if (canvas.layer() != null) {
                            undo = new CombinedState();
                            undo.append(new CanvasLayerState(canvas, canvas.layer()));
                            for (int i = 0; i < canvas.layersCount(); i++)
                                undo.append(new CutState(canvas.layerAtIndex(i)));
                        }
                        canvas.setLayer(new Layer());
                        canvas.setLayerImage(-1, image);
                        canvas.transformToRect(-2, frame, true);
                    }
                    // The commit comes after every change, so one history step covers the whole
                    // operation.
                    QuasatroApplication.get().commitToHistory(undo);
                }
                // Always called, and true only when an image was loaded; on failure the canvas is
                // left untouched.
                listener.onLayerAdded(image != null);
            }
        });
    }
}
