/*
 * Error dialog whose message is the text passed in, prefixed by a space, with a single close
 * button.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

public class ResponseErrorDialog extends StandartSwipingDialog {

    private String name;

    public ResponseErrorDialog(Context context, String string) {
        super(context);
        // A null argument yields " null".
        name = " "+string;
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.error);
        messageTxt = name;
        buttonOkTxt = context.getString(R.string.close);
    }
}
