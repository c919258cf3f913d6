/*
 * Shared tool helpers: resize and getCutCanvas build scaled working copies of a Canvas.
 * validateToolOpen and validateLayerSelect decide, from the layer index and layer type, whether a
 * tool may work on a layer, and both go through layerError. The tool id is an index into TOOLS and
 * is looked up in FOREGROUND_TOOLS and IMAGE_TOOLS, so all three tables must follow the same id
 * order. Error messages are read as string resources through the application context.
 */
package com.calbetra.photoeditor.highqualitity.General;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Tools.AdjustFragment;
import com.calbetra.photoeditor.highqualitity.Tools.BlendFragment;
import com.calbetra.photoeditor.highqualitity.Tools.BlurFragment;
import com.calbetra.photoeditor.highqualitity.Tools.CropFragment;
import com.calbetra.photoeditor.highqualitity.Tools.CutSelectFragment;
import com.calbetra.photoeditor.highqualitity.Tools.DoubleExposureFragment;
import com.calbetra.photoeditor.highqualitity.Tools.FiltersFragment;
import com.calbetra.photoeditor.highqualitity.Tools.GrayFragment;
import com.calbetra.photoeditor.highqualitity.Tools.HairSelectFragment;
import com.calbetra.photoeditor.highqualitity.Tools.PerspectiveFragment;
import com.calbetra.photoeditor.highqualitity.Tools.RefineFragment;
import com.calbetra.photoeditor.highqualitity.Tools.ShadowFragment;
import com.calbetra.photoeditor.highqualitity.Tools.TextFragment;

import java.util.Arrays;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.eagle.Filters.ResizeFilter;

/**
 * Tool helpers: working copies of a canvas at a scale, whether a tool may open on the active
 * layer, and which layer a tap may select in a tool. Tool ids are the toolbar values of
 * HomeFragment.getToolbarItems, which the tools also return from getToolID.
 */
public class Validator {

    /**
     * NONE keeps the image sizes, SCREEN fits them to the display, MINI to a toolbar thumbnail.
     */
    public enum CanvasScale {
        CANVAS_SCALE_NONE, CANVAS_SCALE_SCREEN, CANVAS_SCALE_MINI
    }

    public enum Action {
        ACTION_OPEN, ACTION_ERROR
    }

    /**
     * ACTION_OPEN with the tool fragment class (null for clone and the flips, which HomeFragment
     * does itself), or ACTION_ERROR with the message to show.
     */
    public static class Response {
        private final Action action;
        /**
         * Raw Class of the fragment to open; null on errors and for the tools that have no
         * fragment entry.
         */
        private final Class toolClass;
        private final String message;

        private Response(Action action, Class toolClass, String message) {
            this.action = action;
            this.toolClass = toolClass;
            this.message = message;
        }

        public Action getAction() {
            return action;
        }

        public String getMessage() {
            return message;
        }

        public Class getToolClass() {
            return toolClass;
        }
    }

    /**
     * Indexed by tool id, so order matters: ids 6, 10 and 11 hold null, and an id of 16 or more
     * throws ArrayIndexOutOfBoundsException in validateToolOpen.
     */
    private static final Class[] TOOLS = {CutSelectFragment.class, BlurFragment.class, GrayFragment.class,
            FiltersFragment.class, AdjustFragment.class, CropFragment.class, null, ShadowFragment.class,
            PerspectiveFragment.class, BlendFragment.class, null, null, TextFragment.class, RefineFragment.class,
            DoubleExposureFragment.class, HairSelectFragment.class};

    /**
     * Clone, shadow, perspective, blend, the flips and double exposure work on a foreground layer
     * (they use Canvas.activeLayer). Cut, refine and hair work on image masks, which text layers lack.
     */
    private static final List<Integer> FOREGROUND_TOOLS = Arrays.asList(6, 7, 8, 9, 10, 11, 14);
    private static final List<Integer> IMAGE_TOOLS = Arrays.asList(0, 13, 15);

    /**
     * A copy of the canvas for a tool; at SCREEN and MINI scale every layer image, background
     * included, is shrunk to the scale's size.
     */
    public static Canvas resize(Canvas canvas, CanvasScale scale) {
        // The scaled images are set on this clone through setLayerImage, never on the canvas
        // passed in.
        Canvas copy = canvas.clone();
        // Zero means no scaling, which NONE and any other scale leave in place.
        int maxSize = 0;
        if (CanvasScale.CANVAS_SCALE_SCREEN == scale) {
            // SCREEN takes the longer display side so either orientation fits, e.g. 1080 by 1920
            // gives 1920.
            maxSize = Math.max(QuasatroApplication.get().getResources().getDisplayMetrics().widthPixels,
                    QuasatroApplication.get().getResources().getDisplayMetrics().heightPixels);
        } else if (CanvasScale.CANVAS_SCALE_MINI == scale) {
            maxSize = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
        }
        if (maxSize > 0) {
            // Index -1 is the base layer, read through layer(); 0 to layersCount-1 are the others,
            // read through layerAtIndex, so the loop covers every image.
            for (int i = -1; i < copy.layersCount(); i++) {
                ResizeFilter filter = new ResizeFilter(i < 0 ? copy.layer().image() : copy.layerAtIndex(i).image(), null);
                filter.setMaxSize(maxSize);
                copy.setLayerImage(i, filter.process());
            }
        }
        return copy;
    }

    /**
     * The cut and hair tools work on the active layer alone: a copy of it becomes the base layer
     * (index -1) of a new canvas, keeping its cut-out state.
     */
    public static Canvas getCutCanvas(Canvas canvas, CanvasScale scale) {
        Canvas cutCanvas = new Canvas();
        // Only the active layer of the scaled copy is kept, so the resulting canvas has no other
        // layers.
        cutCanvas.setLayer(resize(canvas, scale).activeLayerEx());
        return cutCanvas;
    }

    /**
     * Checks the active layer. Example: with a text layer active and tool 0, layerError gives
     * not_for_text_layer, and the response is ACTION_ERROR with that resolved text and no class.
     */
    public static Response validateToolOpen(Canvas canvas, int tool) {
        int error = layerError(canvas, tool, canvas.activeIndex());
        return 0 == error ? new Response(Action.ACTION_OPEN, TOOLS[tool], null)
                : new Response(Action.ACTION_ERROR, null, QuasatroApplication.get().getString(error));
    }

    /**
     * The picked layer (-1 = background) if the tool can work on it, else the active one stays.
     */
    public static int validateLayerSelect(Canvas canvas, int tool, int picked) {
        // Example: picking -1 with tool 7 is refused, so the active index is returned; picking -1
        // with tool 1 returns -1.
        return 0 == layerError(canvas, tool, picked) ? picked : canvas.activeIndex();
    }

    /**
     * 0, or the message resource saying why the tool cannot work on the layer at index.
     */
    private static int layerError(Canvas canvas, int tool, int index) {
        // Below zero is the base layer: only foreground tools are refused there, and layerAtIndex
        // is never called with a negative index.
        if (index < 0)
            return FOREGROUND_TOOLS.contains(tool) ? R.string.select_foreground_layer : 0;
        // A non-negative index is expected to be below layersCount, since layerAtIndex is read
        // without a bound check.
        return IMAGE_TOOLS.contains(tool) && LayerType.text == canvas.layerAtIndex(index).getType() ? R.string.not_for_text_layer : 0;
    }
}
