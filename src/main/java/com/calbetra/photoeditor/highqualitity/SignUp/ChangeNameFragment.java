/*
 * Lets the user edit their display name and save it on the server. onViewCreated fills the field
 * with the profile's current name and wires the toolbar, the keyboard Done action and a clear
 * icon. Both the toolbar save item and Done call changeName. The name stored in the application's
 * profile changes only after the server reports success, and then the drawer is refreshed and the
 * screen pops. On failure the server's message is shown and the user stays on the screen.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Dialogs.ResponseErrorDialog;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

public class ChangeNameFragment extends BaseFragment{
    private EditText name;
    /**
     * Visible only while the field holds text. It is toggled by the text watcher.
     */
    private ImageView clearText;
    private ProgressBar progressBar;
    @Override
    protected int getLayout() {
        return R.layout.fragment_change_name;
    }
    /**
     * Hides the keyboard when the screen pauses, so it does not stay open over the screen beneath
     * after a pop.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.change_name_edittext);
        clearText = view.findViewById(R.id.change_name_clear_text);
        progressBar = view.findViewById(R.id.change_name_progress_bar);
        TopToolbar topToolbar = view.findViewById(R.id.change_name_top_toolbar);
        // Filled before the text watcher is attached, so this first setText does not run
        // onTextChanged. The clear icon keeps its layout visibility until the first edit.
        name.setText(QuasatroApplication.get().getUserProfile().getName());
        topToolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                communicator.createTransition(null, TransitionMode.POP, null);
            }

            @Override
            public void onToolbarMenuClicked(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.tool_save){
                    changeName();
                }
            }

            @Override
            public void onTutorialClicked(int i) {

            }
        });
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false marks the action as not consumed, so the platform's default Done
                // handling also runs after changeName.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    changeName();
                }
                return false;
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field
                // does not shift when it appears.
                clearText.setVisibility(charSequence.length() == 0?View.INVISIBLE:View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the empty text runs onTextChanged with length 0, which hides the icon
                // again.
                name.setText("");
            }
        });
    }
    /**
     * Sends whatever text the field holds, with no check of its own. The progress bar is hidden in
     * the callback, whether the request succeeded or failed.
     */
    private void changeName() {
        progressBar.setVisibility(View.VISIBLE);
        // The text is captured at send time, so edits made while the request is in flight do not
        // change what gets stored on success.
        final String sent = name.getText().toString();
        QuasatroApplication.get().getApiClient().changeName(sent, new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean success, String message) {
                progressBar.setVisibility(View.GONE);
                if(success){
                    // The local profile is changed only after the server accepts, to the text that
                    // was sent.
                    QuasatroApplication.get().getUserProfile().setName(sent);
                    // Guarded because the callback can arrive when no communicator is set. The
                    // profile is updated even then.
                    if(communicator != null){
                        communicator.updateDrawerMenu();
                        communicator.createTransition(null, TransitionMode.POP, null);
                    }
                }else{
                    if (message != null) {
                        if(communicator != null) {
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                        }
                    }
                }
            }
        });
    }
}
