/*
 * Stores a single Han Xin enable flag as a preference and mirrors it to the native decoder under
 * id 127, with restoreSavedSettings replaying it and setDefaults switching it off.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class HanXin {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static HanXin sharedInstance;

    /**
     * Gives true only when the stored value is exactly 1.
     */
    public boolean getHanXin(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_HanXin_Enable",0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(127, (getHanXin(context)) ? 1 : 0);
    }

    public void setDefaults(Context context) {
        setHanXin(context, false);
    }

    /**
     * Writes the preference first, then sends 1 or 0 under id 127, the same id that restore uses.
     */
    public void setHanXin(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HanXin_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(127, (value) ? 1 : 0);
    }

    public HanXin shared() {
        if (sharedInstance == null) {
            sharedInstance = new HanXin();
        }

        return sharedInstance;
    }
}
