/*
 * Applies a native grayscale pass limited by a mask, keeping GrayValues in the Bundle under
 * KEY_MASK_GRAY_MAG while the mask stays in a field set by setMask.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

public class MaskGray extends BasicFilter {

    public static final String KEY_MASK_GRAY_MAG = "key_mask_gray_magnitude";

    private Image mask;

    public MaskGray(final Image sourceImage, final Bundle params) {
        super(sourceImage, params);
    }

    @Override
    public int getActiveSliderValue(final int sliderType) {
        return (int) (getParams().getMagnitude() * 100);
    }

    @Override
    public GrayValues getParams() {
        if (getBundle().getSerializable(KEY_MASK_GRAY_MAG) == null) {
            return new GrayValues();
        }

        return (GrayValues) getBundle().getSerializable(KEY_MASK_GRAY_MAG);
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public Image process() {
        // Needs a mask from setMask beforehand, since mask.getHandle() is dereferenced
        // unconditionally.
        return maskGray(coreHandle, mask.getHandle(), getParams());
    }

    public void setMask(final Image mask) {
        this.mask = mask;
    }

    public void setParams(BasicValueType params) {
        // Takes any BasicValueType, but getParams casts what it finds to GrayValues, so only
        // GrayValues belongs under this key.
        getBundle().putSerializable(KEY_MASK_GRAY_MAG, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image maskGray(long imgHandle, long maskHandle, GrayValues params);
}
