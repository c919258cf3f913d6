/*
 * Stand-in for the native engine behind us.quasatro.canvas.DrawableLayer: the layer's drawable
 * mask, which the cut and hair tools paint.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.DrawableLayer;
import us.quasatro.eagle.Image;

@Implements(value = DrawableLayer.class, isInAndroidSdk = false)
public class ShadowDrawableLayer extends ShadowImageLayer {

    @Implementation
    protected Image drawableMask(long handle) {
        return ShadowImage.image(Heap.<LayerData>get(handle).drawableMask);
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void setDrawableMask(long handle, long handleMaskImage) {
        Heap.<LayerData>get(handle).drawableMask = Heap.get(handleMaskImage);
    }
}
