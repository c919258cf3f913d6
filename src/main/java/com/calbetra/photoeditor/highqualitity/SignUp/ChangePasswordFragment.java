/*
 * Changes the signed-in user's password from three ValidatedEditText fields: the old password, the
 * new one and a confirmation linked to the new one. The toolbar save item and the confirmation
 * field's Done key both call changePassword. changePassword sends nothing unless all three fields
 * report valid. A successful reply pops the screen, and a failed one shows the server's message
 * while the user stays to retry.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Dialogs.ResponseErrorDialog;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;
import com.calbetra.photoeditor.highqualitity.Utils.ValidatedEditText;

public class ChangePasswordFragment extends BaseFragment{
    private ValidatedEditText oldPass;
    private ValidatedEditText newPass;
    private ValidatedEditText newConfirmPass;
    private ProgressBar progressBar;
    @Override
    protected int getLayout() {
        return R.layout.fragment_change_password;
    }
    /**
     * Hides the keyboard when the screen pauses, so it does not stay open after a pop.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPass = view.findViewById(R.id.change_pass_old);
        newPass = view.findViewById(R.id.change_pass_new);
        newConfirmPass = view.findViewById(R.id.change_pass_confirm_new);
        progressBar = view.findViewById(R.id.change_pass_progress_bar);
        // Gives the confirmation field the new-password field to work with when it validates.
        newConfirmPass.putPasswordItem(newPass);
        TopToolbar topToolbar = view.findViewById(R.id.change_pass_top_toolbar);
        topToolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                communicator.createTransition(null, TransitionMode.POP, null);
            }

            @Override
            public void onToolbarMenuClicked(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.tool_save){
                    changePassword();
                }
            }

            @Override
            public void onTutorialClicked(int i) {

            }
        });
        // Only the last field gets the Done action, and its key listener starts the request.
        newConfirmPass.setActionType(EditorInfo.IME_ACTION_DONE);
        newConfirmPass.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode == EditorInfo.IME_ACTION_DONE){
                    changePassword();
                }
            }
        });
    }
    private void changePassword() {
        // If any field is invalid, no request is sent and the bar stays hidden. The validity rules
        // live in ValidatedEditText.
        if(oldPass.isValid() && newPass.isValid() && newConfirmPass.isValid()) {
            progressBar.setVisibility(View.VISIBLE);
            // All three texts are sent, the confirmation included.
            QuasatroApplication.get().getApiClient().changePassword(oldPass.getText(), newPass.getText(), newConfirmPass.getText(), new APIClient.SignUpListener() {
                @Override
                public void onSuccess(boolean success, String message) {
                    // Views are updated only if the user is still on this screen when the reply
                    // arrives.
                    if(isVisible()) {
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            communicator.createTransition(null, TransitionMode.POP, null);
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
}
