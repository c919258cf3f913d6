/*
 * Runs a two-step rating prompt: it first asks whether the user enjoys the app, then asks either
 * for a store review or for feedback by email. Its own button listeners only forward 0 or 1 to the
 * current result callback without closing. Each answer swaps in the callback for the next step, so
 * the same two buttons drive both steps.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;

/**
 * A dialog for rating current application.
 */
public class RateQuasatroDialog extends StandartSwipingDialog {

    /**
     * Select which set of texts changeStrings shows; they are used only as switch keys.
     */
    private final int DIALOG_RATE_LIKE = 1;
    private final int DIALOG_RATE_DISLIKE = 2;

    /**
     * Constructor.
     * @param context Context, in which dialog should be created.
     */
    public RateQuasatroDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base creation binds the button views, so this must run before they get new listeners.
        super.onCreate(savedInstanceState);

        setNewClickListeners();
        // Installed during onCreate, so any result callback a caller set before the dialog was
        // first shown is replaced by this chain.
        setNewDialogResult();
    }

    private void setNewClickListeners() {
        // Cancel reports 0 and does not close; closing is left to the step callbacks.
        buttonCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogResult != null){
                    dialogResult.finish(0);
                }
            }
        });
        buttonOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogResult != null){
                    dialogResult.finish(1);
                }
            }
        });
    }

    private void setNewDialogResult() {
        setDialogResult(new OnDialogResult() {
            @Override
            public void finish(int result) {
                if(result == 1){
                    // A yes on the first step rewrites the texts in place and makes the next
                    // answer decide between opening the store and just closing.
                    changeStrings(DIALOG_RATE_LIKE);
                    setDialogResult(new OnDialogResult() {
                        @Override
                        public void finish(int result) {
                            if(result == 1){
                                // Marks the user as a reviewer before the market is launched, then
                                // closes.
                                Exporter.makeUserReviewer();
                                Exporter.launchMarket();
                                forceClose();
                            }else{
                                forceClose();
                            }
                        }
                    });
                }else if(result == 0){
                    changeStrings(DIALOG_RATE_DISLIKE);
                    // Second step after a no: OK calls sendMail with this context, and either
                    // answer closes.
                    setDialogResult(new OnDialogResult() {
                        @Override
                        public void finish(int result) {
                            if(result == 1){
                                Exporter.sendMail(context);
                            }
                            forceClose();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.rate_quasatro);
        messageTxt = context.getString(R.string.enjoying_quasatro);
        buttonCancelTxt = context.getString(R.string.not_really);
        buttonOkTxt = context.getString(R.string.yes);

    }

    /**
     * Writes straight to the views because the dialog is already showing; an unknown variant
     * changes nothing.
     */
    private void changeStrings(int dialogVariant) {
        switch (dialogVariant){
            case DIALOG_RATE_LIKE:
                titleView.setText(context.getString(R.string.Leave_a_review));
                messageView.setText(context.getString(R.string.rate_our_app));
                buttonCancelView.setText(context.getString(R.string.no_thanks));
                buttonOkView.setText(context.getString(R.string.ok_sure_1862ccbc7696370967d10d81d609bf3e));
                break;
            case DIALOG_RATE_DISLIKE:
                titleView.setText(context.getString(R.string.send_us_email));
                messageView.setText(context.getString(R.string.please_send_us_feedback));
                buttonCancelView.setText(context.getString(R.string.no_thanks));
                buttonOkView.setText(context.getString(R.string.ok_sure_1862ccbc7696370967d10d81d609bf3e));
                break;
        }
    }
}
