/*
 * Stores one enable flag and sends it to the native decoder under CRD_SET code 153. The setter
 * saves and then sends the flag, and restoreSavedSettings rebuilds native state from the saved
 * value.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class UspsPostnet {

    private static UspsPostnet instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public UspsPostnet() {
    }

    /**
     * A missing key reads 0, so this stays false until a value is stored.
     */
    public boolean getUspsPostnet(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_USPSPostnet_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(153, getUspsPostnet(context));
    }

    /**
     * Goes through the setter, so disabling is both persisted and pushed natively.
     */
    public void setDefaults(Context context) {
        setUspsPostnet(context, false);
    }

    public void setUspsPostnet(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPostnet_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(153, isEnabled ? 1 : 0);
    }

    public UspsPostnet shared() {
        if (instance == null)
            instance = new UspsPostnet();

        return instance;
    }
}
