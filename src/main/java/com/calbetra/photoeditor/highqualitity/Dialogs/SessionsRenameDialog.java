/*
 * A rename prompt for a session, built on SwipingDialog. It supplies the title and cancel strings,
 * binds the views of its own layout and wires the OK button. OK closes the dialog and hands the
 * typed text to the caller's OnDialogResult; if the field holds an empty string, the tap is
 * ignored and the dialog stays open.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

public class SessionsRenameDialog extends SwipingDialog {

    private String name;
    /**
     * Receives the new name. It is called only from the OK button, after the dialog has already
     * been dismissed.
     */
    private OnDialogResult dialogResult;

    public SessionsRenameDialog(Context context, String name, OnDialogResult dialogResult) {
        super(context);
        this.dialogResult = dialogResult;
        this.name = " " + name;
    }

    /**
     * Dismisses only while the dialog is showing, so calling it on a dialog that is already closed
     * does nothing.
     */
    @Override
    public void forceClose() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.rename_session);
        buttonCancelTxt = context.getString(R.string.cancel);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_rename_title);

        final EditText text = findViewById(R.id.dialog_rename_message);

        buttonCancelView = findViewById(R.id.dialog_rename_button_cancel);

        TextView buttonOk = findViewById(R.id.dialog_rename_button_ok);
        buttonOk.setText(context.getString(R.string.ok));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is rejected; a name made of spaces alone passes
                // through unchanged.
                if (!text.getText().toString().equals("")) {
                    // Closing first means the callback runs with the dialog already dismissed.
                    forceClose();
                    dialogResult.finish(text.getText().toString());
                }
            }
        });
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_rename_session);
    }

    /**
     * Implemented by the caller to receive the entered name.
     */
    public interface OnDialogResult {
        void finish(String result);
    }
}
