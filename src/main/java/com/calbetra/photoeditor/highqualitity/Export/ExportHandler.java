/*
 * Drives the export of the current canvas from MainActivity. exportCanvas opens ExportFragment.
 * When the user picks a tile, it shows a circular progress overlay and routes the lowercased label
 * to one of four paths: render and save the image, save the current cut-out, save the session, or
 * render and share to an outside app. Every callback hides the overlay again. A successful save
 * shows a brief banner in rootLayout; when its fade-out ends, the rate dialog may be offered if
 * the app is in the foreground.
 */
package com.calbetra.photoeditor.highqualitity.Export;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.Dialogs.RateQuasatroDialog;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;
import com.calbetra.photoeditor.highqualitity.Utils.InfoWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;

public class ExportHandler {

    private MainActivity mainActivity;
    /**
     * The container the saved banner is inflated into and later removed from.
     */
    private ViewGroup rootLayout;

    public ExportHandler(MainActivity mainActivity, ViewGroup rootLayout) {
        this.mainActivity = mainActivity;
        this.rootLayout = rootLayout;
    }

    /**
     * Opens BecomePro with top-down enter and top-up exit animations through an ADD transition. It
     * is reached only when session saving fails with go_pro.
     */
    private void goPro() {
        // open go pro
        BecomePro becomePro = new BecomePro();
        becomePro.setEnterTopDown();
        becomePro.setExitTopUp();
        mainActivity.createTransition(becomePro, TransitionMode.ADD, null);

    }

    private void showSaveBar() {
        // When a root is given, View.inflate attaches the layout to rootLayout and returns
        // rootLayout itself, so the banner is then looked up by id inside it.
        View child = View.inflate(mainActivity, R.layout.view_image_saved, rootLayout);
        final RelativeLayout saveBar = (RelativeLayout) child.findViewById(R.id.saved_notifier);
        final Animation animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.image_board_type_fade_in);
        // fillAfter keeps the banner at its faded-in state until the fade-out starts, and at its
        // faded-out state until it is removed.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The sequence is: fade in, hold 300 ms, fade out, then remove the banner.
                final Animation fadeOutAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.image_board_type_fade_out);
                fadeOutAnim.setFillAfter(true);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the banner keeps repeated saves from stacking old banners
                        // inside rootLayout.
                        rootLayout.removeView(saveBar);

                        // The rate prompt is offered only while the app is in the foreground, so a
                        // save that finishes in the background shows no dialog.
                        if(InfoWrapper.isAppOnForeground()){
                            showRateMeDialog();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // A Handler created here is bound to the thread running the animation callback,
                // which is the UI thread, so the fade-out also starts there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBar.startAnimation(fadeOutAnim);
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        saveBar.startAnimation(animation);
    }

    /**
     * The canvas is rendered only after a choice is made, so the export reflects its state at that
     * moment.
     */
    public void exportCanvas(final Canvas canvas) {
        ExportFragment exportFragment = new ExportFragment();
        exportFragment.setListener(new ExportFragment.ExportListener() {
            @Override
            public void onExportFinished(String selection) {
                // Shown before branching; the callback of each path hides it again.
                mainActivity.showProgressOverlay(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);
                // Labels are lowercased on this side too, so they match the string that
                // ExportFragment sends.
                if (selection.equals(mainActivity.getString(R.string.save_image).toLowerCase())) {
                    Image image = Renderer.exportImage(canvas);
                    Exporter.saveImage(image, new Exporter.OnImageSavedListener() {
                        @Override
                        public void onImageSaved(int result) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // SHARE_SAVED shows the banner and SHARE_NO_IMAGE shows an error. Any
                            // other value only hides the overlay.
                            if (result == Exporter.SHARE_SAVED) {
                                showSaveBar();
                            } else if (Exporter.SHARE_NO_IMAGE == result) {
                                mainActivity.showMessage(mainActivity.getString(R.string.failed_to_save_image));
                            }
                        }
                    });
                } else if (selection.equals(mainActivity.getString(R.string.save_cut).toLowerCase())) {
                    // The failure message for SHARE_NO_IMAGE reports that no cut image is
                    // available.
                    Exporter.saveCut(canvas.currentCutout(), new Exporter.OnImageSavedListener() {
                        @Override
                        public void onImageSaved(int result) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // Only SHARE_NO_IMAGE counts as failure here. Every other result is
                            // treated as saved, so it syncs sessions and logs a cut-out event.
                            if (Exporter.SHARE_NO_IMAGE == result) {
                                mainActivity.showMessage(mainActivity.getString(R.string.no_cut_image_available));
                            } else {
                                showSaveBar();
                                // Sessions are synced after a cut or a session is saved; saving a
                                // plain image does not do this.
                                QuasatroApplication.get().sessionsSync();
                                StatisticsManager.addCutOutEvent("cut_out_save", 1);
                            }
                        }
                    });
                } else if (selection.equals(mainActivity.getString(R.string.save_session).toLowerCase())) {
                    Exporter.saveSession(new Exporter.OnSessionSaveListener() {
                        @Override
                        public void onFailure(String errorMessage) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // The error string go_pro works as a signal rather than a message: it
                            // opens the upgrade screen instead of being shown.
                            if (errorMessage.equals("go_pro")) {
                                goPro();
                            } else {
                                mainActivity.showMessage(errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess(boolean value) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // A value of false is reported with the session_not_saved message, not
                            // through onFailure.
                            if (value) {
                                showSaveBar();
                                QuasatroApplication.get().sessionsSync();
                            } else {
                                mainActivity.showMessage(mainActivity.getString(R.string.session_not_saved));
                            }
                        }
                    });
                } else {
                    // Any other label is a share target, and the lowercased label itself is passed
                    // to shareOutside to choose the app.
                    final Image exportImage = Renderer.exportImage(canvas);
                    Exporter.shareOutside(selection, exportImage,
                            new Exporter.OnImageExportedListener() {
                                @Override
                                public void onImageExported(Intent intent) {
                                    mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                                    // A null intent just ends the flow with the overlay hidden; no
                                    // error is shown.
                                    if (intent != null) {
                                        mainActivity.startActivity(intent);
                                    }
                                }
                            });
                }
            }
        });

        // open export dialog
        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        // Shown with a null tag, so the fragment cannot later be found by tag.
        exportFragment.show(fragmentManager, null);
    }

    public void showRateMeDialog() {

        // resetRateCount is called only after the dialog has actually been shown.
        if(Exporter.canShowRateDialog()) {
            RateQuasatroDialog rateQuasatroDialog = new RateQuasatroDialog(mainActivity);
            mainActivity.showDialog(rateQuasatroDialog);
            Exporter.resetRateCount();
        }

    }

}
