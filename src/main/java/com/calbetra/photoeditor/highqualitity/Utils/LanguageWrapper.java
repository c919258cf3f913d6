/*
 * Keeps the in-app language as a code from a fixed list of six and builds contexts that use it.
 * setPrefLocale stores a code in the preferences, and onAttach reads it back on every call, so a
 * new choice reaches only the contexts that later onAttach calls create. getLanguageName turns
 * codes into labels for display.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.content.res.Configuration;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;

import java.util.Locale;

/**
 * In-app language: the chosen code is kept under key_language (English when unset) and applied
 * by wrapping each activity's base context.
 */
public class LanguageWrapper {

    /**
     * setPrefLocale maps its index into this order, so index 1 stores "en" and index 6 stores
     * "ru"; reordering the array changes what each row stores.
     */
    private static final String[] LOCALE_CODES = {"en", "de", "es", "fr", "it", "ru"};

    public static Context onAttach(Context context) {
        Locale locale = new Locale(getPrefLocale());
        // setDefault changes the process-wide default locale as well, so locale-dependent
        // formatting elsewhere also follows the chosen language.
        Locale.setDefault(locale);
        // Works on a copy so the resources' own configuration stays unchanged; only the returned
        // context carries the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The language's own name for itself, capitalised, e.g. "de" gives "Deutsch".
     */
    public static String getLanguageName(String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    public static String[] getLocalCodes() {
        // The shared array itself is returned, not a copy.
        return LOCALE_CODES;
    }

    public static String getPrefLocale() {
        return PrefWrapper.get(QuasatroConstants.PREF_LANGUAGE, "en");
    }

    public static String getPrefLocaleName() {
        return getLanguageName(getPrefLocale());
    }

    /**
     * The index is 1-based, as LanguagesDialog passes the row position plus one.
     */
    public static void setPrefLocale(int index) {
        // Valid indexes are 1 to 6; any other index throws ArrayIndexOutOfBoundsException before
        // anything is stored.
        PrefWrapper.set(QuasatroConstants.PREF_LANGUAGE, LOCALE_CODES[index - 1]);
    }
}
