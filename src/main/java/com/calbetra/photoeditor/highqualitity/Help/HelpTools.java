/*
 * Help screen that, after the base top toolbar setup, swaps the close button's image to ic_close
 * when the toolbar exists.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.widget.ImageButton;

import com.calbetra.photoeditor.highqualitity.R;

public class HelpTools extends HelpActivity {

    @Override
    protected void setTopToolbar() {
        super.setTopToolbar();
        if (topToolbar != null) {
            ImageButton helpCloseView = topToolbar.findViewById(R.id.help_close_button);
            helpCloseView.setImageResource(R.mipmap.ic_close);
        }
    }

}
