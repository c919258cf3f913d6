/*
 * Shows the signed-in user's avatar, name and account id, and sends taps to screens or requests
 * that change the name, password or photo, or delete the account. onViewCreated binds the views
 * and wires the listeners. onFragmentResume refills the displayed values from the application's
 * profile. A picked photo comes back through onActivityResult, which copies it to a private file,
 * uploads its bytes and then draws them. Server replies arrive through APIClient.SignUpListener
 * callbacks, and these update views only while the fragment is visible.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Dialogs.DeleteAccountDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.ResponseErrorDialog;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class AccountFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Filled only in onFragmentResume, from the application's current user profile.
     */
    private TextView profileName,profileId;
    private ImageView profileImage;
    /**
     * Made visible just before the avatar upload or account deletion request starts, and hidden
     * again in that request's callback.
     */
    private ProgressBar progressBar;
    @Override
    protected int getLayout() {
        return R.layout.fragment_account;
    }
    /**
     * Handles the result of the gallery pick started from onClick. A cancelled pick, or any other
     * request code, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Must match the request code passed to startActivityForResult for the photo picker in
        // onClick.
        if (requestCode == QuasatroConstants.REQUEST_CODE_GALLERY_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = imageReturnedIntent.getData();
                // Only URIs with an authority are opened through the content resolver. Any other
                // URI is dropped without a message.
                if (selectedImage.getAuthority() != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        // Each pick overwrites the same "avatar" file in the app's internal files
                        // directory. The whole file is then read back into memory, because
                        // changeAvatar takes a byte array.
                        File avatarFile = new File(getActivity().getFilesDir(), "avatar");
                        FileUtils.copyInputStreamToFile(inputStream, avatarFile);
                        final byte[] bytes = FileUtils.readFileToByteArray(avatarFile);
                        // The bar is shown before the asynchronous upload and hidden only in its
                        // callback.
                        progressBar.setVisibility(View.VISIBLE);
                        QuasatroApplication.get().getApiClient().changeAvatar(bytes, new APIClient.SignUpListener() {
                            @Override
                            public void onSuccess(boolean success, String message) {
                                // If the user has left the screen before the server answers, no
                                // view is touched. The bar keeps its state and the new image is
                                // not drawn here.
                                if(isVisible()) {
                                    progressBar.setVisibility(View.GONE);
                                    if (success) {
                                        // Draws the same bytes that were uploaded, circle-cropped,
                                        // so the image is shown without being loaded again.
                                        Glide.with(getActivity()).load(bytes).apply(RequestOptions.circleCropTransform()).into(profileImage);
                                        communicator.updateDrawerMenu();
                                    } else {
                                        // A failure with a null message hides the bar but shows no
                                        // dialog.
                                        if (message != null) {
                                            communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                                        }
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        L.e(e.getMessage());
                    }finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            L.e(e.getMessage());
                        }
                    }
                }

            }
        }
    }
    @Override
    public void onClick(View view) {
        // Each case belongs to one of the four views given this listener in onViewCreated.
        switch (view.getId()){
            case R.id.account_name_layout:
                ChangeNameFragment changeNameFragment = new ChangeNameFragment();
                // The name and password screens are added on top of this one with a top-down enter
                // and top-up exit, so popping them leads back here.
                changeNameFragment.setEnterTopDown();
                changeNameFragment.setExitTopUp();
                communicator.createTransition(changeNameFragment, TransitionMode.ADD,null);
                break;
            case R.id.account_change_password:
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                changePasswordFragment.setEnterTopDown();
                changePasswordFragment.setExitTopUp();
                communicator.createTransition(changePasswordFragment, TransitionMode.ADD,null);
                break;
            case R.id.account_change_photo:
                // Any exception from building or launching the pick intent is logged and the tap
                // does nothing. One example is the case where no app handles the pick.
                try {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(i, QuasatroConstants.REQUEST_CODE_GALLERY_SELECT_IMAGE);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                break;
            case R.id.account_delete:
                DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(getActivity());
                deleteAccountDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                    @Override
                    public void finish(int result) {
                        // Only result 1 from the dialog starts the deletion. Any other value
                        // leaves the account untouched.
                        if(result == 1){
                            progressBar.setVisibility(View.VISIBLE);
                            QuasatroApplication.get().getApiClient().deleteAccount(new APIClient.SignUpListener() {
                                @Override
                                public void onSuccess(boolean success, String message) {
                                    if(isVisible()) {
                                        progressBar.setVisibility(View.GONE);
                                        if (success) {
                                            // On success the host leaves this screen with a
                                            // POP_OFF transition and refreshes its drawer menu. On
                                            // failure the bar is hidden and no message is shown.
                                            communicator.createTransition(null, TransitionMode.POP_OFF, null);
                                            communicator.updateDrawerMenu();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                communicator.showDialog(deleteAccountDialog);
                break;
        }
    }
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Read again on every resume. A null profile leaves whatever text and image were shown
        // before.
        UserProfile userProfile = QuasatroApplication.get().getUserProfile();
        if (userProfile != null) {
            Glide.with(getActivity()).load(userProfile.getAvatarBinary()).apply(RequestOptions.circleCropTransform()).into(profileImage);
            profileName.setText(userProfile.getName());
            // Appending "" hands the id to setText as text.
            profileId.setText(userProfile.getAccountId()+"");
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout changePhoto = view.findViewById(R.id.account_change_photo);
        RelativeLayout nameLayout = view.findViewById(R.id.account_name_layout);
        LinearLayout settingsLayout = view.findViewById(R.id.account_settings_layout);
        RelativeLayout deleteAccount = view.findViewById(R.id.account_delete);
        RelativeLayout changePass = view.findViewById(R.id.account_change_password);
        profileName = view.findViewById(R.id.account_name);
        progressBar = view.findViewById(R.id.account_progress_bar);
        profileImage = view.findViewById(R.id.account_profile_photo);
        profileId = view.findViewById(R.id.account_id);
        // Only these four views get the click listener. settingsLayout only has its visibility
        // set.
        changePhoto.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        changePass.setOnClickListener(this);
        deleteAccount.setOnClickListener(this);
        TopToolbar topToolbar = view.findViewById(R.id.account_top_toolbar);
        // A "local" account type shows the settings block and the photo option. Any other type
        // hides both, so photo picking can only be reached for local accounts, while the name and
        // delete rows keep their listeners.
        if(QuasatroApplication.get().getUserProfile().getType().equals("local")){
            settingsLayout.setVisibility(View.VISIBLE);
            changePhoto.setVisibility(View.VISIBLE);
        }else{
            settingsLayout.setVisibility(View.GONE);
            changePhoto.setVisibility(View.GONE);
        }
        // Back navigation pops this screen. Menu and tutorial clicks do nothing here.
        topToolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                communicator.createTransition(null, TransitionMode.POP, null);
            }

            @Override
            public void onToolbarMenuClicked(MenuItem menuItem) {

            }

            @Override
            public void onTutorialClicked(int i) {

            }
        });
    }
}
