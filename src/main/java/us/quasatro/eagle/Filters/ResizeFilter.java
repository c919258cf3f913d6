/*
 * Resizes the image through native code, limited by a maximum size held as an int in the Bundle
 * under KEY_MAX_SIZE. It has no BasicValueType parameters, so the parameter methods return fixed
 * values.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Image;

public class ResizeFilter extends BasicFilter {

    public static final String KEY_MAX_SIZE = "key_max_size";

    public ResizeFilter(final Image sourceImage, final Bundle params) {
        super(sourceImage, params);
    }

    @Override
    public int getActiveSliderValue(final int sliderType) {
        return 0;
    }

    public int getMaxSize() {
        // Returns 0 when no size has been stored.
        return getBundle().getInt(KEY_MAX_SIZE, 0);
    }

    @Override
    public BasicValueType getParams() {
        return null;
    }

    @Override
    public boolean isTrivial() {
        // Always false, so the filter never counts as a no-op.
        return false;
    }

    @Override
    public Image process() {
        return resize(coreHandle, getMaxSize());
    }

    public void setMaxSize(final int maxSize) {
        getBundle().putInt(KEY_MAX_SIZE, maxSize);
    }

    @Override
    public void setParams(BasicValueType params) {
    }

    @Override
    public String toString() {
        return null;
    }

    private native Image resize(long imgHandle, int maxSize);
}
