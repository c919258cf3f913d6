package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the app's dialogs. Subclasses supply the window feature, layout, views and texts, and
 * onCreate wires them in a fixed order.
 */
public abstract class QuasatroDialog extends Dialog {

    protected String titleTxt;
    protected String messageTxt;
    protected String buttonOkTxt;
    protected String buttonCancelTxt;

    protected TextView titleView;
    protected TextView messageView;
    protected TextView buttonOkView;
    protected TextView buttonCancelView;

    protected OnDialogResult dialogResult;

    protected Context context = null;

    /**
     * Callback, which is throwing when dialog's button will clicked.
     */
    public interface OnDialogResult{
        /**
         * The base buttons report 0 for cancel and 1 for OK; subclasses may pass other values.
         */
        public void finish(int result);
    }

    /**
     * Constructor.
     * @param context Context, in which dialog should be created.
     */
    public QuasatroDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // setSpecificContentView.
        setRequestWindowFeature();
        super.onCreate(savedInstanceState);
        setSpecificContentView();
        completeDialog();
    }

    /**
     * Set request window feature.
     */
    protected abstract void setRequestWindowFeature();

    /**
     * Set content view, definded for each dialog.
     */
    protected abstract void setSpecificContentView();

    /**
     * Complete layout as usual.
     */
    private void completeDialog(){
        // Views must be found before texts are merged into them. A subclass that leaves the title
        // or a button view unset must also leave its text null, since only messageView is
        // null-checked.
        initViews();
        initStrings();
        mergeParams();
        setClickListeners();
    }

    protected abstract void initViews();

    /**
     * Iinitialize strings for displaing.
     * <p/>
     * For showing texts you should set values to {@link #titleTxt}, {@link #messageTxt},
     * {@link #buttonOkTxt}, {@link #buttonCancelTxt} in {@link #initStrings} method.
     */
    protected abstract void initStrings();

    /**
     * Merge initialised strings to the corresponding fields.
     */
    private void mergeParams() {
        if(titleTxt != null){
            titleView.setText(titleTxt);
        }
        if(messageView == null || messageTxt == null){

        }else{
            messageView.setText(messageTxt);
        }
        if(buttonOkTxt != null){
            buttonOkView.setText(buttonOkTxt);
        }
        if(buttonCancelTxt != null){
            buttonCancelView.setText(buttonCancelTxt);
        }
    }

    /**
     * Set necessary click listeners. To change listeners set the dialog results.
     * <i>Note: Dialog results sets after completDialog method.</i>
     */
    private void setClickListeners() {
        if(buttonCancelView != null) {
            buttonCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes first, then reports. dialogResult is read at click time, so a
                    // listener set after onCreate still applies.
                    forceClose();
                    if (dialogResult != null) {
                        dialogResult.finish(0);
                    }
                }
            });
        }
        if(buttonOkView != null){
            buttonOkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forceClose();
                    if(dialogResult != null) {
                        dialogResult.finish(1);
                    }
                }
            });
        }
    }

    /**
     * Set Dialog results.
     * <b><i>Note: set the listener after completDialog.</i></b>
     */
    public void setDialogResult(OnDialogResult dialogResult){
        this.dialogResult = dialogResult;
    }

    /**
     * Force close the dialog, but save dialog's DialogResult.
     */
    public void forceClose(){
        // Dismisses only while showing, so a second call or a call before show does nothing.
        if(isShowing()){
            dismiss();
        }
    }
}
