/*
 * A swipe-capable dialog base that uses the shared dialog_swiping layout. It binds the title,
 * message, cancel and OK views into the inherited fields and leaves their text and actions to
 * subclasses.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

public abstract class StandartSwipingDialog extends SwipingDialog {
    public StandartSwipingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_swiping_title);
        messageView = findViewById(R.id.dialog_swiping_message);
        buttonCancelView = findViewById(R.id.dialog_swiping_button_cancel);
        buttonOkView = findViewById(R.id.dialog_swiping_button_ok);
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_swiping);
    }
}
