/*
 * Base for native image filters. The constructor creates a native filter from the source image's
 * handle, subclasses keep their parameters in a Bundle and run process through that handle, and
 * finalize releases it.
 */
package us.quasatro.eagle.Filters;

import android.os.Bundle;

import us.quasatro.eagle.Filters.Values.BasicValueType;
import us.quasatro.eagle.Image;

public abstract class BasicFilter {

    protected long coreHandle;
    private Bundle filterBundle;

    public BasicFilter(Image resourceImage, Bundle bundle) {
        coreHandle = init(resourceImage.getHandle());

        // A null bundle is replaced by an empty one, so getBundle never returns null.
        if (null != bundle) {
            filterBundle = bundle;
        } else {
            filterBundle = new Bundle();
        }
    }


    protected native long init(long handle);
    protected native void release(long handle);

    /*
        Public
     */

    @Override
    protected void finalize() throws Throwable {
        release(coreHandle);
        super.finalize();
    }

    public abstract int getActiveSliderValue(int sliderType);

    public Bundle getBundle() {
        return filterBundle;
    }

    public abstract BasicValueType getParams();
    public abstract boolean isTrivial();
    public abstract Image process();
    public abstract void setParams(BasicValueType params);
    @Override
    public abstract String toString();

}
