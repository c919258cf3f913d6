/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.EffectFilter: preset n is one
 * fixed colour matrix made from n (hue turn n / 5, saturation n % 5, contrast n % 3, warmth n % 4),
 * so no two presets are alike. Alpha is kept.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.EffectFilter;
import us.quasatro.eagle.Image;

@Implements(value = EffectFilter.class, isInAndroidSdk = false)
public class ShadowEffectFilter extends ShadowBasicFilter {

    private static Image effect(long handle, int n) {
        float c = 1 + (n % 3 - 1) * 0.2f, warm = (n % 4 - 1.5f) * 20, offset = 128 * (1 - c);
        float[] m = mul(hue((n / 5 - 3) * 0.4f), saturation(0.4f + n % 5 * 0.3f));
        return ShadowImage.image(apply(Heap.get(handle), mul(diag(c, offset + warm, offset, offset - warm), m), null));
    }

    @Implementation
    protected Image effectE01(long handle) {
        return effect(handle, 1);
    }

    @Implementation
    protected Image effectE02(long handle) {
        return effect(handle, 2);
    }

    @Implementation
    protected Image effectE03(long handle) {
        return effect(handle, 3);
    }

    @Implementation
    protected Image effectE04(long handle) {
        return effect(handle, 4);
    }

    @Implementation
    protected Image effectE05(long handle) {
        return effect(handle, 5);
    }

    @Implementation
    protected Image effectE06(long handle) {
        return effect(handle, 6);
    }

    @Implementation
    protected Image effectE07(long handle) {
        return effect(handle, 7);
    }

    @Implementation
    protected Image effectE08(long handle) {
        return effect(handle, 8);
    }

    @Implementation
    protected Image effectE09(long handle) {
        return effect(handle, 9);
    }

    @Implementation
    protected Image effectE10(long handle) {
        return effect(handle, 10);
    }

    @Implementation
    protected Image effectE11(long handle) {
        return effect(handle, 11);
    }

    @Implementation
    protected Image effectE12(long handle) {
        return effect(handle, 12);
    }

    @Implementation
    protected Image effectE13(long handle) {
        return effect(handle, 13);
    }

    @Implementation
    protected Image effectE14(long handle) {
        return effect(handle, 14);
    }

    @Implementation
    protected Image effectE15(long handle) {
        return effect(handle, 15);
    }

    @Implementation
    protected Image effectE16(long handle) {
        return effect(handle, 16);
    }

    @Implementation
    protected Image effectE17(long handle) {
        return effect(handle, 17);
    }

    @Implementation
    protected Image effectE18(long handle) {
        return effect(handle, 18);
    }

    @Implementation
    protected Image effectE19(long handle) {
        return effect(handle, 19);
    }

    @Implementation
    protected Image effectE20(long handle) {
        return effect(handle, 20);
    }

    @Implementation
    protected Image effectE21(long handle) {
        return effect(handle, 21);
    }

    @Implementation
    protected Image effectE22(long handle) {
        return effect(handle, 22);
    }

    @Implementation
    protected Image effectE23(long handle) {
        return effect(handle, 23);
    }

    @Implementation
    protected Image effectE24(long handle) {
        return effect(handle, 24);
    }

    @Implementation
    protected Image effectE25(long handle) {
        return effect(handle, 25);
    }

    @Implementation
    protected Image effectE26(long handle) {
        return effect(handle, 26);
    }

    @Implementation
    protected Image effectE27(long handle) {
        return effect(handle, 27);
    }

    @Implementation
    protected Image effectE28(long handle) {
        return effect(handle, 28);
    }

    @Implementation
    protected Image effectE29(long handle) {
        return effect(handle, 29);
    }

    @Implementation
    protected Image effectE30(long handle) {
        return effect(handle, 30);
    }
}
