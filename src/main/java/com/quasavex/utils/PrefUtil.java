/*
 * Reads and writes SDK settings as int and string entries in one private SharedPreferences file.
 * Every accessor opens that file again by name, so all of them work on the same file that other
 * SDK code can also read by that name.
 */
package com.quasavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the private preferences file that CDLicense also reads directly.
 */
public final class PrefUtil {
    /**
     * Changing this name points every accessor at a different file, so settings saved under the
     * old name would no longer be found.
     */
    public static final String PREFERENCES_FILE = "CDSDK_Settings";

    private PrefUtil() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static void storeSettingsToPreferences(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void storeSettingsToPreferences(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getStoredSettingsFromPreferencesInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static String getStoredSettingsFromPreferencesString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * @return true once any setting has been saved.
     */
    public static boolean isPreferenceFileSaved(Context context) {
        // A file that was never written and an emptied file both give an empty map, so both return
        // false; a stored zero or empty string still counts as saved.
        return !getSharedPreferences(context).getAll().isEmpty();
    }
}
