/*
 * Hosts four image-source tabs (sessions, device photos, stock images, cuts) in a child container,
 * switches between them from a bottom toolbar, and turns whatever the user picks into a move to
 * the editor. Child tabs report back through the ImagePickerProvider methods: a picked URI or a
 * camera capture goes through addLayer to the communicator, and a session id is loaded through the
 * application. Both paths block input with a progress overlay, then pop this fragment and replace
 * it with an EditorFragment on success. In reset mode it also wires the navigation drawer: a tap
 * only records activeMenuItem and closes the drawer, and onDrawerClosed runs the action and then
 * clears the record. cameraFile is shared between requestCameraImage, which sets it, and
 * onActivityResult, which reads it; cameraFab visibility is changed by taps, tab changes and
 * results.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.Base.AuthorizationListener;
import com.calbetra.photoeditor.highqualitity.Base.AuthorizationType;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.Dialogs.LogOutDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.Help.HelpMenu;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Cuts.CutsFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Gallery.PhotosFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionsFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Stock.StockFragment;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsActivity;
import com.calbetra.photoeditor.highqualitity.SignUp.AccountFragment;
import com.calbetra.photoeditor.highqualitity.SignUp.LogInFragment;
import com.calbetra.photoeditor.highqualitity.Toolbars.ImagePickerToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;
import com.calbetra.photoeditor.highqualitity.Utils.ImageUtils;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.utils.L;

public class ImagePickerFragment extends BaseFragment implements
        QuasatroToolbar.QuasatroToolbarListener,
        QuasatroToolbar.QuasatroToolbarDisableListener,
        ImagePickerProvider
{
    /**
     * Tab ids, used as the last argument of each toolbar item and as the cases in loadFragment;
     * loadFragment receives toolbar positions, so each id must equal its item's index in
     * getToolbarItems.
     */
    private static final int PICKER_ID_SESSIONS = 0;
    private static final int PICKER_ID_PHOTOS = 1;
    private static final int PICKER_ID_STOCK = 2;
    private static final int PICKER_ID_CUTS = 3;
    /**
     * Passed unchanged to communicator.addLayer for every layer added from this picker; set
     * through newInstance or setForeground.
     */
    private boolean isForeground;
    /**
     * Capture target written by requestCameraImage before the camera starts and read when the
     * result comes back; if it is null, a successful result still adds nothing.
     */
    private File cameraFile;
    private FloatingActionButton cameraFab;
    private TopToolbar optionsToolbar;
    /**
     * Id of the drawer entry tapped most recently, held until onDrawerClosed acts on it; reset to
     * 0, which matches no case.
     */
    private int activeMenuItem;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_image_picker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera request is the one sent by requestCameraImage. Only a taken picture is added;
        // any return restores the camera button hidden when it was tapped.
        if (QuasatroConstants.REQUEST_CODE_CAMERA_IMAGE == requestCode)
        {
            if (cameraFile != null && resultCode == Activity.RESULT_OK)
            {
                addLayer(cameraFile.toURI().toString(), "camera");
            }
            cameraFab.setVisibility(View.VISIBLE);
        }
        else if (QuasatroConstants.REQUEST_CODE_SETTINGS == requestCode
                && resultCode == Activity.RESULT_OK
                && communicator != null)
        {
            communicator.finishMainActivity();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        // Leaving the picker while the canvas is not valid finishes the host activity; the exit
        // animator is still built and returned as usual.
        if(!enter && !QuasatroApplication.get().getCanvas().isValid())
        {
            getActivity().finish();
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();
        // The drawer is refreshed both here and in onResume, so it follows login state whether the
        // fragment comes back through the app's own navigation or through the Android lifecycle.
        communicator.updateDrawerMenu();
    }

    @Override
    public void onNavigationClicked()
    {
        // Opens the drawer from the left edge before the base class handles the click.
        drawerMenu.openDrawer(GravityCompat.START);
        super.onNavigationClicked();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        communicator.updateDrawerMenu();
    }

    @Override
    public void onSessionClick(final String sessionId)
    {
        // The overlay goes up before the asynchronous load and comes down in the callback on every
        // outcome, so input is blocked only while loading.
        disableUserInteraction(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);

        QuasatroApplication.get().loadSession(sessionId, new Serializer.SessionLoadListener() {
            @Override
            public void onFinished(boolean success, Session session)
            {
                // The loaded session is set active whatever the success flag says; whether the
                // editor opens depends on the validity check that follows.
                QuasatroApplication.get().setActiveSession(session);

                // Open the editor
                if (QuasatroApplication.get().isActiveSessionValid())
                {
                    // The exit animation is chosen before the pop so that this fragment leaves by
                    // sliding up.
                    setExitTopUp();
                    if (communicator != null)
                    {
                        // POP_OFF removes this picker first, then REPLACE installs the editor,
                        // which is given the HomeFragment class.
                        communicator.createTransition(null, TransitionMode.POP_OFF, null);
                        communicator.createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                    }
                }

                disableUserInteraction(false, ProgressOverlay.ProgressLoaderType.NONE);
            }
        });
    }

    @Override
    public void onStop()
    {
        // Before stopping, the visible child tab is drawn into a bitmap that becomes the
        // container's background, so the container keeps showing that image after the child view
        // goes away.
        View view = getChildFragmentManager().findFragmentById(R.id.image_picker_container).getView();

        // A zero width or height is skipped because Bitmap.createBitmap throws for zero
        // dimensions.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0)
        {
            // RGB_565 uses 2 bytes per pixel and keeps no alpha; a 1080x1920 view takes
            // 1080*1920*2 = 4,147,200 bytes.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Laid out at the origin with its own size, so the drawing fills the bitmap from
            // (0,0).
            view.layout(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
            BitmapDrawable snapshot = new BitmapDrawable(getResources(), bitmap);
            getActivity().findViewById(R.id.image_picker_container).setBackground(snapshot);
        }

        super.onStop();
    }

    @Override
    public void onToolbarItemDisable(QuasatroToolbarItem item, int position)
    {
        // Called when a disabled item is tapped; the only item that can be disabled is Sessions
        // while a session is active.
        communicator.showMessage(getActivity().getResources().getString(R.string.unavailable_during_active_session));
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int lastPosition)
    {
        // Tapping the tab that is already selected does not recreate its child fragment.
        if (lastPosition != position)
        {
            loadFragment(position);
        }
    }

    @Override
    public void onUriResult(String uri, String origin)
    {
        addLayer(uri, origin);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Set toolbars and their listeners
        final TopToolbar toolbar = view.findViewById(R.id.image_picker_top_toolbar);
        toolbar.setListener(this);

        // This toolbar shows the Cuts tab's selection count and actions; it is found here and
        // reused by optionsToolBarListener.
        optionsToolbar = view.findViewById(R.id.image_picker_top_toolbar_options);
        optionsToolbar.setTitleTextColor(R.color.black);
        optionsToolbar.setListener(new TopToolbar.TopToolbarListener()
        {
            @Override
            public void onTutorialClicked(int tab)
            {
            }

            @Override
            public void onNavigationClicked()
            {
                // Options toolbar actions are passed to CutsFragment through its onActivityResult
                // with request code REQUEST_CODE_CUTS_FRAGMENT. Navigation sends
                // REQUEST_CODE_NAVIGATION_CLICKED; menu clicks send the menu item id.
                // Nothing happens if the Cuts tab is not loaded.
                final CutsFragment cutsFragment = (CutsFragment) getChildFragmentManager().findFragmentByTag(CutsFragment.class.getName());
                if (cutsFragment != null)
                {
                    // Navigation also resets popper to its 0 state, the same call that
                    // loadFragment makes when changing tabs.
                    popper.show(0, 0, null);
                    cutsFragment.onActivityResult(QuasatroConstants.REQUEST_CODE_CUTS_FRAGMENT, QuasatroConstants.REQUEST_CODE_NAVIGATION_CLICKED, null);
                }
            }

            @Override
            public void onToolbarMenuClicked(final MenuItem item)
            {
                final CutsFragment cutsFragment = (CutsFragment) getChildFragmentManager().findFragmentByTag(CutsFragment.class.getName());
                if (cutsFragment != null)
                {
                    // Only delete additionally resets popper; every menu id is forwarded to the
                    // Cuts tab as the result code.
                    if (item.getItemId() == R.id.delete_images)
                    {
                        popper.show(0, 0, null);
                    }
                    cutsFragment.onActivityResult(QuasatroConstants.REQUEST_CODE_CUTS_FRAGMENT, item.getItemId(), null);
                }
            }
        });

        // Obstruct editor toolbars
        popper.initViews(new int[] { R.id.image_picker_top_toolbar, R.id.image_picker_top_toolbar_options }, new int[] { });

        // Set and configure native camera button
        cameraFab = view.findViewById(R.id.fab_camera1);
        // The camera button exists only when a camera package has been saved in preferences; with
        // none saved it is removed from the layout.
        if (PrefWrapper.get("key_camera_package", "").isEmpty())
        {
            cameraFab.setVisibility(View.GONE);
        }
        else
        {
            cameraFab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // INVISIBLE rather than GONE keeps the button's space while authorization and
                    // the camera run; it comes back on denial, on an error, or on any camera
                    // result.
                    cameraFab.setVisibility(View.INVISIBLE);
                    communicator.authorize(AuthorizationType.CAMERA, new AuthorizationListener()
                    {
                        @Override
                        public void onAuthorizeFinished(boolean success)
                        {
                            if (success)
                            {
                                requestCameraImage();
                            }
                            else
                            {
                                cameraFab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
        // set toolbar aka bottom bar 
        ImagePickerToolbar pickerToolbar = view.findViewById(R.id.image_picker_toolbar);
        if (pickerToolbar != null)
        {
            boolean hasActiveSession = QuasatroApplication.get().isActiveSessionValid();
            // -1 is passed unless a forced choice is needed: with an active session the Sessions
            // tab is disabled, so a saved Sessions selection is replaced by Photos.
            int selectedIndex = -1;
            if (hasActiveSession)
            {
                if (pickerToolbar.getLastSelected(this.getClass().getSimpleName()) == PICKER_ID_SESSIONS)
                {
                    selectedIndex = PICKER_ID_PHOTOS;
                }
            }
            // The class simple name keys the toolbar's saved selection, the same key read by
            // getLastSelected above.
            pickerToolbar.init(getToolbarItems(getActivity(), hasActiveSession), selectedIndex, this.getClass().getSimpleName(), false);
            pickerToolbar.setClickListener(this);
            pickerToolbar.setDisableListener(this);
            // Loads the child for whatever tab init settled on, since onToolbarItemSelected does
            // not fire for the initial selection.
            loadFragment(pickerToolbar.getSelectedItem());
        }

        // Set the menu item
        if (resetMode)
        {
            toolbar.getToolbar().setNavigationIcon(getActivity().getResources().getDrawable(R.mipmap.icn_menu));
            // main menu
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerMenu, toolbar.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            {
                // Actions run after the drawer has fully closed; a close with no recorded tap
                // (activeMenuItem 0) runs none.
                public void onDrawerClosed(View view)
                {
                    super.onDrawerClosed(view);

                    switch (activeMenuItem)
                    {
                        // Profile photo to account screen
                        case R.id.nav_profile_photo:
                            goAccountFragment();
                            break;

                        // Profile name to account screen
                        case R.id.nav_profile_name:
                            goAccountFragment();
                            break;

                        case R.id.nav_go_premium:
                            BecomePro becomePro = new BecomePro();
                            becomePro.setEnterRightIn();
                            becomePro.setExitRightOut();
                            communicator.createTransition(becomePro, TransitionMode.ADD, null);
                            break;

                        // Login screen
                        case R.id.nav_login_layout:
                            LogInFragment logInFragment = new LogInFragment();
                            logInFragment.setEnterRightIn();
                            logInFragment.setExitRightOut();
                            communicator.createTransition(logInFragment, TransitionMode.ADD, null);
                            break;

                        // Contact us
                        case R.id.nav_contact_us:
                            Exporter.sendMail(getActivity());
                            break;

                        // Rate quasatro
                        case R.id.nav_rate_quasatro:
                            Exporter.launchMarket();
                            break;

                        // HelpView
                        case R.id.nav_help:
                            // statistics
                            StatisticsManager.addHelpStartedEvent(getResources().getInteger(R.integer.tutorial_cut_select), false);
                            startActivity(new Intent(getActivity(), HelpMenu.class));
                            break;

                        // Settings
                        case R.id.nav_settings:
                            // The settings result is handled in onActivityResult: RESULT_OK
                            // finishes the main activity.
                            startActivityForResult(new Intent(getActivity(), SettingsActivity.class), QuasatroConstants.REQUEST_CODE_SETTINGS);
                            break;

                        // Social media URLs
                        case R.id.nav_twitter:
                            Exporter.goToTwitter();
                            break;
                        case R.id.nav_facebook:
                            Exporter.goToFacebook();
                            break;
                        case R.id.nav_instagram:
                            Exporter.goToInsta();
                            break;

                        case R.id.nav_logout_btn:
                            LogOutDialog logOutDialog = new LogOutDialog(getActivity());
                            logOutDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                                @Override
                                public void finish(int result) {
                                    // A dialog result of 1 starts logout for the current profile
                                    // type; the drawer is refreshed only when the API reports
                                    // success.
                                    if (result==1){
                                        QuasatroApplication.get().getApiClient().logout(QuasatroApplication.get().getUserProfile().getType(), new APIClient.SignUpListener() {
                                            @Override
                                            public void onSuccess(boolean success, String extra) {
                                                if (success){
                                                    if (communicator != null)
                                                    {
                                                        communicator.updateDrawerMenu();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            communicator.showDialog(logOutDialog);
						default: 
							break;
                    }

                    // Cleared after every close so that a later close, for example a swipe, does
                    // not repeat the last action.
                    activeMenuItem = 0;
                }
            };
            drawerMenu.addDrawerListener(toggle);
            toggle.syncState();

            // Navigation drawer items
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view_albums);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Only records the tap; returning false leaves the item not shown as selected,
                    // and the action waits for onDrawerClosed.
                    activeMenuItem = item.getItemId();
                    L.w("onNavigationItemSelected, item: " + item + ", id: " + activeMenuItem);
                    drawerMenu.closeDrawer(GravityCompat.START);
                    return false;
                }
            });

            // Header views are outside the menu, so each gets its own click listener that stores
            // its view id, which is the same id matched in onDrawerClosed.
            View header = navigationView.getHeaderView(0);

            // Profile photo to account screen
            ImageView profilePic = header.findViewById(R.id.nav_profile_photo);
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (QuasatroApplication.get().getUserProfile() != null ) {
                        activeMenuItem = view.getId();
                        L.w("onNavigationItemSelected, item: " + view.getId() + ", id: " + activeMenuItem);
                        drawerMenu.closeDrawer(GravityCompat.START);
                    }
                }
            });

            // Profile name to account screen
            TextView profileName = header.findViewById(R.id.nav_profile_name);
            profileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (QuasatroApplication.get().getUserProfile() != null ) {
                        activeMenuItem = view.getId();
                        L.w("onNavigationItemSelected, item: " + view.getId() + ", id: " + activeMenuItem);
                        drawerMenu.closeDrawer(GravityCompat.START);
                    }
                }
            });

            // Login text to login screen
            RelativeLayout logInText = header.findViewById(R.id.nav_login_layout);
            logInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeMenuItem = view.getId();
                    L.w("onNavigationItemSelected, item: " + view.getId() + ", id: " + activeMenuItem);
                    drawerMenu.closeDrawer(GravityCompat.START);

                }
            });

            // Logout button
            ImageView logoutButton = header.findViewById(R.id.nav_logout_btn);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeMenuItem = view.getId();
                    L.w("onNavigationItemSelected, item: " + view.getId() + ", id: " + activeMenuItem);
                    drawerMenu.closeDrawer(GravityCompat.START);

                }
            });
        }

        // Finish splash screen once the enter animation ends
        if (argumentsBundle.getBoolean("key_finish_splash_screen"))
        {
            super.getEnterAnimator().addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    if (communicator != null)
                    {
                        communicator.finishSplashScreen();
                    }
                }
            });
        }
    }

    /**
     * Sets top-down enter and top-up exit animations; isForeground is passed to every addLayer
     * call, and resetMode decides whether the drawer is wired in onViewCreated.
     */
    public static ImagePickerFragment newInstance(boolean isForeground, boolean resetMode)
    {
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        imagePickerFragment.setEnterTopDown();
        imagePickerFragment.setExitTopUp();
        imagePickerFragment.setForeground(isForeground);
        imagePickerFragment.setResetMode(resetMode);
        return imagePickerFragment;
    }

    @Override
    public void optionsToolBarListener(int count)
    {
        // For example, a count of 3 gives "3 " followed by the items_selected string.
        optionsToolbar.setTitle(count + " " + getString(R.string.items_selected));
        // popper is set to 1 while at least one item is selected and back to 0 when none are.
        popper.show(count == 0 ? 0 : 1, 0, null);
    }

    public void requestCameraImage()
    {
        try
        {
            // If no activity can handle the capture intent, no file is made and no request is
            // sent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(QuasatroApplication.get().getPackageManager()) != null)
            {
                // The capture is written to a new export file built from the saved image format
                // preference (default 0); a null file restores the button and sends nothing.
                cameraFile = ImageUtils.generateExportFile(PrefWrapper.get("key_export_image_format", 0));
                if (cameraFile != null)
                {
                    L.i("Requesting camera picture: " + this + ", file: " + cameraFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri fileUri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), cameraFile);
                        L.w("Android N camera URI: " + fileUri);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    }
                    else
                    {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    }
                    String pkg = PrefWrapper.get("key_camera_package", "");
                    if (!pkg.isEmpty())
                    {
                        // Restricts the intent to the camera app chosen in preferences.
                        intent.setPackage(pkg);
                    }
                    // The result comes back in onActivityResult under REQUEST_CODE_CAMERA_IMAGE.
                    startActivityForResult(intent, QuasatroConstants.REQUEST_CODE_CAMERA_IMAGE);
                }
                else
                {
                    cameraFab.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            L.e("Native camera: " + e.getMessage());
            // No camera started, so the button hidden when it was tapped comes back.
            cameraFab.setVisibility(View.VISIBLE);
        }
    }

    public void setForeground(boolean foreground)
    {
        isForeground = foreground;
    }

    /**
     * Shared by camera results and onUriResult; the overlay stays up until the communicator
     * reports back, and only a success leaves for the editor.
     */
    private void addLayer(String uri, String origin)
    {
        disableUserInteraction(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);
        communicator.addLayer(uri, isForeground, origin, new MainActivity.AddLayerResultListener()
        {
            @Override
            public void onSuccess(boolean success)
            {
                if (success)
                {
                    // Same exit sequence as onSessionClick: choose the exit animation, pop this
                    // fragment, then replace with the editor.
                    setExitTopUp();
                    if (communicator != null)
                    {
                        communicator.createTransition(null, TransitionMode.POP_OFF, null);
                        communicator.createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                    }
                }

                disableUserInteraction(false, ProgressOverlay.ProgressLoaderType.NONE);
            }
        });
    }

    private void createTransaction(BaseFragment fragment)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag is the child's class name, which is how the options toolbar listener finds the
        // CutsFragment.
        transaction.replace(R.id.image_picker_container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Builds the four bottom bar entries in the order of the PICKER_ID constants.
     */
    private List<QuasatroToolbarItem> getToolbarItems(Context context, boolean hasActiveSession)
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        // Each item's last argument matches its position in this list. Only Sessions differs when
        // a session is active (disabled instead of selectable).
        items.add(new RegularToolbarItem(R.mipmap.ic_sessions, context.getString(R.string.Sessions), hasActiveSession ? QuasatroToolbar.MODE_DISABLED : QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_SESSIONS));
        items.add(new RegularToolbarItem(R.mipmap.ic_photos, context.getString(R.string.Photos), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_PHOTOS));
        items.add(new RegularToolbarItem(R.mipmap.ic_stock, context.getString(R.string.Stock), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_STOCK));
        items.add(new RegularToolbarItem(R.mipmap.ic_cuts, context.getString(R.string.Cuts), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_CUTS));

        return items;
    }

    private void goAccountFragment()
    {
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setEnterRightIn();
        accountFragment.setExitRightOut();
        communicator.createTransition(accountFragment, TransitionMode.ADD, null);
    }

    /**
     * Resets popper, sets the camera button for the target tab and swaps in a new child fragment;
     * positions outside 0 to 3 change only popper.
     */
    private void loadFragment(int position)
    {
        popper.show(0, 0, null);

        switch (position)
        {
            case PICKER_ID_SESSIONS:
                // The camera button shows only on the Photos tab.
                cameraFab.setVisibility(View.GONE);
                createTransaction(new SessionsFragment());
                break;

            case PICKER_ID_PHOTOS:
                // Only with a camera app, as in onViewCreated.
                cameraFab.setVisibility(PrefWrapper.get("key_camera_package", "").isEmpty() ? View.GONE : View.VISIBLE);
                createTransaction(new PhotosFragment());
                break;

            case PICKER_ID_STOCK:
                cameraFab.setVisibility(View.GONE);
                createTransaction(new StockFragment());
                break;

            case PICKER_ID_CUTS:
                cameraFab.setVisibility(View.GONE);
                createTransaction(new CutsFragment());
                break;

            default:
                break;
        }
    }
}
