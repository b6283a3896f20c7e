/*
 * Persists an enable flag and mirrors it to the native decoder using code 156. The setter updates
 * the preference and then native state, and restoreSavedSettings resends the saved flag.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class UPUTag {

    private static UPUTag instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public UPUTag() {
    }

    /**
     * Only a stored 1 is true; an absent key defaults to 0.
     */
    public boolean getUPUTag(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPU_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(156, getUPUTag(context));
    }

    public void setDefaults(Context context) {
        setUPUTag(context, false);
    }

    public void setUPUTag(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPU_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(156, isEnabled ? 1 : 0);
    }

    /**
     * Lazily creates the shared static instance on the first call.
     */
    public UPUTag shared() {
        if (instance == null)
            instance = new UPUTag();

        return instance;
    }
}
