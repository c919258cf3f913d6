/*
 * Blurs an image under a mask through native code. The radius is a BlurValues kept in the Bundle
 * under KEY_MASK_BLUR_RADIUS, while the mask is a plain field set separately and so is not stored
 * in the Bundle.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

public class MaskBlur extends BasicFilter {

    public static final String KEY_MASK_BLUR_RADIUS = "key_mask_blur_radius";

    private Image mask;

    public MaskBlur(final Image sourceImage, final Bundle params) {
        super(sourceImage, params);
    }

    @Override
    public int getActiveSliderValue(final int sliderType) {
        return getParams().getRadius();
    }

    @Override
    public BlurValues getParams() {
        // With nothing stored, a fresh default BlurValues (radius 15) is returned without being
        // put into the Bundle, so changing it has no lasting effect until setParams is called.
        if (getBundle().getSerializable(KEY_MASK_BLUR_RADIUS) == null) {
            return new BlurValues();
        }

        return (BlurValues) getBundle().getSerializable(KEY_MASK_BLUR_RADIUS);
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public Image process() {
        // setMask must have been called first, because a null mask throws here.
        return maskBlur(coreHandle, mask.getHandle(), getParams());
    }

    public void setMask(final Image mask) {
        this.mask = mask;
    }

    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_MASK_BLUR_RADIUS, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image maskBlur(long imgHandle, long maskHandle, BlurValues params);
}
