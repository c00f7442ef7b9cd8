/*
 * Reads and writes key/value pairs in one private SharedPreferences file, which is opened again on
 * every call from the Context passed in. It also applies a saved language to the app's resources.
 * Writes use apply, which updates the in-memory values at once and stores them to disk later. A
 * read right after a write therefore already sees the new value.
 */
package com.calveza.airport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Shared preferences of the app ("bud_prefs"). Every method uses its own Context argument, so it
 * also works from background threads and services.
 */
public class PreferencesUtil {

    /**
     * Key strings shared with callers. Renaming one leaves the values saved under the old string
     * unread.
     */
    public static final String INSTALLATIONID = "installationId";
    public static final String DEVICETOKEN = "deviceToken";
    public static final String DEVICETOKENRENEWED = "deviceTokenRenewed";
    public static final String MAINBANNER = "mainBanner";

    private static final String PREFS = "bud_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Applies the language saved under "appLang" (by DialogLang) to the app's resources, so
     * R.string.lang and the other strings follow it. Nothing changes when none is saved.
     */
    public static void init(Context context) {
        String lang = savedData(context, "appLang");
        if (lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        // Updates both the application's Resources and those of the given context, because an
        // activity can hold a Resources object apart from the application's. Strings read through
        // either one then follow the saved language.
        applyLocale(context.getApplicationContext().getResources(), locale);
        applyLocale(context.getResources(), locale);
    }

    private static void applyLocale(Resources res, Locale locale) {
        // Copies the current configuration so that only the locale changes, while density,
        // orientation and the other settings stay as they are.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Returns "" when the key is not set. */
    public static String savedData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void savePrefText(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePrefBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean savedDataBool(Context context, String key) {
        // Returns false when the key is unset, so an unset flag and a saved false read the same.
        return prefs(context).getBoolean(key, false);
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void savePrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Returns 0 when the key is not set. */
    public static int saveedDataInteger(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
