/*
 * Static shortcuts to android.util.Log at four levels, all under the TAG constant.
 */
package us.quasatro.utils;

import android.util.Log;

/**
 * Static logger; every message goes out under one tag.
 */
public class L {

    private static final String TAG = "Quasatro";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
