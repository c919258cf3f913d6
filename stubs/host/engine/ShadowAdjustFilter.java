/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.AdjustFilter: sharpen, then one
 * colour matrix (exposure, brightness, contrast, saturation, hue, sepia, warmth, tint), then a
 * tone curve (gamma, highlights, shadows). The default values leave the image unchanged.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.AdjustFilter;
import us.quasatro.eagle.Filters.Values.AdjustValues;
import us.quasatro.eagle.Image;

@Implements(value = AdjustFilter.class, isInAndroidSdk = false)
public class ShadowAdjustFilter extends ShadowBasicFilter {

    private static final float[] SEPIA = {0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0};

    @Implementation
    protected Image adjustAll(long handle, AdjustValues v) {
        Pixels src = Heap.get(handle);
        if (v.get_sharpen() > 0) {
            src = mix(blur(src, 1), src, null, 1 + v.get_sharpen());
        }
        float e = (float) Math.pow(2, v.get_exposure()), c = v.get_contrast(), offset = 128 * (1 - c) + 255 * v.get_brightness();
        float[] m = mul(diag(c, offset, offset, offset), diag(e, 0, 0, 0));
        m = mul(hue(v.get_hue()), mul(saturation(v.get_saturation()), m));
        float[] sepia = new float[12];
        for (int i = 0; i < 12; i++) {
            sepia[i] = IDENTITY[i] + (SEPIA[i] - IDENTITY[i]) * v.get_sepia();
        }
        m = mul(diag(1, 100 * v.get_warmth(), -40 * v.get_tint(), -100 * v.get_warmth()), mul(sepia, m));
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            float t = (float) Math.pow(i / 255f, 1 / v.get_gamma());
            t = t > 0.5f ? 0.5f + (t - 0.5f) * v.get_highlights() : t + (0.5f - t) * v.get_shadow() / 300f;
            curve[i] = Pixels.clamp(Math.round(t * 255));
        }
        return ShadowImage.image(apply(src, m, curve));
    }
}
