/*
 * Applies one of thirty fixed native effects, chosen by an int type stored in the filter's Bundle
 * under KEY_EFFECT_TYPE. setType writes the type, and process and getType read it back with 0 as
 * the default. getEffect dispatches 1 to 30 to effectE01 through effectE30 on the filter's native
 * handle. Type 0 means no effect: isTrivial reports it, and process returns null for it. There are
 * no adjustable values, so getParams returns null and setParams does nothing.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Image;

public class EffectFilter extends BasicFilter {

    /**
     * Holds the effect type as an int; a missing key reads as 0.
     */
    public static final String KEY_EFFECT_TYPE = "key_effect_type";

    public EffectFilter(Image resourceImage, Bundle filterBundle) {
        super(resourceImage, filterBundle);
    }

    /**
     * Each native call takes the filter handle set up by BasicFilter and returns the resulting
     * Image.
     */
    private native Image effectE01(long handle);
    private native Image effectE02(long handle);
    private native Image effectE03(long handle);
    private native Image effectE04(long handle);
    private native Image effectE05(long handle);
    private native Image effectE06(long handle);
    private native Image effectE07(long handle);
    private native Image effectE08(long handle);
    private native Image effectE09(long handle);
    private native Image effectE10(long handle);
    private native Image effectE11(long handle);
    private native Image effectE12(long handle);
    private native Image effectE13(long handle);
    private native Image effectE14(long handle);
    private native Image effectE15(long handle);
    private native Image effectE16(long handle);
    private native Image effectE17(long handle);
    private native Image effectE18(long handle);
    private native Image effectE19(long handle);
    private native Image effectE20(long handle);
    private native Image effectE21(long handle);
    private native Image effectE22(long handle);
    private native Image effectE23(long handle);
    private native Image effectE24(long handle);
    private native Image effectE25(long handle);
    private native Image effectE26(long handle);
    private native Image effectE27(long handle);
    private native Image effectE28(long handle);
    private native Image effectE29(long handle);
    private native Image effectE30(long handle);

    /*
        Public
     */

    @Override
    public int getActiveSliderValue(int sliderType) {
        // No effect has an adjustable amount, so every slider type reports 0.
        return 0;
    }

    /**
     * Type n from 1 to 30 calls the method numbered n; for example, 7 calls effectE07. Type 0,
     * negative values and values above 30 return null without any native call.
     */
    public Image getEffect(int type) {
        Image effectImage = null;
        switch (type) {
            case 1:
                effectImage = effectE01(coreHandle);
                break;
            case 2:
                effectImage = effectE02(coreHandle);
                break;
            case 3:
                effectImage = effectE03(coreHandle);
                break;
            case 4:
                effectImage = effectE04(coreHandle);
                break;
            case 5:
                effectImage = effectE05(coreHandle);
                break;
            case 6:
                effectImage = effectE06(coreHandle);
                break;
            case 7:
                effectImage = effectE07(coreHandle);
                break;
            case 8:
                effectImage = effectE08(coreHandle);
                break;
            case 9:
                effectImage = effectE09(coreHandle);
                break;
            case 10:
                effectImage = effectE10(coreHandle);
                break;
            case 11:
                effectImage = effectE11(coreHandle);
                break;
            case 12:
                effectImage = effectE12(coreHandle);
                break;
            case 13:
                effectImage = effectE13(coreHandle);
                break;
            case 14:
                effectImage = effectE14(coreHandle);
                break;
            case 15:
                effectImage = effectE15(coreHandle);
                break;
            case 16:
                effectImage = effectE16(coreHandle);
                break;
            case 17:
                effectImage = effectE17(coreHandle);
                break;
            case 18:
                effectImage = effectE18(coreHandle);
                break;
            case 19:
                effectImage = effectE19(coreHandle);
                break;
            case 20:
                effectImage = effectE20(coreHandle);
                break;
            case 21:
                effectImage = effectE21(coreHandle);
                break;
            case 22:
                effectImage = effectE22(coreHandle);
                break;
            case 23:
                effectImage = effectE23(coreHandle);
                break;
            case 24:
                effectImage = effectE24(coreHandle);
                break;
            case 25:
                effectImage = effectE25(coreHandle);
                break;
            case 26:
                effectImage = effectE26(coreHandle);
                break;
            case 27:
                effectImage = effectE27(coreHandle);
                break;
            case 28:
                effectImage = effectE28(coreHandle);
                break;
            case 29:
                effectImage = effectE29(coreHandle);
                break;
            case 30:
                effectImage = effectE30(coreHandle);
                break;
            default:
                effectImage = null;
                break;
        }
        return effectImage;
    }

    @Override
    public BasicValueType getParams() {
        // Returns null because the effect type lives directly in the Bundle, not in a
        // BasicValueType.
        return null;
    }

    /**
     * Reads the same key with the same default as process, so isTrivial and process agree on the
     * type.
     */
    public int getType() {
        return getBundle().getInt(KEY_EFFECT_TYPE, 0);
    }

    @Override
    public boolean isTrivial() {
        // True for type 0, the default when no type has been set; process then returns null, so a
        // caller that checks this can skip process.
        return (0 == getType());
    }

    @Override
    public Image process() {
        return getEffect(getBundle().getInt(KEY_EFFECT_TYPE, 0));
    }

    @Override
    public void setParams(BasicValueType params) {
        // Parameters are ignored because effects are selected only by type.
        return;
    }

    public void setType(int value) {
        // Replaces any earlier type. Values outside 1 to 30 are stored but make process return
        // null.
        getBundle().putInt(KEY_EFFECT_TYPE, value);
    }

    @Override
    public String toString() {
        // Gives, for example, "ef7" for type 7 and "ef0" when no type is set.
        return ("ef" + getType());
    }

}
