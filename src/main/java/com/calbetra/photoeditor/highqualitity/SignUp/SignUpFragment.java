/*
 * Runs the registration screen: name, email, password and confirm-password fields, plus Facebook
 * and Google sign-in, skip, and terms and privacy links. Each focus change re-checks all four
 * fields. Only when every field passes is the sign-up button given a listener, its overlay hidden
 * and corrValid set, and corrValid also gates the done action on the confirm field. A local
 * sign-up sends all four texts to the API client and, on success, opens SignUpSuccessFragment on
 * top. A social sign-in that succeeds pops this screen and refreshes the drawer menu through
 * update. Failures show the server's message in an error dialog when one is given.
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

public class SignUpFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {
    private ValidatedEditText name;
    private ValidatedEditText password;
    private ValidatedEditText confirmPassword;
    private ValidatedEditText email;
    private View inActiveLayer;
    private RelativeLayout logIn;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sign_up_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.sign_up_progress_bar);

        RelativeLayout fb = view.findViewById(R.id.sign_up_with_fb);
        RelativeLayout google = view.findViewById(R.id.sign_up_with_google);
        TextView skip = view.findViewById(R.id.sign_up_skip);

        logIn = view.findViewById(R.id.sign_up_btn);

        inActiveLayer = view.findViewById(R.id.success_btn);
        name = view.findViewById(R.id.sign_up_name);
        email = view.findViewById(R.id.sign_up_email);
        password = view.findViewById(R.id.sign_up_password);
        confirmPassword = view.findViewById(R.id.sign_up_confirm_password);

        TextView termsOfUse = view.findViewById(R.id.sign_up_terms_of_use);
        TextView privacyPolicy = view.findViewById(R.id.sign_up_privacy_policy);

        name.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        confirmPassword.setOnFocusChangeListener(this);

        confirmPassword.putPasswordItem(password);

        fb.setOnClickListener(this);
        google.setOnClickListener(this);
        skip.setOnClickListener(this);
        termsOfUse.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

        // Done on the confirm field starts sign-up only when corrValid is true, the same gate that
        // controls the button.
        confirmPassword.setActionType(EditorInfo.IME_ACTION_DONE);
        confirmPassword.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE && corrValid) {
                    signUp();
                }
            }
        });
    }

    /**
     * Set only in onFocusChange; false until a focus change finds all four fields valid, and not
     * updated while text is typed.
     */
    private boolean corrValid = false;

    @Override
    public void onFocusChange(ValidatedEditText editText, boolean hasFocus) {
        // Example: name, email and password valid but the confirm field failing takes the else
        // branch, so the overlay is visible, the listener is cleared and corrValid is false.
        if (name.isValid() && email.isValid() && password.isValid() && confirmPassword.isValid()) {
            corrValid = true;
            inActiveLayer.setVisibility(View.GONE);
            logIn.setOnClickListener(this);
        } else {
            corrValid = false;
            inActiveLayer.setVisibility(View.VISIBLE);
            logIn.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before any branch.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.sign_up_terms_of_use: {
                Exporter.goToTermsOfUse();
                break;
            }
            case R.id.sign_up_privacy_policy: {
                Exporter.goToPrivacyPolicy();
                break;
            }
            case R.id.sign_up_with_fb: {
                // Facebook sign-in shows no progress bar; failure without a message, or with
                // communicator null, shows nothing.
                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "facebook", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String message) {
                        if (isSuccess) {
                            update();
                        } else {
                            if (message != null && communicator != null) {
                                communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                            }
                        }
                    }
                });
                break;
            }
            case R.id.sign_up_with_google: {
                // Hidden again in the callback whatever the outcome.
                progressBar.setVisibility(View.VISIBLE);

                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "google", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String message) {
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess) {
                            update();
                        } else {
                            if (message != null && communicator != null) {
                                communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                            }
                        }
                    }
                });
                break;
            }
            case R.id.sign_up_btn: {
                signUp();
                break;
            }
            case R.id.sign_up_skip: {
                // Skip pops this screen without sending any request.
                communicator.createTransition(null, TransitionMode.POP, null);
                break;
            }
        }
    }

    /**
     * Sends all four field texts; the reply is handled only while the fragment is visible, so a
     * late reply leaves the progress bar and the screen untouched.
     */
    private void signUp() {
        progressBar.setVisibility(View.VISIBLE);

        QuasatroApplication.get().getApiClient().signUp(name.getText(),
                email.getText(), password.getText(), confirmPassword.getText(), new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String message) {
                        if (isVisible()) {
                            progressBar.setVisibility(View.GONE);
                            if (isSuccess) {
                                // Success adds the success screen on top with ADD, so this form
                                // stays underneath; neither a pop nor a drawer refresh happens
                                // here.
                                SignUpSuccessFragment fragment = new SignUpSuccessFragment();
                                fragment.setEnterTopDown();
                                fragment.setExitTopUp();
                                communicator.createTransition(fragment, TransitionMode.ADD, null);
                            } else {
                                if (message != null) {
                                    communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Pops this screen, then refreshes the drawer menu; both steps are skipped when communicator
     * is null.
     */
    private void update() {
        if (communicator != null) {
            communicator.createTransition(null, TransitionMode.POP, null);
            communicator.updateDrawerMenu();
        }
    }
}
