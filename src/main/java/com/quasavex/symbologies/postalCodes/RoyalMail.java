/*
 * Stores one enable flag and pushes it to the native decoder under code 160. The setter keeps
 * preference and native state equal, and restoreSavedSettings copies the stored flag back after a
 * native reset.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class RoyalMail {

    private static RoyalMail instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public RoyalMail() {
    }

    /**
     * A missing preference reads 0, which gives false.
     */
    public boolean getRoyalMail(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_RoyalMail_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(160, getRoyalMail(context));
    }

    /**
     * Off by default; the setter both saves and pushes it.
     */
    public void setDefaults(Context context) {
        setRoyalMail(context, false);
    }

    public void setRoyalMail(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_RoyalMail_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(160, isEnabled ? 1 : 0);
    }

    public RoyalMail shared() {
        if (instance == null)
            instance = new RoyalMail();

        return instance;
    }
}
