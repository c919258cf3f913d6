/*
 * A base for dialogs that can be swiped away: it picks the window feature by platform level and
 * leaves the layout and views to subclasses.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.os.Build;
import android.view.Window;

public abstract class SwipingDialog extends QuasatroDialog {

    public SwipingDialog(Context context) {
        super(context);
    }

    @Override
    protected void setRequestWindowFeature() {
        // Swipe-to-dismiss is requested only from API 20 (KITKAT_WATCH) through API 24 (N),
        // inclusive. On API 19 or API 26, for example, the window just drops its title.
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) && (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)) {
            requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
