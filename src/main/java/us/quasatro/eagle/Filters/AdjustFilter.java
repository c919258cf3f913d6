/*
 * Applies a set of color and tone adjustments in one native call and keeps the values as an
 * AdjustValues in the filter's Bundle under KEY_ADJUST_VALUES. getParams reads them back, or
 * returns a fresh AdjustValues when none is stored. getActiveSliderValue converts one chosen value
 * to an int scale.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.AdjustValues;
import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Image;

public class AdjustFilter extends BasicFilter {

    /**
     * Type codes accepted by getActiveSliderValue; any other code yields 0.
     */
    public static final int BRIGHTNESS = 0;
    public static final int WARMTH = 1;
    public static final int CONTRAST = 2;
    public static final int HUE = 3;
    public static final int SATURATION = 4;
    public static final int TINT = 5;
    public static final int SEPIA = 6;
    public static final int EXPOSURE = 7;
    public static final int GAMMA = 8;
    public static final int HIGHLIGHTS = 9;
    public static final int SHADOW = 10;
    public static final int SHARPEN = 11;

    public static final String KEY_ADJUST_VALUES = "adjust_values";

    public AdjustFilter(Image resourceImage, Bundle filterBundle) {
        super(resourceImage, filterBundle);
    }

    private native Image adjustAll(long handle, AdjustValues values);

    @Override
    public int getActiveSliderValue(int type) {
        // Each case shifts and scales its value, then the int cast truncates toward zero.
        // Brightness 0.0 gives (0.0 + 0.5) * 100 = 50, contrast 1.0 gives 50, hue 0.0 gives (0.0 +
        // 2.5) * 20 = 50, gamma 1.0 gives (1.0 - 0.25) * 50 / 0.75 = 50, and shadow 0.0 gives 300
        // / 6 = 50.
        int value = 0;
        switch (type) {
            case BRIGHTNESS:
                value = (int)((getParams().get_brightness() + 0.5f) * 100);
                break;
            case WARMTH:
                value = (int)((getParams().get_warmth() + 0.5f) * 100);
                break;
            case CONTRAST:
                value = (int)((getParams().get_contrast() - 0.5f) * 100);
                break;
            case HUE:
                value = (int)((getParams().get_hue() + 2.5f) * 20);
                break;
            case SATURATION:
                value = (int)(getParams().get_saturation() * 50);
                break;
            case TINT:
                value = (int)((getParams().get_tint() + 1.0f) * 50);
                break;
            case SEPIA:
                value = (int)((getParams().get_sepia() + 1.0f) * 50);
                break;
            case EXPOSURE:
                value = (int)((getParams().get_exposure() + 1.0f) * 50);
                break;
            case GAMMA:
                value = (int)((getParams().get_gamma() - 0.25f) * 50 / 0.75f);
                break;
            case HIGHLIGHTS:
                value = (int)(getParams().get_highlights() * 100);
                break;
            case SHADOW:
                value = (int)((getParams().get_shadow() + 300.0f) / 6.0f);
                break;
            case SHARPEN:
                value = (int)(getParams().get_sharpen() * 100.0);
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public AdjustValues getParams() {
        // When no value is stored, each call returns a new AdjustValues, so changes to it are kept
        // only after it is passed to setParams.
        if (null == getBundle().getSerializable(KEY_ADJUST_VALUES)) {
            return new AdjustValues();
        } else {
            return (AdjustValues)getBundle().getSerializable(KEY_ADJUST_VALUES);
        }
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public Image process() {
        return adjustAll(coreHandle, getParams());
    }

    @Override
    public void setParams(BasicValueType params) {
        // Must be given an AdjustValues, since getParams casts the stored value back to that type.
        getBundle().putSerializable(KEY_ADJUST_VALUES, params);
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

}
