/*
 * Saves an on/off choice in preferences and applies it natively with CRD_SET code 161. The setter
 * stores and then applies it; restoreSavedSettings reapplies the stored value.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class KoreaPost {

    private static KoreaPost instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public KoreaPost() {
    }

    /**
     * Only a stored 1 is enabled; with no stored value, the default 0 means disabled.
     */
    public boolean getKoreaPost(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_KoreaPost_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(161, getKoreaPost(context));
    }

    public void setDefaults(Context context) {
        setKoreaPost(context, false);
    }

    public void setKoreaPost(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_KoreaPost_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(161, isEnabled ? 1 : 0);
    }

    /**
     * Creates the static instance once and returns it on every later call.
     */
    public KoreaPost shared() {
        if (instance == null)
            instance = new KoreaPost();

        return instance;
    }
}
