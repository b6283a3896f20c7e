/*
 * Stores one on/off preference for this postal symbology and pushes it to the native decoder with
 * CRD_SET code 157. The setter writes the preference and then pushes; restoreSavedSettings replays
 * the stored value natively.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class AustraliaPost {

    private static AustraliaPost instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public AustraliaPost() {
    }

    /**
     * A stored 1 means enabled; a missing key reads 0, so false.
     */
    public boolean getAustraliaPost(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_AustraliaPost_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(157, getAustraliaPost(context));
    }

    public void setAustraliaPost(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_AustraliaPost_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(157, isEnabled ? 1 : 0);
    }

    /**
     * The default is off, both stored and pushed.
     */
    public void setDefaults(Context context) {
        setAustraliaPost(context, false);
    }

    public AustraliaPost shared() {
        if (instance == null)
            instance = new AustraliaPost();

        return instance;
    }
}
