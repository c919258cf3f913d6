/*
 * Wraps a native grayscale pass as a filter whose settings live in the filter's Bundle as a
 * GrayValues under KEY_GRAY_MAGNITUDE. setParams stores them, getParams reads them back or falls
 * back to defaults, and process hands the image handle and those values to the native gray call.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

public class Gray extends BasicFilter {

    public static final String KEY_GRAY_MAGNITUDE = "key_gray_mag";

    public Gray(final Image sourceImage, final Bundle params) {
        super(sourceImage, params);
    }

    @Override
    public int getActiveSliderValue(final int sliderType) {
        // Maps a magnitude in [0,1] to a slider integer by truncation: the default 0.5 gives 50,
        // and 0.257 gives 25.
        return (int) (getParams().getMagnitude() * 100);
    }

    @Override
    public GrayValues getParams() {
        if (getBundle().getSerializable(KEY_GRAY_MAGNITUDE) == null) {
            return new GrayValues();
        }

        return (GrayValues) getBundle().getSerializable(KEY_GRAY_MAGNITUDE);
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public Image process() {
        return gray(coreHandle, getParams());
    }

    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_GRAY_MAGNITUDE, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image gray(long imgHandle, GrayValues params);
}
