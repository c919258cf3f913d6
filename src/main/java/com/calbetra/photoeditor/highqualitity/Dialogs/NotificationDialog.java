/*
 * Shows a caller-supplied title and message with one button whose label is the Cancel string
 * resource.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class NotificationDialog extends StandartSwipingDialog {

    private String receivedTitle = null;
    private String receivedMessage = null;

    /**
     * The texts are only kept here and copied into the display fields when initStrings runs.
     */
    public NotificationDialog(Context context, String title, String message) {
        super(context);
        receivedTitle = title;
        receivedMessage = message;
    }

    @Override
    protected void initStrings() {
        titleTxt = receivedTitle;
        messageTxt = receivedMessage;
        buttonOkTxt = context.getString(R.string.Cancel);
    }

}
