/*
 * Groups app-level export actions: saving the session, writing the edited image or a cutout to
 * disk, sharing images to other apps, opening web, mail and market pages, and a preference-backed
 * counter that decides when the rate-me dialog may appear. Image saves and shares go through
 * ImageUtils.saveImageAsync and report back through listener interfaces. Results arrive as a
 * result code or as an Intent that the caller starts. saveImage, shareOutside, and saveCut with a
 * non-null image call calculateRate before saving, so these advance the shared counter in
 * PrefWrapper. Web pages and the market are started from the application context, which is why
 * those intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class Exporter {

    /**
     * Result codes for OnImageSavedListener: SHARE_SAVED when a file was written, SHARE_NO_IMAGE
     * when there was no image or saving produced no file.
     */
    public static final int SHARE_SAVED = 1;
    public static final int SHARE_NO_IMAGE = 2;

    /**
     * Prefix for a market details link. A package name is appended, such as this app's own package
     * in launchMarket.
     */
    private static final String PLAY_MARKET_URI = "market://details?id=";

    /**
     * Preference keys: the show flag raised by calculateRate, the save and share counter, and the
     * lasting opt-out set by makeUserReviewer.
     */
    private static final String SHOW_RATE_ME_DIALOG = "showRateMeDialog";
    private static final String RATE_COUNT = "rate_count";
    private static final String USER_HAS_RATED = "userHasRated";

    /**
     * Counter thresholds. The flag is first raised when the counter reaches 4 and again each time
     * it reaches 12, after which the counter drops back to 4, giving a repeat every 8 further
     * calls.
     */
    private static final int RATE_START_NUMBER = 4;
    private static final int RATE_REPEAT_NUMBER = 12;

    private static final String PRIVACY_POLICY = "https://docs.example/policy.txt?raw=1";
    private static final String TERMS_OF_USE = "https://docs.example/policy.txt?raw=1";
    private static final String FACE_URL = "https://www.facebook.com/";
    private static final String INSTA_URL = "https://www.instagram.com/";
    private static final String TWITT_URL = "https://twitter.com";
    private static final String PIX_EMAIL = "feedback@mail.example";
    private static final String PIXABAY = "http://www.pixabay.com";

    /**
     * Reports session save results. saveSession calls only onSuccess, passing the serializer's
     * success flag.
     */
    public interface OnSessionSaveListener {

        void onSuccess(boolean _success);

        void onFailure(String _message);

    }

    public interface OnImageSavedListener {

        void onImageSaved(int _result);
    }

    /**
     * Receives a ready share Intent, or null when building it failed. The caller is the one that
     * starts it.
     */
    public interface OnImageExportedListener {

        void onImageExported(Intent _intent);
    }

    /**
     * Saves the active session through the application. The callback also logs a statistics event
     * with the session ID. _listener is called without a null check, so it must be non-null.
     */
    public static void saveSession(final OnSessionSaveListener _listener) {

        QuasatroApplication.get().saveSession(true, new Serializer.SessionSaveListener() {
            @Override
            public void onFinished(boolean _success) {
                Session session = QuasatroApplication.get().getActiveSession();
                StatisticsManager.addSessionSaveEvent("save", session.getID(), _success);
                _listener.onSuccess(_success);
                L.w("Session saved: " + session.getID());
            }
        });
    }

    public static void saveImage(Image image, final OnImageSavedListener listener) {
        StatisticsManager.addImageShareEvent("saveImage", image);
        calculateRate();
        // The same format value picks both the file name and the encoding; PNG is the default.
        int exportType = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);
        final File file = ImageUtils.generateExportFile(exportType);
        ImageUtils.saveImageAsync(image, file, exportType, new ImageUtils.SaveImageListener() {
            @Override
            public void onImageSaved(File file) {
                // A null file means the save failed. On success the file is handed to the media
                // scanner so it shows in the gallery before the listener hears SHARE_SAVED.
                if (file != null) {
                    ImageUtils.scanPhoto(file.getAbsolutePath());
                    listener.onImageSaved(SHARE_SAVED);
                } else {
                    listener.onImageSaved(SHARE_NO_IMAGE);
                }
            }
        });
    }

    /**
     * Always writes PNG to a cutout file and, unlike saveImage, requests no media scan. A null
     * image skips both the statistics event and the rate counter and reports SHARE_NO_IMAGE at
     * once.
     */
    public static void saveCut(final Image image, final OnImageSavedListener listener) {
        if (image != null) {
            StatisticsManager.addImageShareEvent("saveCut", image);
            calculateRate();
            ImageUtils.saveImageAsync(image, ImageUtils.generateCutoutFile(QuasatroConstants.IMAGE_FORMAT_PNG), QuasatroConstants.IMAGE_FORMAT_PNG, new ImageUtils.SaveImageListener() {
                @Override
                public void onImageSaved(File file) {
                    listener.onImageSaved(file != null ? SHARE_SAVED : SHARE_NO_IMAGE);
                }
            });
        } else {
            listener.onImageSaved(SHARE_NO_IMAGE);
        }
    }

    /**
     * _item is compared with lowercased string resources. "more" builds a chooser of all share
     * targets, while a known app name targets that package. Any exception, including one from a
     * null saved file, is logged and the listener gets a null intent.
     */
    public static void shareOutside(final String _item, final Image _image, final OnImageExportedListener _listener) {
        // Counts toward the rate dialog even if the save or the share later fails.
        calculateRate();
        ImageUtils.saveImageAsync(_image, ImageUtils.generateCacheFile(QuasatroConstants.IMAGE_FORMAT_PNG), QuasatroConstants.IMAGE_FORMAT_PNG, new ImageUtils.SaveImageListener() {
            @Override
            public void onImageSaved(File file) {

                try {
                    // Exposes the cache file through the app's FileProvider authority as a content
                    // URI that receiving apps can read. A null file throws here and is handled by
                    // the catch below.
                    Uri uri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), file);
                    //  send intent
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    String packageName = "";
                    // The "more" branch builds one explicit Intent per resolving activity. It
                    // skips packages whose name contains this app's name, so the app does not
                    // offer itself as a target.
                    if (_item.equals(QuasatroApplication.get().getString(R.string.more).toLowerCase())) {
                        List<Intent> targets = new ArrayList<>();
                        List<ResolveInfo> resInfos = QuasatroApplication.get().getPackageManager().queryIntentActivities(shareIntent, 0);
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resInfo : resInfos) {
                                packageName = resInfo.activityInfo.packageName;
                                if (packageName.toLowerCase().contains(QuasatroApplication.get().getString(R.string.app_name).toLowerCase())) {
                                    continue;
                                }
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("image/*");
                                intent.setPackage(packageName);
                                targets.add(intent);
                            }
                            if (!targets.isEmpty()) {
                                // The first target becomes the chooser's main intent and the rest
                                // are offered through EXTRA_INITIAL_INTENTS. When no activity
                                // resolves, or all were skipped, only an error is logged and the
                                // listener is not called.
                                Intent chooser = Intent.createChooser(targets.remove(0), QuasatroApplication.get().getString(R.string.choose_app_to_share));
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
                                _listener.onImageExported(chooser);
                            } else {
                                L.e("No Apps can perform task");
                            }
                        }
                        StatisticsManager.addImageShareEvent("more", _image);
                    } else {
                        StatisticsManager.addImageShareEvent(_item, _image);
                        // A known item restricts the intent to that app's package, read from
                        // resources. An item matching none of these passes the initial packageName
                        // to setPackage.
                        if (_item.equals(QuasatroApplication.get().getString(R.string.tumblr_export).toLowerCase())) {
                            packageName = QuasatroApplication.get().getString(R.string.pack_name_tumblr);
                        } else if (_item.equals(QuasatroApplication.get().getString(R.string.insta_export).toLowerCase())) {
                            packageName = QuasatroApplication.get().getString(R.string.pack_name_insta);
                        } else if (_item.equals(QuasatroApplication.get().getString(R.string.face_export).toLowerCase())) {
                            packageName = QuasatroApplication.get().getString(R.string.pack_name_face);
                        } else if (_item.equals(QuasatroApplication.get().getString(R.string.twitter_export).toLowerCase())) {
                            packageName = QuasatroApplication.get().getString(R.string.pack_name_twitter);
                        } else if (_item.equals(QuasatroApplication.get().getString(R.string.snapchat_export).toLowerCase())) {
                            packageName = QuasatroApplication.get().getString(R.string.pack_name_snapchat);
                        }
                        shareIntent.setPackage(packageName);
                        _listener.onImageExported(shareIntent);
                    }

                } catch (Exception e) {
                    L.e("ExportFragment: " + e.getMessage());
                    _listener.onImageExported(null);
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    private static void goToSocialPage(final Intent _intent) {

        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QuasatroApplication.get().startActivity(_intent);

    }

    public static void goToPrivacyPolicy() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY));
        goToSocialPage(intent);

    }

    public static void goToTermsOfUse() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_USE));
        goToSocialPage(intent);

    }

    /**
     * Opens the page in whichever app handles ACTION_VIEW for the link, through goToSocialPage.
     */
    public static void goToFacebook() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"));
        goToSocialPage(intent);

    }

    public static void goToInsta() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com"));
        goToSocialPage(intent);

    }

    public static void goToTwitter() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITT_URL));
        goToSocialPage(intent);

    }

    public static void goToPixabay() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIXABAY));
        goToSocialPage(intent);

    }

    //  sent message to us
    public static void sendMail(Context context) {
        // ACTION_SENDTO with a mailto: URI limits handlers to mail apps. The address and subject
        // go in as extras.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("message/rfc822");
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{PIX_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, QuasatroApplication.get().getResources().getString(R.string.mail_subject));
        try {
            // Started on the caller's context. When no mail app exists, ActivityNotFoundException
            // is turned into a short toast.
            context.startActivity(Intent.createChooser(i, QuasatroApplication.get().getResources().getString(R.string.send_us_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(QuasatroApplication.get(), QuasatroApplication.get().getResources().getString(R.string.please_setup_email_account), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each path has its first five characters cut off before it becomes a File, so an entry like
     * "file:/sdcard/a.png" yields "/sdcard/a.png". Entries that throw, including paths shorter
     * than five characters, are logged and skipped.
     */
    public static void shareBitmap(Activity _activity, ArrayList<String> _images) {
        List<Uri> urlList = new ArrayList<>();
        for (int i = 0; i < _images.size(); i++) {
            try {
                String curPath = _images.get(i);
                File old_file = new File(curPath.substring(5, curPath.length()));
                L.d("shareBitmap, old file: " + old_file.getPath());
                Uri uri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), old_file);
                urlList.add(uri);
            } catch (Exception e) {
                L.e("Sharing: " + e.getMessage());
            }
        }
        if (!urlList.isEmpty()) {
            Intent intent = new Intent();
            // The action depends on how many paths were given, not on how many URIs were built.
            // Two inputs with one failure still send ACTION_SEND_MULTIPLE with a one-item list.
            if (_images.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // The cast holds because urlList was created as an ArrayList.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) urlList);
            } else {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, urlList.get(0));
            }
            intent.setType("image/*");
            List<Intent> targets = new ArrayList<>();
            List<ResolveInfo> resInfos = QuasatroApplication.get().getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    // Same self-exclusion and chooser layout as in shareOutside, but here the
                    // chooser is started directly on _activity.
                    if (packageName.toLowerCase().contains(QuasatroApplication.get().getString(R.string.app_name).toLowerCase())) {
                        continue;
                    }
                    Intent targetIntent = new Intent();
                    targetIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    if (_images.size() > 1) {
                        targetIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) urlList);
                    } else {
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.putExtra(Intent.EXTRA_STREAM, urlList.get(0));
                    }
                    targetIntent.setType("image/*");
                    targetIntent.setPackage(packageName);
                    targets.add(targetIntent);
                }
                if (!targets.isEmpty()) {
                    Intent chooser = Intent.createChooser(targets.remove(0), QuasatroApplication.get().getString(R.string.choose_app_to_share));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
                    _activity.startActivity(chooser);
                } else {
                    L.e("No Apps can perform task");
                }
            }
        }
    }

    public static void launchMarket() {
        // Points the market at this app's own package. When no market app is installed, the
        // failure is only logged.
        Uri uri = Uri.parse(PLAY_MARKET_URI + QuasatroApplication.get().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            QuasatroApplication.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            L.e("RateQuasatroDialog launchMarket: " + e.toString());
        }

    }

    public static void goPlayServicesPage() {
        // The target package comes from the play_services_uri string resource. A missing market
        // app is logged the same way as in launchMarket.
        Uri uri = Uri.parse(PLAY_MARKET_URI + QuasatroApplication.get().getString(R.string.play_services_uri));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            QuasatroApplication.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            L.e("goPlayServicesPage");
        }
    }

    //  work with showing rate me again dialog
    private static void calculateRate() {

        // Trace: calls 1 to 3 only count; call 4 sets the flag; calls 5 to 11 only count; call 12
        // sets the flag and stores 4, so the next call stores 5 and the flag comes back at 12
        // again. The flag stays set until resetRateCount clears it.
        int rateNumber = PrefWrapper.get(RATE_COUNT, 0);
        rateNumber++;
        PrefWrapper.set(RATE_COUNT, rateNumber);
        if (rateNumber == RATE_START_NUMBER) {
            PrefWrapper.set(SHOW_RATE_ME_DIALOG, true);
        } else {
            if (rateNumber >= RATE_REPEAT_NUMBER) {
                PrefWrapper.set(SHOW_RATE_ME_DIALOG, true);
                PrefWrapper.set(RATE_COUNT, RATE_START_NUMBER);
            }
        }
    }

    /**
     * True only while the flag is set and the user has not been marked a reviewer, so
     * makeUserReviewer silences the dialog for good.
     */
    public static boolean canShowRateDialog() {

        return PrefWrapper.get(SHOW_RATE_ME_DIALOG, false) && !PrefWrapper.get(USER_HAS_RATED, false);

    }

    /**
     * Clears the flag and restarts the counter at 4, so the next flag comes after 8 more counted
     * saves or shares, when the counter reaches 12.
     */
    public static void resetRateCount() {

        PrefWrapper.set(SHOW_RATE_ME_DIALOG, false);
        PrefWrapper.set(RATE_COUNT, RATE_START_NUMBER);

    }

    /**
     * USER_HAS_RATED is never cleared in this class, so canShowRateDialog stays false from here
     * on.
     */
    public static void makeUserReviewer() {

        PrefWrapper.set(USER_HAS_RATED, true);

    }

}
