/*
 * Persists one enable flag and mirrors it natively under CRD_SET code 158. The setter stores and
 * then pushes the flag; restoreSavedSettings resends the stored flag, for example after native
 * state is reset.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class DutchPost {

    private static DutchPost instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public DutchPost() {
    }

    /**
     * Only a stored 1 reads as true; a missing key gives 0, so false.
     */
    public boolean getDutchPost(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DutchPost_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(158, getDutchPost(context));
    }

    public void setDefaults(Context context) {
        setDutchPost(context, false);
    }

    public void setDutchPost(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DutchPost_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(158, isEnabled ? 1 : 0);
    }

    /**
     * Later calls return the object created on the first call.
     */
    public DutchPost shared() {
        if (instance == null)
            instance = new DutchPost();

        return instance;
    }
}
