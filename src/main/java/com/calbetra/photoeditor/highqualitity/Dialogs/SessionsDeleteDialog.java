/*
 * Confirmation dialog for deleting a session, whose message appends the given session name to a
 * resource text.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class SessionsDeleteDialog extends StandartSwipingDialog {

    private String name;
    public SessionsDeleteDialog(Context context, String string) {
        super(context);
        // The leading space separates the name from the message text; for "Beach" the message ends
        // in " Beach".
        name = " "+string;
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.delete_session);
        messageTxt = context.getString(R.string.delete_session_dialog)+name;
        buttonCancelTxt = context.getString(R.string.cancel);
        buttonOkTxt = context.getString(R.string.delete);
    }
}
