/*
 * Static helpers that read and write single int, long, String or boolean values in the
 * application's default SharedPreferences, looking that object up again on each call through
 * QuasatroApplication.get().
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

public class PrefWrapper {
    /**
     * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
     * when the key holds another type, so each key should stay with one of these overloads.
     */
    public static int get(String key, int defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        return sharedPref.getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        return sharedPref.getLong(key, defaultValue);
    }

    /**
     * A null defaultValue is passed through, so a missing key can yield null.
     */
    public static String get(String key, String defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        return sharedPref.getString(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * commit writes to storage synchronously on the calling thread and returns a success flag,
     * which is discarded here.
     */
    @SuppressLint("CommitPrefEdits")
    public  static void set(String key, int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public  static void set(String key, long value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public  static void set(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public  static void set(String key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
