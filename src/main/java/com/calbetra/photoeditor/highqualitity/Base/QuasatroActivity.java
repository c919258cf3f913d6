/*
 * Gives the app's activities one call that styles the status bar and a single place to show a
 * QuasatroDialog.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.R;

/**
 * Common base of the app's activities: status bar styling and showing QuasatroDialogs.
 */
public abstract class QuasatroActivity extends AppCompatActivity {

    /**
     * The status bar is made transparent over the window background, which takes the app's
     * background_color drawable, so the bar shows the same gradient as the screens.
     */
    public void setStatusBarColor() {
        Window window = getWindow();
        // Without this flag the window does not draw the system bar backgrounds, so the
        // transparent color set next would have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawableResource(R.drawable.background_color);
    }

    public void showDialog(QuasatroDialog dialog) {
        dialog.show();
    }
}
