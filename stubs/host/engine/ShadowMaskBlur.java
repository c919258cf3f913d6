/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.MaskBlur: the blur of Blur,
 * applied as far as the mask's coverage goes.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.MaskBlur;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

@Implements(value = MaskBlur.class, isInAndroidSdk = false)
public class ShadowMaskBlur extends ShadowBasicFilter {

    @Implementation
    protected Image maskBlur(long imgHandle, long maskHandle, BlurValues params) {
        Pixels src = Heap.get(imgHandle);
        return ShadowImage.image(mix(src, blur(src, params.getRadius()), Heap.get(maskHandle), 1));
    }
}
