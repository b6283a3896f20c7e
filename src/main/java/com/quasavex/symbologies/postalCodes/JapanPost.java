/*
 * Persists one enable flag and sends it to the native decoder with code 159. The setter updates
 * both places, and restoreSavedSettings rebuilds native state from the preference alone.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class JapanPost {

    private static JapanPost instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public JapanPost() {
    }

    /**
     * A missing key falls back to 0, so this is false until something is stored.
     */
    public boolean getJapanPost(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_JapanPost_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(159, getJapanPost(context));
    }

    /**
     * Goes through the setter, so off is both saved and pushed.
     */
    public void setDefaults(Context context) {
        setJapanPost(context, false);
    }

    public void setJapanPost(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_JapanPost_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(159, isEnabled ? 1 : 0);
    }

    public JapanPost shared() {
        if (instance == null)
            instance = new JapanPost();

        return instance;
    }
}
