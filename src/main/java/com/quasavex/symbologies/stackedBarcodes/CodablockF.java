/*
 * Keeps the on/off setting for this symbology in Android preferences and mirrors it into the
 * native decoder through the shared NativeLib. setCodablockF first stores 1 or 0 and then pushes
 * the same value to native id 151. restoreSavedSettings only reads the stored value and pushes it
 * again.
 */
package com.quasavex.symbologies.stackedBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class CodablockF {

    //singleton
    private static CodablockF instance = null;
    public CodablockF shared() {
        if (instance == null)
            instance = new CodablockF();

        return instance;
    }

    private final NativeLib nativeLib = NativeLib.getSharedObject();

    // default values
    public void setDefaults(Context context) {
        this.setCodablockF(context, false);
    }

    // accessors & mutators
    public boolean getCodablockF(Context context) {
        // Only a stored 1 counts as enabled, and a missing key reads as 0, so the setting is off
        // until something stores it.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_CodaBlock_Enable", 0) == 1;
    }
    public void setCodablockF(Context context, boolean isCodablockFEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CodaBlock_Enable", isCodablockFEnabled ? 1 : 0);
        nativeLib.CRD_SET(151, isCodablockFEnabled ? 1 : 0);
    }

    public void restoreSavedSettings(Context context) {
        // Reads the preference and does not write it, so the native id 151 is brought back in line
        // with the stored value.
        nativeLib.CRD_SET(151, this.getCodablockF(context));
    }
}
