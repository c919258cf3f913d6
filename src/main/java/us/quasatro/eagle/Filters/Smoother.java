/*
 * Runs a native smoothing step, named getMask, on the image. Its SmoothValues radius is kept in
 * the Bundle under KEY_SMOOTH_RADIUS and read back by getParams, which falls back to a default
 * radius of 50.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.SmoothValues;
import us.quasatro.eagle.Image;

public class Smoother extends BasicFilter {

    public static final String KEY_SMOOTH_RADIUS = "key_smooth_radius";

    public Smoother(final Image sourceImage, final Bundle params) {
        super(sourceImage, params);
    }

    @Override
    public int getActiveSliderValue(final int sliderType) {
        // The radius, from 0 to 100, is used as the slider value directly, without scaling.
        return getParams().getRadius();
    }

    @Override
    public SmoothValues getParams() {
        if (getBundle().getSerializable(KEY_SMOOTH_RADIUS) == null) {
            return new SmoothValues();
        }

        return (SmoothValues) getBundle().getSerializable(KEY_SMOOTH_RADIUS);
    }

    @Override
    public boolean isTrivial() {
        // Always false, whatever the stored radius, even 0.
        return false;
    }

    @Override
    public Image process() {
        return getMask(coreHandle, getParams());
    }

    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_SMOOTH_RADIUS, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image getMask(long imgHandle, BasicValueType smoothValues);
}
