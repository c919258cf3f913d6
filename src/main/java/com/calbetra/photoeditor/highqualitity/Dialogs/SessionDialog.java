/*
 * Confirmation dialog for resetting the current session, with the title, message and the Cancel
 * and Reset button labels taken from string resources.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class SessionDialog extends StandartSwipingDialog {

    public SessionDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.cancel_session);
        messageTxt = context.getString(R.string.are_you_sure_to_reset_session);
        buttonCancelTxt = context.getString(R.string.Cancel);
        buttonOkTxt = context.getString(R.string.Reset);
    }
}
