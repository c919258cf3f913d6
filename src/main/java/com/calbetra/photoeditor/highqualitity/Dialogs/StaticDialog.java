/*
 * A dialog base that derives straight from QuasatroDialog rather than SwipingDialog, so it never
 * asks for swipe-to-dismiss. It always requests a window without a title, uses the dialog_static
 * layout and binds the title, message, cancel and OK views.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

public abstract class StaticDialog extends QuasatroDialog {

    public StaticDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_static_title);
        messageView = findViewById(R.id.dialog_static_message);
        buttonCancelView = findViewById(R.id.dialog_static_button_cancel);
        buttonOkView = findViewById(R.id.dialog_static_button_ok);
    }

    /**
     * Window features only take effect if they are requested before the content is set.
     */
    @Override
    protected void setRequestWindowFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_static);
    }

}
