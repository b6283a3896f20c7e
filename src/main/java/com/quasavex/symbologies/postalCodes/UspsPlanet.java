/*
 * Persists an on/off flag and mirrors it to the native decoder with code 154. The setter writes
 * both, and restoreSavedSettings pushes the stored value again so native state matches
 * preferences.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class UspsPlanet {

    private static UspsPlanet instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public UspsPlanet() {
    }

    /**
     * Only the stored value 1 is true; a missing key defaults to 0.
     */
    public boolean getUspsPlanet(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_USPSPlanet_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(154, getUspsPlanet(context));
    }

    /**
     * Disabled by default, applied through the setter to both stores.
     */
    public void setDefaults(Context context) {
        setUspsPlanet(context, false);
    }

    public void setUspsPlanet(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPlanet_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(154, isEnabled ? 1 : 0);
    }

    public UspsPlanet shared() {
        if (instance == null)
            instance = new UspsPlanet();

        return instance;
    }
}
