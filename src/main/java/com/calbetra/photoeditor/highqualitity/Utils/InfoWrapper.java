/*
 * Answers yes-or-no questions about the device and this process, each worked out fresh on every
 * call from the context that QuasatroApplication.get() returns, so nothing is cached and the
 * answers follow permission changes or a move to the background at once.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

/**
 * Answers about the device: Play services, whether the app is in front, granted permissions.
 */
public class InfoWrapper {

    public static boolean arePlayServicesAvailable() {
        // Any result other than ConnectionResult.SUCCESS gives false, whether Play services are
        // missing, outdated or disabled.
        return ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(QuasatroApplication.get());
    }

    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) QuasatroApplication.get().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, and in that case the answer is false.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process counts only when it has foreground importance and its name equals the
                // package name exactly, so another process of the app that runs under a different
                // name is ignored.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(QuasatroApplication.get().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCameraAvailable() {
        return isGranted(Manifest.permission.CAMERA);
    }

    /**
     * Reading decides, as in MainActivity.onRequestPermissionsResult.
     */
    public static boolean isStorageAvailable() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(String permission) {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, and only the
        // first gives true.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(QuasatroApplication.get(), permission);
    }
}
