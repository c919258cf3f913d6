/*
 * Confirmation dialog for logging out, setting the title, message and both button labels from
 * string resources, with the confirm button reusing the title's text.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class LogOutDialog extends StandartSwipingDialog {

    public LogOutDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.log_out);
        messageTxt = context.getString(R.string.log_out_msg);
        buttonOkTxt = context.getString(R.string.log_out);
        buttonCancelTxt = context.getString(R.string.cancel);
    }
}
