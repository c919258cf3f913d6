/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.MaskGray: the gray of Gray,
 * applied as far as the mask's coverage goes.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.MaskGray;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

@Implements(value = MaskGray.class, isInAndroidSdk = false)
public class ShadowMaskGray extends ShadowBasicFilter {

    @Implementation
    protected Image maskGray(long imgHandle, long maskHandle, GrayValues params) {
        Pixels src = Heap.get(imgHandle);
        return ShadowImage.image(mix(src, apply(src, saturation(1 - params.getMagnitude()), null), Heap.get(maskHandle), 1));
    }
}
