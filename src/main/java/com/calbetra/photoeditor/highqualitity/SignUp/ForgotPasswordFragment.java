/*
 * Requests a password-reset email for an address the user enters. The send button acts only while
 * the email field was valid at its last focus change. onFocusChange keeps the button's click
 * listener and a covering inactive layer in step with that validity. The button and the keyboard
 * Done key both lead to forgotRequest. On success it adds a confirmation screen, and on failure it
 * shows the server's message. Skip simply pops the screen.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Dialogs.ResponseErrorDialog;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.ValidatedEditText;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {
    private ValidatedEditText email;
    /**
     * Clickable only while onFocusChange has found the email valid. onViewCreated never gives it a
     * listener itself.
     */
    private RelativeLayout sent;
    /**
     * Shown over the send button while the email is invalid, to mark it inactive.
     */
    private View inActiveLayer;
    private ProgressBar progressBar;
    @Override
    protected int getLayout() {
        return R.layout.fragment_forgot_password;
    }
    @Override
    public void onClick(View view) {
        // The keyboard is hidden before either action, including the pop from skip.
        hideKeyboard();
        switch (view.getId()){
            case R.id.forgot_sent:
                forgotRequest();
                break;
            case R.id.forgot_skip:
                communicator.createTransition(null, TransitionMode.POP,null);
                break;
        }

    }

    @Override
    public void onFocusChange(ValidatedEditText editText, boolean focusChange) {
        // Validity is checked on every focus change, gained or lost. Until the first such change
        // the send button stays inert.
        if(editText.isValid()){
            inActiveLayer.setVisibility(View.GONE);
            sent.setOnClickListener(this);
        }else{
            inActiveLayer.setVisibility(View.VISIBLE);
            sent.setOnClickListener(null);
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.forgot_progress_bar);
        inActiveLayer = view.findViewById(R.id.forgot_btn_in_active_layer);
        email = view.findViewById(R.id.forgot_email);
        email.setOnFocusChangeListener(this);
        TextView skip = view.findViewById(R.id.forgot_skip);
        sent = view.findViewById(R.id.forgot_sent);
        // Only skip is wired here. The send button is wired by onFocusChange.
        skip.setOnClickListener(this);
        email.setActionType(EditorInfo.IME_ACTION_DONE);
        email.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode == EditorInfo.IME_ACTION_DONE) {
                    // Done checks validity itself, because the button's state is updated only on
                    // focus changes and may be stale while typing.
                    if(email.isValid()) {
                        forgotRequest();
                    }
                }
            }
        });
    }
    /**
     * Does no validation of its own. Both callers make sure the email was found valid first.
     */
    private void forgotRequest() {
        progressBar.setVisibility(View.VISIBLE);
        QuasatroApplication.get().getApiClient().forgotPassword(email.getText(), new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean success, String message) {
                if(isVisible()) {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        // Adds the success screen on top with the same top-down enter and top-up
                        // exit used by the account screens.
                        ResetPasswordSuccessFragment resetFragment = new ResetPasswordSuccessFragment();
                        resetFragment.setEnterTopDown();
                        resetFragment.setExitTopUp();
                        communicator.createTransition(resetFragment, TransitionMode.ADD, null);
                    } else {
                        if (message != null) {
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                        }
                    }
                }
            }
        });
    }
}
