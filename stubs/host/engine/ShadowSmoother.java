/*
 * Stand-in for the native engine behind us.quasatro.eagle.Filters.Smoother: the mask blurred by a
 * fifth of the smooth radius, which softens its edges.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Filters.Smoother;
import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Filters.Values.SmoothValues;
import us.quasatro.eagle.Image;

@Implements(value = Smoother.class, isInAndroidSdk = false)
public class ShadowSmoother extends ShadowBasicFilter {

    @Implementation
    protected Image getMask(long imgHandle, BasicValueType smoothValues) {
        return ShadowImage.image(blur(Heap.<Pixels>get(imgHandle), ((SmoothValues) smoothValues).getRadius() / 5));
    }
}
