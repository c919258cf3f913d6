/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.Blur: a box blur of the values'
 * radius (0 = unchanged).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.Blur;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Image;

@Implements(value = Blur.class, isInAndroidSdk = false)
public class ShadowBlur extends ShadowBasicFilter {

    @Implementation
    protected Image blur(long handle, BlurValues params) {
        return ShadowImage.image(blur(Heap.<Pixels>get(handle), params.getRadius()));
    }
}
