/*
 * Runs the login screen: an email and password form, plus links to sign-up, password recovery and
 * skip, and Facebook or Google login. Each focus change in either field re-checks both fields.
 * Only when both are valid does the login button get a click listener and lose its covering
 * overlay, and the same result is kept in corrValid for the keyboard's done action. Every login
 * goes through the application's API client. Success leaves through update, and failure shows the
 * server's message, when there is one, in an error dialog.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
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

public class LogInFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {
    private ValidatedEditText password;
    private ValidatedEditText email;
    private View inActiveLayer;
    private RelativeLayout login;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_log_in;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.login_progress_bar);

        email = view.findViewById(R.id.login_email);
        password = view.findViewById(R.id.login_password);
        inActiveLayer = view.findViewById(R.id.login_btn_in_active_layer);

        TextView signUpText = view.findViewById(R.id.login_sign_up);
        TextView skipText = view.findViewById(R.id.login_skip);
        LinearLayout forgetPassword = view.findViewById(R.id.login_forget_password);
        RelativeLayout loginWithFb = view.findViewById(R.id.login_with_fb);
        RelativeLayout loginWithGoogle = view.findViewById(R.id.login_with_google);
        login = view.findViewById(R.id.login_btn);

        // Both fields report to onFocusChange, the only place the login button's listener is set
        // or cleared; nothing attaches it here, so the button does nothing until a focus change
        // finds both fields valid.
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        signUpText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        loginWithFb.setOnClickListener(this);
        loginWithGoogle.setOnClickListener(this);

        // The done action starts login only when corrValid is true, so the keyboard path obeys the
        // same validity gate as the button; with an invalid field, pressing done does nothing.
        password.setActionType(EditorInfo.IME_ACTION_DONE);
        password.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE && corrValid) {
                    login();
                }
            }
        });
    }

    /**
     * Set only in onFocusChange, so it starts false and is not updated while text is typed, only
     * when a field reports a focus change.
     */
    private boolean corrValid = false;

    @Override
    public void onFocusChange(ValidatedEditText editText, boolean hasFocus) {
        // Example: a valid email with a password that fails validation takes the else branch, so
        // the overlay shows and the button's listener is removed; once both pass, the overlay
        // hides and this fragment handles the button's clicks.
        if (email.isValid() && password.isValid()) {
            corrValid = true;
            inActiveLayer.setVisibility(View.GONE);
            login.setOnClickListener(this);
        } else {
            corrValid = false;
            inActiveLayer.setVisibility(View.VISIBLE);
            login.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before any navigation or request.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.login_sign_up: {
                // Sign-up is added on top with ADD, so this screen stays beneath it; skip, by
                // contrast, pops this screen.
                SignUpFragment fragment = new SignUpFragment();
                fragment.setEnterTopDown();
                fragment.setExitTopUp();
                communicator.createTransition(fragment, TransitionMode.ADD, null);
                break;
            }
            case R.id.login_skip: {
                communicator.createTransition(null, TransitionMode.POP, null);
                break;
            }
            case R.id.login_forget_password: {
                ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                fragment.setEnterTopDown();
                fragment.setExitTopUp();
                communicator.createTransition(fragment, TransitionMode.ADD, null);
                break;
            }
            case R.id.login_btn: {
                login();
                break;
            }
            case R.id.login_with_fb: {
                // Facebook login shows no progress bar; failure opens a dialog only when there is
                // a message and communicator is still set, otherwise nothing is shown.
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
            case R.id.login_with_google: {
                // Hidden again in the callback on both success and failure.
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
        }
    }

    /**
     * Sends the current text of both fields; the callback hides the progress bar first, whatever
     * the outcome.
     */
    private void login() {
        progressBar.setVisibility(View.VISIBLE);

        QuasatroApplication.get().getApiClient().localLogin(email.getText(), password.getText(), new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean isSuccess, String message) {
                progressBar.setVisibility(View.GONE);
                if (isSuccess) {
                    update();
                    // Session sync follows update and, in this screen, runs only after the email
                    // login, not after the Facebook or Google paths.
                    QuasatroApplication.get().sessionsSync();
                } else {
                    if (message != null && communicator != null) {
                        communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                    }
                }
            }
        });
    }

    /**
     * Pops this screen, then refreshes the drawer menu; when communicator is null, a success
     * leaves both screen and menu unchanged.
     */
    private void update() {
        if (communicator != null) {
            communicator.createTransition(null, TransitionMode.POP, null);
            communicator.updateDrawerMenu();
        }
    }
}
