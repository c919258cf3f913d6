/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.EffectGray: preset n is gray made
 * with one of four channel mixes ((n - 1) % 4: plain, red, green or blue filter) and one of four
 * contrasts ((n - 1) / 4). Alpha is kept.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.EffectGray;
import us.quasatro.eagle.Image;

@Implements(value = EffectGray.class, isInAndroidSdk = false)
public class ShadowEffectGray extends ShadowBasicFilter {

    private static final float[][] MIX = {{0.299f, 0.587f, 0.114f}, {0.6f, 0.3f, 0.1f}, {0.2f, 0.7f, 0.1f}, {0.2f, 0.3f, 0.5f}};

    private static Image effect(long handle, int n) {
        float[] w = MIX[(n - 1) % 4];
        float c = 0.8f + (n - 1) / 4 * 0.25f;
        return ShadowImage.image(apply(Heap.get(handle), weights(w[0] * c, w[1] * c, w[2] * c, 0, 128 * (1 - c)), null));
    }

    @Implementation
    protected Image effectG01(long handle) {
        return effect(handle, 1);
    }

    @Implementation
    protected Image effectG02(long handle) {
        return effect(handle, 2);
    }

    @Implementation
    protected Image effectG03(long handle) {
        return effect(handle, 3);
    }

    @Implementation
    protected Image effectG04(long handle) {
        return effect(handle, 4);
    }

    @Implementation
    protected Image effectG05(long handle) {
        return effect(handle, 5);
    }

    @Implementation
    protected Image effectG06(long handle) {
        return effect(handle, 6);
    }

    @Implementation
    protected Image effectG07(long handle) {
        return effect(handle, 7);
    }

    @Implementation
    protected Image effectG08(long handle) {
        return effect(handle, 8);
    }

    @Implementation
    protected Image effectG09(long handle) {
        return effect(handle, 9);
    }

    @Implementation
    protected Image effectG10(long handle) {
        return effect(handle, 10);
    }

    @Implementation
    protected Image effectG11(long handle) {
        return effect(handle, 11);
    }

    @Implementation
    protected Image effectG12(long handle) {
        return effect(handle, 12);
    }

    @Implementation
    protected Image effectG13(long handle) {
        return effect(handle, 13);
    }

    @Implementation
    protected Image effectG14(long handle) {
        return effect(handle, 14);
    }

    @Implementation
    protected Image effectG15(long handle) {
        return effect(handle, 15);
    }

    @Implementation
    protected Image effectG16(long handle) {
        return effect(handle, 16);
    }
}
