/*
 * Wraps a native drawable layer handle. It can only be built from an existing handle, exposes and
 * replaces the layer's mask image through native calls, and releases the handle once when
 * finalized.
 */
package us.quasatro.canvas;

import us.quasatro.eagle.Image;

public class DrawableLayer extends ImageLayer
{

    private DrawableLayer(long handle) {
        coreHandle = handle;
    }

    private native Image drawableMask(long handle);
    private native void release(long handle);
    private native void setDrawableMask(long handle, long handleMaskImage);

    /*
        Public
     */

    public Image drawableMask() {
        return drawableMask(coreHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
        super.finalize();
    }

    @Override
    public long getHandle() {
        return coreHandle;
    }

    /**
     * Ignores a null mask or one whose handle is 0, so the current mask stays in place.
     */
    public void setDrawableMask(Image maskImage) {
        if (null != maskImage && 0 != maskImage.getHandle()) {
            setDrawableMask(coreHandle, maskImage.getHandle());
        }
    }

}
