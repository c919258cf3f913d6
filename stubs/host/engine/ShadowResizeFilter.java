/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.ResizeFilter: the source scaled
 * down so its longer side is at most maxSize (0 = kept).
 */
package engine;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.ResizeFilter;
import us.quasatro.eagle.Image;

@Implements(value = ResizeFilter.class, isInAndroidSdk = false)
public class ShadowResizeFilter extends ShadowBasicFilter {

    @Implementation
    protected Image resize(long imgHandle, int maxSize) {
        Pixels src = Heap.get(imgHandle);
        float scale = maxSize > 0 ? Math.min(1f, (float) maxSize / Math.max(src.width, src.height)) : 1f;
        Bitmap bitmap = Bitmap.createScaledBitmap(src.toBitmap(), Math.round(src.width * scale), Math.round(src.height * scale), true);
        return ShadowImage.image(Pixels.of(bitmap));
    }
}
