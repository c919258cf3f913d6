/*
 * Hosts the photo editor: it builds the canvas surface, export handler, progress overlay and
 * navigation drawer, then, once the billing inventory is ready, loads the profile, starts tracking
 * the fragment back stack and opens a session from an incoming image intent or from the saved
 * active session. Fragments drive the screen through the MainCommunicator callbacks:
 * createTransition swaps fragments in one container, drawing calls go to SurfaceHandler, and
 * authorize keeps one pending listener that onRequestPermissionsResult later answers.
 * lastActiveFragment is shared by createTransition and the back-stack listener. Without Play
 * Services no session or fragment is created; a dialog is shown that ends the activity.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.calbetra.photoeditor.highqualitity.Base.AuthorizationListener;
import com.calbetra.photoeditor.highqualitity.Base.AuthorizationType;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroActivity;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.Billing.BillingManager;
import com.calbetra.photoeditor.highqualitity.Dialogs.GooglePlayServicesDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.Export.ExportHandler;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.SignUp.PasswordResetFragment;
import com.calbetra.photoeditor.highqualitity.SignUp.UserProfile;
import com.calbetra.photoeditor.highqualitity.Utils.Cashier;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;
import com.calbetra.photoeditor.highqualitity.Utils.ImageUtils;
import com.calbetra.photoeditor.highqualitity.Utils.InfoWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.LanguageWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.canvas.Window;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class MainActivity extends QuasatroActivity implements BaseFragment.MainCommunicator, Window.WindowListener {

    /**
     * Milliseconds the splash must stay up, counted from the application start time and not from
     * this activity.
     */
    private static final long MIN_SPLASH_DELAY = 1000;
    /**
     * Created only when Play Services are available; its listener starts the profile load,
     * fragment tracking and session.
     */
    private BillingManager billingManager;

    /**
     * Only the first grant result decides, so for the two storage permissions only the read
     * permission's answer is reported; an empty result array, as when the request is cancelled,
     * counts as denied. The listener is not cleared here; the next authorize call replaces it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (authorizeListener != null)
            authorizeListener.onAuthorizeFinished(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private RelativeLayout canvasWrapper;
    private NavigationView navigationView;
    private SurfaceHandler surfaceHandler;
    private ExportHandler exportHandler;
    /**
     * Fragment last seen on top of the container, kept so the back-stack listener can pause it
     * before resuming the new top.
     */
    private BaseFragment lastActiveFragment;
    private ProgressOverlay progressOverlay;
    private Toast quasatroToast;
    private View navigationViewHeader;
    /**
     * Callback of the latest authorize call; only one request is tracked, so a second call
     * overwrites a pending one.
     */
    private AuthorizationListener authorizeListener;

    /**
     * First path segment of an https deep link, matched in requestFromIntent.
     */
    private final String REGISTER = "register";
    private final String RECOVER_PASSWORD = "recover_password";

    public interface AddLayerResultListener {
        void onSuccess(boolean result);
    }

    /**
     * Delegates to ImageUtils with the current canvas frame and forwards its result unchanged; the
     * listener is called without a null check, so callers must pass one.
     */
    @Override
    public void addLayer(String source, boolean foreground, String origin, final AddLayerResultListener addLayerResultListener) {
        ImageUtils.addLayerToCanvas(source, foreground, origin, surfaceHandler.canvasFrame(), new ImageUtils.AddLayerListener() {
            @Override
            public void onLayerAdded(boolean added) {
                addLayerResultListener.onSuccess(added);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before any resource is read, so every string and layout resolves in the
        // language LanguageWrapper selects.
        super.attachBaseContext(LanguageWrapper.onAttach(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the API client whatever its request code.
        QuasatroApplication.get().getApiClient().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null drops any saved state, so the system never restores fragments; onSaveInstanceState
        // saves none either.
        super.onCreate(null);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        AppUtils.showRate(this);
        canvasWrapper = findViewById(R.id.canvas_wrapper);
        surfaceHandler = new SurfaceHandler(this);
        exportHandler = new ExportHandler(this, findViewById(R.id.highlight_view));
        progressOverlay = findViewById(R.id.activity_overlay);
        navigationView = findViewById(R.id.nav_view_albums);
        navigationViewHeader = navigationView.getHeaderView(0);
        // The device's camera app, read at each start: the picker shows its camera button only
        // when there is one.
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
        PrefWrapper.set(QuasatroConstants.KEY_CAMERA_PACKAGE, cameras.isEmpty() ? "" : cameras.get(0).activityInfo.packageName);
        // Everything after this branch depends on billing: the first screen appears only after
        // onInventoryInitFinished runs.
        if (InfoWrapper.arePlayServicesAvailable()) {
            billingManager = new BillingManager(new BillingManager.BillingManagerListener() {
                @Override
                public void onInventoryInitFinished() {
                    // The header spinner is replaced by the profile layout whether or not the load
                    // succeeded; updateDrawerMenu then decides what that layout shows.
                    QuasatroApplication.get().getApiClient().loadProfile(new APIClient.SignUpListener() {
                        @Override
                        public void onSuccess(boolean result, String message) {
                            navigationViewHeader.findViewById(R.id.nav_progress_bar).setVisibility(View.GONE);
                            navigationViewHeader.findViewById(R.id.nav_layout).setVisibility(View.VISIBLE);
                            updateDrawerMenu();
                        }
                    });

                    // The back-stack listener is registered before the first transition, so that
                    // transition already gets pause and resume calls.
                    initFragmentStack();
                    initSession();
                }

                @Override
                public void onPurchasesUpdated(Purchase purchase) {
                    StatisticsManager.addBillingEvent("success_subscribe", purchase.getSku());
                    QuasatroApplication.get().getApiClient().subscribe(purchase.getOriginalJson().toString(), new APIClient.SignUpListener() {
                        @Override
                        public void onSuccess(boolean result, String message) {

                        }
                    });
                    // A purchase made from the BecomePro screen closes that screen by popping it;
                    // purchases made elsewhere leave the stack as it is.
                    if (lastActiveFragment instanceof BecomePro)
                        createTransition(null, TransitionMode.POP, null);
                    updateDrawerMenu();
                }
            });
            billingManager.initInventory(this);
        } else {
            // Cancelling the dialog just finishes; any dialog result first opens the Play Services
            // page and then finishes.
            GooglePlayServicesDialog playServicesDialog = new GooglePlayServicesDialog(this);
            playServicesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            playServicesDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                @Override
                public void finish(int result) {
                    Exporter.goPlayServicesPage();
                    MainActivity.this.finish();
                }
            });
            showDialog(playServicesDialog);
        }
    }

    // init fragment stack listener for correct working onFragmentPause / onFragmentResume
    private void initFragmentStack() {
        // Pause comes before resume, so the outgoing fragment always stops before the revealed one
        // starts.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (lastActiveFragment != null)
                    lastActiveFragment.onFragmentPause();
                lastActiveFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
                if (lastActiveFragment != null)
                    lastActiveFragment.onFragmentResume();
            }
        });
    }

    private void initSession() {
        // An image passed in by another app wins over the saved session.
        String uriString = uriFromIntent(getIntent());
        if (uriString != null) {
            openWithUri(uriString);
        } else {
            QuasatroApplication.get().loadSession(QuasatroApplication.get().getActiveSessionID(), new Serializer.SessionLoadListener() {
                @Override
                public void onFinished(boolean result, Session session) {
                    QuasatroApplication.get().setActiveSession(session);
                    if (QuasatroApplication.get().isActiveSessionValid()) {
                        createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                        // Example: if the app started 300 ms ago the splash is held 700 ms more;
                        // if it started 1500 ms ago the delay is 0 and it closes at once.
                        long currentTime = System.currentTimeMillis(), startTime = QuasatroApplication.get().getAppStartTime();
                        long minSplashTime = MIN_SPLASH_DELAY > currentTime - startTime
                                ? MIN_SPLASH_DELAY - (currentTime - startTime)
                                : 0;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishSplashScreen();
                            }
                        }, minSplashTime);
                    } else {
                        // With no usable session the picker opens instead, and this flag tells it
                        // to close the splash screen itself.
                        Bundle args = new Bundle();
                        args.putBoolean("key_finish_splash_screen", true);
                        createTransition(ImagePickerFragment.newInstance(false, true), TransitionMode.REPLACE, args);
                    }
                }
            });
        }
    }

    private void openWithUri(String uri) {
        // The drawer stays hidden until the image has loaded and the editor is shown.
        findViewById(R.id.drawer_main).setVisibility(View.INVISIBLE);
        QuasatroApplication.get().closeSession();
        // The image is limited to the application's maximum size while loading; the previous
        // session is closed first, so the new one starts from an empty canvas.
        Cashier.load(uri, null, QuasatroApplication.get().maxImageSize(), new Cashier.CashierListener() {
            @Override
            public void onImageLoaded(Image image) {
                // A failed load still opens the editor and shows the drawer again, only without
                // the new layer.
                if (image != null) {
                    QuasatroApplication.get().getCanvas().setLayer(new Layer());
                    QuasatroApplication.get().getCanvas().setLayerImage(-1, image);

                }
                createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);

            }
        });
    }

    private void requestFromIntent(Intent intent) {
        // Only https links to this one host with at least one path segment are handled; any other
        // first segment is ignored.
        if (intent != null && intent.getData() != null
                && "https".equalsIgnoreCase(intent.getData().getScheme())
                && "editor.sample-editor.example".equalsIgnoreCase(intent.getData().getHost())
                && !intent.getData().getPathSegments().isEmpty()) {
            if (intent.getData().getPathSegments().get(0).equals(REGISTER)) {
                // The whole link is sent to the server for confirmation; the drawer is refreshed
                // only on success.
                QuasatroApplication.get().getApiClient().confirmProfile(intent.getData().toString(),
                        new APIClient.SignUpListener() {
                            @Override
                            public void onSuccess(boolean result, String message) {
                                if (result)
                                    updateDrawerMenu();
                            }
                        });
            } else if (intent.getData().getPathSegments().get(0).equals(RECOVER_PASSWORD)) {
                // The reset screen is added over the current one and put on the back stack, with
                // the full link passed as its argument.
                PasswordResetFragment passwordResetFragment = new PasswordResetFragment();
                passwordResetFragment.setEnterTopDown();
                passwordResetFragment.setExitTopUp();
                Bundle args = new Bundle();
                args.putString("key_recover_password", intent.getData().toString());
                createTransition(passwordResetFragment, TransitionMode.ADD, args);
            }
        }
    }

    private String uriFromIntent(Intent intent) {
        // normalizeMimeType lowercases and strips parameters, so for example "IMAGE/JPEG; q=1"
        // becomes "image/jpeg" and passes; VIEW intents use the data URI, SEND intents the
        // EXTRA_STREAM extra, anything else yields null.
        if (intent != null && intent.getType() != null && Intent.normalizeMimeType(intent.getType()).toLowerCase().contains("image")) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getData() != null ? intent.getData().toString() : null;
            } else if (Intent.ACTION_SEND.equals(intent.getAction())
                    && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                return intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            }
        }
        return null;
    }

    @Override
    public void buyPremium(String SKU) {
        // Only this SKU is bought as a one-time in-app product; every other SKU is bought as a
        // subscription.
        String type = SKU.equals("com.calbetra.photoeditor.highqualitity.one_time") ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        billingManager.buyProduct(this, SKU, type);
    }

    @Override
    public void onWindowUpdated(RectF winRect) {
        // The new window rectangle goes only to the fragment currently in the container.
        BaseFragment baseFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        if (baseFragment != null)
            baseFragment.onLayoutChanged(winRect);
    }

    /**
     * Returns 0 for every mode but POP; for POP it returns the entry count minus one, e.g. 3
     * entries give 2 and an empty stack gives -1. Any exception is logged and ends the activity.
     */
    @Override
    public int createTransition(BaseFragment fragment, TransitionMode transitionMode, Bundle args) {
        int backStackCount = 0;
        try {
            // Recording the current top here means the back-stack listener pauses it once the
            // change lands.
            lastActiveFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (TransitionMode.POP == transitionMode) {
                backStackCount = getFragmentManager().getBackStackEntryCount();
                if (backStackCount > 1) {
                    // For POP the fragment being revealed is the second-to-last entry, found by
                    // the class-name tag that ADD gave it, so the arguments below reach it before
                    // it resumes.
                    FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(backStackCount - 2);
                    fragment = (BaseFragment) getFragmentManager().findFragmentByTag(entry.getName());
                }
                --backStackCount;
            }
            if (fragment != null)
                fragment.setArgumentsBundle(args == null ? new Bundle() : args);
            // POP removes only the top entry; POP_OFF with a null name and the inclusive flag
            // clears the whole back stack. Both run asynchronously.
            if (TransitionMode.POP == transitionMode || TransitionMode.POP_OFF == transitionMode)
                getFragmentManager().popBackStack(null,
                        TransitionMode.POP_OFF == transitionMode ?
                                FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
            else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // REPLACE does not touch the back stack, while ADD uses the class simple name as
                // both tag and entry name, which POP and getParentCanvas depend on.
                if (TransitionMode.REPLACE == transitionMode)
                    transaction.replace(R.id.fragment_container, fragment);
                else if (TransitionMode.ADD == transitionMode) {
                    transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                }
                transaction.commit();
            }

        } catch (Exception e) {
            L.e("createTransition: " + e.getMessage());
            finish();
        }
        return backStackCount;
    }

    @Override
    public boolean isTop(Fragment fragment) {
        // False whenever another fragment, or none, fills the container.
        Fragment topFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.equals(topFragment);
    }

    @Override
    public Canvas getParentCanvas() {
        Canvas canvas = null;
        // The parent is the fragment one entry below the top, which must be a ToolFragment; with
        // fewer than two entries the result is null.
        int entrySize = getFragmentManager().getBackStackEntryCount();
        if (entrySize > 1) {
            FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(entrySize - 2);
            canvas = ((ToolFragment) getFragmentManager().findFragmentByTag(entry.getName())).getWorkCanvas();
        }
        return canvas;
    }

    @Override
    public int getBackStackSize() {
        return getFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void setCanvasBackground(Drawable background) {
        // A null background keeps the previous one.
        if (background != null)
            canvasWrapper.setBackground(background);
    }

    @Override
    public RectF getCanvasFrame() {
        return surfaceHandler.canvasFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface is created on every resume and released on every pause, so drawing is only
        // possible between the two.
        surfaceHandler.initSurface();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceHandler.releaseSurface();
        // Only a valid session is saved; the save runs asynchronously and only success is logged.
        if (QuasatroApplication.get().isActiveSessionValid()) {
            QuasatroApplication.get().saveSession(false, new Serializer.SessionSaveListener() {
                @Override
                public void onFinished(boolean success) {
                    if (success)
                        L.i("Session saved: " + QuasatroApplication.get().getActiveSession().getID());
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is restored (onCreate passes null), and a saved fragment state would refuse the
        // transitions that an apply or a cut still running in the background makes after Home.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Application-level cleanup runs after the activity itself is destroyed.
        QuasatroApplication.get().onDestroy();
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        surfaceHandler.drawCanvas(canvas);
    }

    @Override
    public void drawLayer(Layer layer, Image inputImg, LayerDisplayMode mode) {
        surfaceHandler.drawLayer(layer, inputImg, mode);
    }

    @Override
    public void showDialog(QuasatroDialog dialog) {
        super.showDialog(dialog);
    }

    @Override
    public void exportCanvas() {
        exportHandler.exportCanvas(QuasatroApplication.get().getCanvas());
    }

    @Override
    public void finishSplashScreen() {
        // Deep links in the launching intent are handled only now, after the splash, so any screen
        // they open lands above the first screen.
        findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);
        requestFromIntent(getIntent());
        setStatusBarColor();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent keeps the launching intent, which
        // finishMainActivity restarts with.
        super.onNewIntent(intent);
        requestFromIntent(intent);
        String uri = uriFromIntent(intent);
        L.d("Starting session with external uri: " + uri);
        if (uri != null)
            openWithUri(uri);
    }

    @Override
    public void showProgressOverlay(boolean visible, ProgressOverlay.ProgressLoaderType loaderType) {
        // The loader type is set even when the overlay is hidden.
        progressOverlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        progressOverlay.showProgressLoader(loaderType);
    }

    @Override
    public void showMessage(String text) {
        // The previous toast is cancelled so quick messages replace each other instead of
        // queueing.
        if (quasatroToast != null)
            quasatroToast.cancel();
        View customView = getLayoutInflater().inflate(R.layout.view_toast_image_type, canvasWrapper, false);
        ((TextView) customView.findViewById(R.id.text)).setText(text);
        quasatroToast = new Toast(this);
        // The toast sits at the top, offset below the canvas wrapper's top edge by the toast
        // margin.
        quasatroToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, (int) canvasWrapper.getY() + (int) getResources().getDimension(R.dimen.toast_margin));
        quasatroToast.setDuration(Toast.LENGTH_SHORT);
        quasatroToast.setView(customView);
        quasatroToast.show();
    }

    @Override
    public void finishMainActivity() {
        // Restarts the activity with the intent it was first launched with.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void authorize(AuthorizationType type, AuthorizationListener authorizeListener) {
        this.authorizeListener = authorizeListener;
        // When access is already available the listener is answered at once and cleared; otherwise
        // the answer comes later through onRequestPermissionsResult.
        if (AuthorizationType.STORAGE == type) {
            if (InfoWrapper.isStorageAvailable()) {
                this.authorizeListener.onAuthorizeFinished(true);
                this.authorizeListener = null;
            } else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        QuasatroConstants.REQUEST_CODE_STORAGE_ACCESS);
        } else if (AuthorizationType.CAMERA == type) {
            // Camera access requires storage first: without storage it is refused without asking
            // for either permission.
            if (!InfoWrapper.isStorageAvailable()) {
                this.authorizeListener.onAuthorizeFinished(false);
                this.authorizeListener = null;
            } else if (InfoWrapper.isCameraAvailable()) {
                this.authorizeListener.onAuthorizeFinished(true);
                this.authorizeListener = null;
            } else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        QuasatroConstants.REQUEST_CODE_CAMERA_ACCESS);
        } else if (AuthorizationType.PACKS == type) {
            // Packs are always granted; any other type leaves the listener stored and never calls
            // it.
            this.authorizeListener.onAuthorizeFinished(true);
            this.authorizeListener = null;
        }
    }

    @Override
    public void updateDrawerMenu() {
        try {
            ImageView profilePhoto = navigationViewHeader.findViewById(R.id.nav_profile_photo);
            MenuItem goPremiumItem = navigationView.getMenu().findItem(R.id.nav_go_premium);
            // The premium item is hidden for pro users whether or not anyone is signed in.
            goPremiumItem.setVisible(!QuasatroApplication.get().getInventory().isPro());
            UserProfile userProfile = QuasatroApplication.get().getUserProfile();
            if (userProfile != null) {
                navigationViewHeader.findViewById(R.id.nav_profile_info_layout).setVisibility(View.VISIBLE);
                navigationView.findViewById(R.id.nav_login_layout).setVisibility(View.GONE);
                UserProfile userInfo = QuasatroApplication.get().getUserProfile();
                TextView profileName = navigationViewHeader.findViewById(R.id.nav_profile_name);
                profilePhoto.setClickable(true);
                Glide.with(getApplicationContext()).load(userInfo.getAvatarBinary()).apply(RequestOptions.circleCropTransform()).into(profilePhoto);

                // Names over 22 characters are cut with an ellipsis, e.g. a 30-character name
                // shows its first 22 characters plus "...", 25 in all.
                if (userInfo.getName().length() > 22)
                    profileName.setText(userInfo.getName().substring(0, 22) + "...");
                else
                    profileName.setText(userInfo.getName());

                // The pro badge follows the subscription state only, not one-time purchases.
                navigationViewHeader.findViewById(R.id.nav_pro_image).setVisibility(
                        QuasatroApplication.get().getInventory().isSubscribe() ? View.VISIBLE : View.GONE);
            } else {
                // Signed out: login layout shown, default avatar set and the photo made
                // unclickable.
                navigationView.findViewById(R.id.nav_login_layout).setVisibility(View.VISIBLE);
                navigationViewHeader.findViewById(R.id.nav_profile_info_layout).setVisibility(View.GONE);
                profilePhoto.setClickable(false);
                profilePhoto.setImageResource(R.mipmap.avatar);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the drawer can be left partly updated.
            L.e(e.getMessage());
        }
    }

}
