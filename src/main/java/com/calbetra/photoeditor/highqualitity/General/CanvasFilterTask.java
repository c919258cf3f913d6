package com.calbetra.photoeditor.highqualitity.General;

import android.os.AsyncTask;

import java.util.HashMap;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageState;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

/**
 * Performs a filtering operation on multiple canvas layers in a background thread
 * The filters are provided in two parts:
 *  1. a single filter( background layer)
 *  2. a hash map of filter ( foreground layers)
 */

public class CanvasFilterTask extends AsyncTask<Canvas, Void, CombinedState> {

    private CanvasFilterListener listener;
    private BasicFilter backgroundFilter;
    private HashMap<Integer, BasicFilter> foregroundFilters;

    public CanvasFilterTask(CanvasFilterListener listener, BasicFilter backgroundFilter, HashMap<Integer, BasicFilter> foregroundFilters) {
        this.listener = listener;
        this.backgroundFilter = backgroundFilter;
        this.foregroundFilters = foregroundFilters;
    }

    @Override
    protected CombinedState doInBackground(Canvas... canvas) {
        return filterCanvas(canvas[0], backgroundFilter, foregroundFilters);
    }

    @Override
    protected void onPostExecute(CombinedState combinedState) {
        super.onPostExecute(combinedState);

        // With no listener, the result is dropped on the UI thread.
        if (listener != null) {
            listener.onCanvasFilterDone(combinedState);
        }
    }

    public interface CanvasFilterListener {
        void onCanvasFilterDone(CombinedState combinedState);
    }

    /**
     * Filters the multiple canvas layers in the background
     *
     * @param canvas             canvas whose layers are filtered
     * @param backgroundFilter   filter for the background layer
     * @param foregroundFilters  hash map with filter for the foreground layers
     * @return the previous images of the changed layers
     */
    public static CombinedState filterCanvas(Canvas canvas, BasicFilter backgroundFilter, HashMap<Integer, BasicFilter> foregroundFilters) {
        CombinedState combinedState = new CombinedState();

        // On any exception, filtering stops and the partly built state is returned, while the
        // canvas keeps every layer changed so far.
        try {
            // filtered images are reused for layers with the same image and filter
            HashMap<String, Image> filteredImageCache = new HashMap<String, Image>();

            // start filtering background
            long start = System.currentTimeMillis();

            if (backgroundFilter != null && !backgroundFilter.isTrivial()) {
                // layer index -1 addresses the background layer
                String key = canvas.layerImagePointer(-1) + "_" + backgroundFilter.toString();
                Image backgroundImage = backgroundFilter.process();
                filteredImageCache.put(key, backgroundImage);
                // The old image must be captured before setLayerImage replaces it, so the returned
                // state holds the pre-filter images.
                combinedState.append(new ImageState(canvas.layer()));
                canvas.setLayerImage(-1, backgroundImage);
            }

            if (foregroundFilters != null) {
                // HashMap order is unspecified, so which of two matching layers actually runs the
                // filter may vary.
                for (int layerIndex : foregroundFilters.keySet()) {
                    String key = canvas.layerImagePointer(layerIndex) + "_" + foregroundFilters.get(layerIndex).toString();

                    // A cache hit skips both processing and the trivial check.
                    if (filteredImageCache.containsKey(key)) {
                        combinedState.append(new ImageState(canvas.layerAtIndex(layerIndex)));
                        canvas.setLayerImage(layerIndex, filteredImageCache.get(key));

                    } else {
                        // Trivial filters leave the layer unchanged and add nothing to the
                        // returned state.
                        if (!foregroundFilters.get(layerIndex).isTrivial()) {
                            Image filteredImage = foregroundFilters.get(layerIndex).process();
                            combinedState.append(new ImageState(canvas.layerAtIndex(layerIndex)));
                            canvas.setLayerImage(layerIndex, filteredImage);
                            filteredImageCache.put(key, filteredImage);
                        }
                    }
                }
            }

            long end = System.currentTimeMillis();
            L.d("CanvasFilter finished in: " + (end - start) + "ms");
        } catch (Exception e) {
            L.e("CanvasFilter task: " + e.getMessage());
        }

        return combinedState;
    }
}
