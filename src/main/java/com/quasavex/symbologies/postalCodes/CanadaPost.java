/*
 * Persists an on/off preference and mirrors it to the native decoder under code 164.
 * restoreSavedSettings resends the stored value, and setDefaults turns it off through the setter.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class CanadaPost {

    private static CanadaPost instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public CanadaPost() {
    }

    /**
     * Only a stored 1 is true; with nothing saved, the default 0 gives false.
     */
    public boolean getCanadaPost(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_CanadaPost_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(164, getCanadaPost(context));
    }

    public void setCanadaPost(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CanadaPost_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(164, isEnabled ? 1 : 0);
    }

    public void setDefaults(Context context) {
        setCanadaPost(context, false);
    }

    /**
     * Lazily creates the static instance on the first call.
     */
    public CanadaPost shared() {
        if (instance == null)
            instance = new CanadaPost();

        return instance;
    }
}
