/*
 * Applies one of sixteen fixed native effects, chosen by an int type stored in the Bundle under
 * KEY_GRAY_TYPE. It works the same way as EffectFilter but with its own key and effectG methods.
 * setType writes the type, process reads it with 0 as the default, and getEffect dispatches 1 to
 * 16 on the native handle. Type 0 is trivial and yields null, and there are no adjustable values.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Image;

public class EffectGray extends BasicFilter {

    public static final String KEY_GRAY_TYPE = "key_gray_type";

    public EffectGray(Image resourceImage, Bundle filterBundle) {
        super(resourceImage, filterBundle);
    }

    private native Image effectG01(long handle);
    private native Image effectG02(long handle);
    private native Image effectG03(long handle);
    private native Image effectG04(long handle);
    private native Image effectG05(long handle);
    private native Image effectG06(long handle);
    private native Image effectG07(long handle);
    private native Image effectG08(long handle);
    private native Image effectG09(long handle);
    private native Image effectG10(long handle);
    private native Image effectG11(long handle);
    private native Image effectG12(long handle);
    private native Image effectG13(long handle);
    private native Image effectG14(long handle);
    private native Image effectG15(long handle);
    private native Image effectG16(long handle);

    /*
        Public
     */

    @Override
    public int getActiveSliderValue(int sliderType) {
        // Every slider type reports 0, since there is no adjustable amount.
        return 0;
    }

    /**
     * Type n from 1 to 16 calls the method numbered n; for example, 12 calls effectG12. Type 0 and
     * any value outside 1 to 16 return null.
     */
    public Image getEffect(int type) {
        Image effectImage = null;
        switch (type) {
            case 1:
                effectImage = effectG01(coreHandle);
                break;
            case 2:
                effectImage = effectG02(coreHandle);
                break;
            case 3:
                effectImage = effectG03(coreHandle);
                break;
            case 4:
                effectImage = effectG04(coreHandle);
                break;
            case 5:
                effectImage = effectG05(coreHandle);
                break;
            case 6:
                effectImage = effectG06(coreHandle);
                break;
            case 7:
                effectImage = effectG07(coreHandle);
                break;
            case 8:
                effectImage = effectG08(coreHandle);
                break;
            case 9:
                effectImage = effectG09(coreHandle);
                break;
            case 10:
                effectImage = effectG10(coreHandle);
                break;
            case 11:
                effectImage = effectG11(coreHandle);
                break;
            case 12:
                effectImage = effectG12(coreHandle);
                break;
            case 13:
                effectImage = effectG13(coreHandle);
                break;
            case 14:
                effectImage = effectG14(coreHandle);
                break;
            case 15:
                effectImage = effectG15(coreHandle);
                break;
            case 16:
                effectImage = effectG16(coreHandle);
                break;
            default:
                effectImage = null;
                break;
        }
        return effectImage;
    }

    @Override
    public BasicValueType getParams() {
        // No BasicValueType is used: the type is kept in the Bundle, and setParams ignores its
        // argument.
        return null;
    }

    public int getType() {
        // A missing key reads as 0, the same default that process uses.
        return getBundle().getInt(KEY_GRAY_TYPE, 0);
    }

    @Override
    public boolean isTrivial() {
        // True while no type is set, in which case process returns null.
        return (0 == getType());
    }

    @Override
    public Image process() {
        return getEffect(getBundle().getInt(KEY_GRAY_TYPE, 0));
    }

    @Override
    public void setParams(BasicValueType params) {
        return;
    }

    public void setType(int value) {
        // Values outside 1 to 16 are kept but make process return null.
        getBundle().putInt(KEY_GRAY_TYPE, value);
    }

    @Override
    public String toString() {
        // Gives, for example, "eg3" for type 3; the prefix sets it apart from EffectFilter's "ef"
        // strings.
        return ("eg" + getType());
    }

}
