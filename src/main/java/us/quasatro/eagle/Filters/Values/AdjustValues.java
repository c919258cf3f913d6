/*
 * Holds twelve image-adjustment settings as floats, each changed only through a range-checked
 * setter. isTrivial reports whether all of them still equal their starting values, and toString
 * packs them into one tagged string.
 */
package us.quasatro.eagle.Filters.Values;

public class AdjustValues extends BasicValueType {

    /**
     * The starting values double as the neutral values checked in isTrivial: 1.0 for contrast,
     * saturation, gamma and highlights, and 0 for the rest. Highlights starts at the top of its
     * allowed range rather than in the middle.
     */
    private float brightness = 0f;
    private float warmth = 0f;
    private float contrast = 1.0f;
    private float hue = 0.0f;
    private float saturation = 1.0f;
    private float tint = 0.0f;
    private float sepia = 0.0f;
    private float exposure = 0.0f;
    private float gamma = 1.0f;
    private float highlights = 1.0f;
    private float shadow = 0.0f;
    private float sharpen = 0.0f;

    public float get_brightness() {
        return brightness;
    }

    public float get_contrast() {
        return contrast;
    }

    public float get_exposure() {
        return exposure;
    }

    public float get_gamma() {
        return gamma;
    }

    public float get_highlights() {
        return highlights;
    }

    public float get_hue() {
        return hue;
    }

    public float get_saturation() {
        return saturation;
    }

    public float get_sepia() {
        return sepia;
    }

    public float get_shadow() {
        return shadow;
    }

    public float get_sharpen() {
        return sharpen;
    }

    public float get_tint() {
        return tint;
    }

    public float get_warmth() {
        return warmth;
    }

    @Override
    public boolean isTrivial() {
        // Uses exact float equality. A value moved and then set back exactly to its start, for
        // example with set_contrast(1.0f), makes the set trivial again, while 0.9999f does not.
        return brightness == 0f &&
                warmth == 0f &&
                contrast == 1.0f &&
                hue == 0.0f &&
                saturation == 1.0f &&
                tint == 0.0f &&
                sepia == 0.0f &&
                exposure == 0.0f &&
                gamma == 1.0f &&
                highlights == 1.0f &&
                shadow == 0.0f &&
                sharpen == 0.0f;
    }

    /**
     * Any value between [-1.0, 1.0] allowed.
     */
    public void set_brightness(float brightness) {
        // Out-of-range input is dropped silently and the previous value is kept, so
        // set_brightness(1.5f) leaves brightness unchanged. NaN fails both comparisons and is
        // dropped too. Every setter below follows the same pattern.
        if (brightness >= -1.0f && brightness <= 1.0f) {
            this.brightness = brightness;
        }
    }

    /**
     * Any value between [0.0, 2.0] allowed.
     */
    public void set_contrast(float contrast) {
        if (contrast >= 0.0f && contrast <= 2.0f) {
            this.contrast = contrast;
        }
    }

    /**
     * Any value between [-1.0, 1.0] allowed.
     */
    public void set_exposure(float exposure) {
        if (exposure >= -1.0f && exposure <= 1.0f) {
            this.exposure = exposure;
        }
    }

    /**
     * Any value between [0.0, 3.0] allowed.
     */
    public void set_gamma(float gamma) {
        // Both ends are inclusive, so gamma 0.0 and 3.0 are each accepted.
        if (gamma >= 0.0f && gamma <= 3.0f) {
            this.gamma = gamma;
        }
    }

    /**
     * Any value between [0.0, 1.0] allowed.
     */
    public void set_highlights(float highlights) {
        if (highlights >= 0.0f && highlights <= 1.0f) {
            this.highlights = highlights;
        }
    }

    /**
     * Any value between [-2.5, 2.5] allowed.
     */
    public void set_hue(float hue) {
        if (hue >= -2.5f && hue <= 2.5f) {
            this.hue = hue;
        }
    }

    /**
     * Any value between [0.0, 2.0] allowed.
     */
    public void set_saturation(float saturation) {
        if (saturation >= 0.0f && saturation <= 2.0f) {
            this.saturation = saturation;
        }
    }

    /**
     * Any value between [-1.0, 1.0] allowed.
     */
    public void set_sepia(float sepia) {
        if (sepia >= -1.0f && sepia <= 1.0f) {
            this.sepia = sepia;
        }
    }

    /**
     * Any value between [-300.0, 300.0] allowed.
     */
    public void set_shadow(float shadow) {
        // Shadow's range is far wider than the others: set_shadow(250f) is stored, while
        // set_shadow(301f) is ignored.
        if (shadow >= -300.0f && shadow <= 300.0f) {
            this.shadow = shadow;
        }
    }

    /**
     * Any value between [0.0, 1.0] allowed.
     */
    public void set_sharpen(float sharpen) {
        if (sharpen >= 0.0f && sharpen <= 1.0f) {
            this.sharpen = sharpen;
        }
    }

    /**
     * Any value between [-1.0, 1.0] allowed.
     */
    public void set_tint(float tint) {
        if (tint >= -1.0f && tint <= 1.0f) {
            this.tint = tint;
        }
    }

    /**
     * Any value between [-1.0, 1.0] allowed.
     */
    public void set_warmth(float warmth) {
        if (warmth >= -1.0f && warmth <= 1.0f) {
            this.warmth = warmth;
        }
    }

    @Override
    public String toString() {
        // Each value follows a two-letter tag with no separator. The defaults therefore give
        // br0.0wa0.0co1.0hu0.0sa1.0ti0.0se0.0ex0.0ga1.0hi1.0sh0.0sr0.0.
        return "br" + brightness
                + "wa" + warmth
                + "co" + contrast
                + "hu" + hue
                + "sa" + saturation
                + "ti" + tint
                + "se" + sepia
                + "ex" + exposure
                + "ga" + gamma
                + "hi" + highlights
                + "sh" + shadow
                + "sr" + sharpen;
    }
}
