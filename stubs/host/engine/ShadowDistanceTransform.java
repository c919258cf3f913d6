/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.DistanceTransform: each pixel's
 * distance (chamfer, in pixels) to the nearest pixel at least half covered by the source mask,
 * counted along the transform's directions only, as the coverage of a white mask: plain transforms
 * cap it at 255, normalized ones scale the largest distance to 255. A pixel no mask pixel reaches
 * is 255. premultiplyAlpha also scales the result by the source's missing coverage.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.DistanceTransform;
import us.quasatro.eagle.Image;

@Implements(value = DistanceTransform.class, isInAndroidSdk = false)
public class ShadowDistanceTransform {

    /** Neighbour steps as dx, dy pairs: BEFORE are those a top-down scan has visited, AFTER a bottom-up one. */
    private static final int[] UP = {0, -1}, DOWN = {0, 1}, LEFT = {-1, 0}, RIGHT = {1, 0}, NONE = {};
    private static final int[] BEFORE = {-1, 0, -1, -1, 0, -1, 1, -1}, AFTER = {1, 0, 1, 1, 0, 1, -1, 1};

    private static Image transform(long handle, boolean premultiplyAlpha, boolean normalized, int[] topDown, int[] bottomUp) {
        Pixels mask = Heap.get(handle);
        int n = mask.argb.length;
        float[] d = new float[n];
        for (int i = 0; i < n; i++) {
            d[i] = mask.argb[i] >>> 24 >= 128 ? 0 : Float.POSITIVE_INFINITY;
        }
        for (int k = 0; k < 2 * n; k++) {
            int i = k < n ? k : 2 * n - 1 - k, x = i % mask.width, y = i / mask.width;
            int[] steps = k < n ? topDown : bottomUp;
            for (int s = 0; s < steps.length; s += 2) {
                int nx = x + steps[s], ny = y + steps[s + 1];
                if (nx >= 0 && ny >= 0 && nx < mask.width && ny < mask.height) {
                    d[i] = Math.min(d[i], d[ny * mask.width + nx] + (float) Math.hypot(steps[s], steps[s + 1]));
                }
            }
        }
        float max = 0;
        for (float v : d) {
            max = v < Float.POSITIVE_INFINITY ? Math.max(max, v) : max;
        }
        Pixels out = new Pixels(mask.width, mask.height);
        for (int i = 0; i < n; i++) {
            float v = normalized ? d[i] * 255 / max : Math.min(255, d[i]);
            v *= premultiplyAlpha ? 1 - (mask.argb[i] >>> 24) / 255f : 1;
            out.argb[i] = Pixels.argb(Math.round(v), 255, 255, 255);
        }
        return ShadowImage.image(out);
    }

    @Implementation
    protected static Image distanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, false, BEFORE, AFTER);
    }

    @Implementation
    protected static Image downUpDistanceTransform(long handle) {
        return transform(handle, false, false, NONE, DOWN);
    }

    @Implementation
    protected static Image horizontalDistanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, false, LEFT, RIGHT);
    }

    @Implementation
    protected static Image lefRightDistanceTransform(long handle) {
        return transform(handle, false, false, LEFT, NONE);
    }

    @Implementation
    protected static Image normalizedDistanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, true, BEFORE, AFTER);
    }

    @Implementation
    protected static Image normalizedHorizontalDistanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, true, LEFT, RIGHT);
    }

    @Implementation
    protected static Image normalizedVerticalDistanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, true, UP, DOWN);
    }

    @Implementation
    protected static Image rightLeftDistanceTransform(long handle) {
        return transform(handle, false, false, NONE, RIGHT);
    }

    @Implementation
    protected static Image upDownDistanceTransform(long handle) {
        return transform(handle, false, false, UP, NONE);
    }

    @Implementation
    protected static Image verticalDistanceTransform(long handle, boolean premultiplyAlpha) {
        return transform(handle, premultiplyAlpha, false, UP, DOWN);
    }
}
