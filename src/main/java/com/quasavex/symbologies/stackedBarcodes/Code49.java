/*
 * Keeps the Code 49 on/off setting in Android preferences and mirrors it into the native decoder
 * through the shared NativeLib. setCode49 stores 1 or 0 and then pushes the same value to native
 * id 149. restoreSavedSettings pushes the stored value again without writing preferences.
 */
package com.quasavex.symbologies.stackedBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class Code49 {

    //singleton
    private static Code49 instance = null;
    public Code49 shared() {
        if (instance == null)
            instance = new Code49();

        return instance;
    }

    private final NativeLib nativeLib = NativeLib.getSharedObject();

    // default values
    public void setDefaults(Context context) {
        this.setCode49(context, false);
    }

    // accessors & mutators
    public boolean getCode49(Context context) {
        // Any stored value other than 1 reads as disabled, and so does a missing key, which
        // defaults to 0.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code49_Enable", 0) == 1;
    }
    public void setCode49(Context context, boolean isCode49Enabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code49_Enable", isCode49Enabled ? 1 : 0);
        nativeLib.CRD_SET(149, isCode49Enabled ? 1 : 0);
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(149, this.getCode49(context));
    }
}
