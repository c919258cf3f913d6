/*
 * Confirmation dialog for deleting the account, filling in the title, message and both button
 * labels from string resources; the confirm button reuses the title's text.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class DeleteAccountDialog extends StandartSwipingDialog {

    public DeleteAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.delete_account);
        messageTxt = context.getString(R.string.delete_account_msg);
        buttonOkTxt = context.getString(R.string.delete_account);
        buttonCancelTxt = context.getString(R.string.cancel);
    }
}
