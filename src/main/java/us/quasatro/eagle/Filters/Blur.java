/*
 * Blurs an image natively using a BlurValues kept in the filter's Bundle under KEY_BLUR_RADIUS;
 * when none is stored, getParams returns a new BlurValues.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

public class Blur extends BasicFilter {

    public static final String KEY_BLUR_RADIUS = "key_blur_radius";

    public Blur(Image resourceImage, Bundle filterBundle) {
        super(resourceImage, filterBundle);
    }

    private native Image blur(long handle, BlurValues params);

    /*
        Public
     */

    @Override
    public int getActiveSliderValue(int sliderType) {
        // The slider type is ignored; the only value reported is the radius.
        return getParams().getRadius();
    }

    @Override
    public BlurValues getParams() {
        // When no value is stored, each call returns a new BlurValues, so edits to it are kept
        // only after setParams.
        if (null == getBundle().getSerializable(KEY_BLUR_RADIUS)) {
            return new BlurValues();
        } else {
            return (BlurValues)getBundle().getSerializable(KEY_BLUR_RADIUS);
        }
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public Image process() {
        return blur(coreHandle, getParams());
    }

    @Override
    public void setParams(BasicValueType params) {
        // Must be given a BlurValues, since getParams casts the stored value back to that type.
        getBundle().putSerializable(KEY_BLUR_RADIUS, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

}
