/*
 * Stores a single MaxiCode enable flag as a preference and mirrors it to the native decoder under
 * id 104, with restoreSavedSettings replaying it and setDefaults turning it off.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class MaxiCode {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static MaxiCode sharedInstance;

    /**
     * Only a stored value of exactly 1 gives true.
     */
    public boolean getMaxiCode(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MaxiCode_Enable",0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(104, (getMaxiCode(context)) ? 1 : 0);
    }

    public void setDefaults(Context context) {
        setMaxiCode(context, false);
    }

    /**
     * Persists the flag and then sends 1 or 0 under id 104, the id that restoreSavedSettings also
     * uses.
     */
    public void setMaxiCode(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MaxiCode_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(104, (value) ? 1 : 0);
    }

    public MaxiCode shared() {
        if (sharedInstance == null) {
            sharedInstance = new MaxiCode();
        }

        return sharedInstance;
    }
}
