// Stand-in for com.appsflyer.adx.custom.utils.AppUtils, a rate-prompt helper that no registry
// serves. showRate counts app starts and on the fifth asks once to rate the app in the store.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppUtils {
    private static final int STARTS_BEFORE_PROMPT = 5;

    public static void showRate(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("app_utils_rate", Context.MODE_PRIVATE);
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        if (starts != STARTS_BEFORE_PROMPT)
            return;
        new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
