/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.Gray: the source desaturated by
 * the magnitude (1 = fully gray).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.Gray;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

@Implements(value = Gray.class, isInAndroidSdk = false)
public class ShadowGray extends ShadowBasicFilter {

    @Implementation
    protected Image gray(long imgHandle, GrayValues params) {
        return ShadowImage.image(apply(Heap.get(imgHandle), saturation(1 - params.getMagnitude()), null));
    }
}
