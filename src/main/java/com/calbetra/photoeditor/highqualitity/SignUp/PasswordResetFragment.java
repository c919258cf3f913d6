/*
 * Runs the screen that sets a new password using a recovery token taken from the fragment's
 * arguments under key_recover_password. The confirm field is handed the password field, and every
 * focus change in either field decides whether the submit button is live and its overlay hidden.
 * Submitting, by the button or by the done action on the confirm field, sends the token and both
 * texts to the API client's recoverPassword. Success refreshes the drawer menu and pops this
 * screen; failure shows the server's message in an error dialog.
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
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;
import com.calbetra.photoeditor.highqualitity.Utils.ValidatedEditText;

public class PasswordResetFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {
    private ValidatedEditText password;
    private ValidatedEditText confirmPassword;
    private View inActiveLayer;
    private RelativeLayout signIn;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_password_reset;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.pass_reset_progress_bar);

        password = view.findViewById(R.id.pass_reset_password);
        confirmPassword = view.findViewById(R.id.pass_reset_confirm_password);
        confirmPassword.putPasswordItem(password);

        inActiveLayer = view.findViewById(R.id.pass_reset_btn_in_active_layer);

        signIn = view.findViewById(R.id.pass_reset_sign_in);

        TextView privacyPolicyText = view.findViewById(R.id.pass_reset_privacy_policy);
        TextView termsOfUseText = view.findViewById(R.id.pass_reset_terms_of_use);

        password.setOnFocusChangeListener(this);
        confirmPassword.setOnFocusChangeListener(this);
        privacyPolicyText.setOnClickListener(this);
        termsOfUseText.setOnClickListener(this);

        confirmPassword.setActionType(EditorInfo.IME_ACTION_DONE);
        // Unlike the button, which follows the last focus change, this calls isValid on both
        // fields at the moment done fires, so it reflects the current input.
        confirmPassword.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    if (password.isValid() && confirmPassword.isValid()) {
                        resetRequest();
                    }
                }
            }
        });
    }

    @Override
    public void onFocusChange(ValidatedEditText editText, boolean hasFocus) {
        // Both fields must be valid to attach this fragment as the button's listener; otherwise
        // the overlay shows and the listener is cleared, so taps do nothing.
        if (password.isValid() && confirmPassword.isValid()) {
            inActiveLayer.setVisibility(View.GONE);
            signIn.setOnClickListener(this);
        } else {
            inActiveLayer.setVisibility(View.VISIBLE);
            signIn.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pass_reset_terms_of_use: {
                Exporter.goToTermsOfUse();
                break;
            }
            case R.id.pass_reset_privacy_policy: {
                Exporter.goToPrivacyPolicy();
                break;
            }
            case R.id.pass_reset_sign_in: {
                resetRequest();
                break;
            }
        }
    }

    /**
     * Every step, the progress bar first, depends on the token being present.
     */
    private void resetRequest() {
        // The token is read from the arguments on each submit, not kept in a field.
        String token = argumentsBundle.getString("key_recover_password");

        if (token != null) {
            progressBar.setVisibility(View.VISIBLE);
            QuasatroApplication.get().getApiClient().recoverPassword(token, password.getText(), confirmPassword.getText(), new APIClient.SignUpListener() {
                @Override
                public void onSuccess(boolean isSuccess, String message) {
                    // A reply that arrives after the fragment stops being visible is dropped: the
                    // progress bar stays as it was, and no transition or dialog follows.
                    if (isVisible()) {
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess) {
                            // The drawer menu is refreshed before the pop, the reverse of the
                            // order that update uses in the login and sign-up screens.
                            communicator.updateDrawerMenu();
                            communicator.createTransition(null, TransitionMode.POP, null);
                        }
                        else {
                            if (message != null) {
                                communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                            }
                        }
                    }
                }
            });
        }
    }
}
