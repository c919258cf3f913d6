package com.calbetra.photoeditor.highqualitity.Utils;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

/**
 * The simple class that provides conversion of different resources
 */
public class Bridge {

    /**
     * Converts dp to pixel using display metrics
     */
    public static float dpToPixel(final float dp) {
        // 160 dpi is the baseline density, so at 480 dpi the scale is 3 and 10 dp becomes 30 px;
        // the result is not rounded.
        final float scale = QuasatroApplication.get().getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * scale;
    }

    /**
     * Retrieves pixel size of the given dimension resource id
     */
    public static int dpResourceToPixel(final int resourceId) {
        // The platform rounds this size to whole pixels.
        return QuasatroApplication.get().getResources().getDimensionPixelSize(resourceId);
    }
}
