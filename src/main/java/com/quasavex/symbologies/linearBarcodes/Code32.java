package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Code 32 symbology.
 */

public class Code32 {
    /**
     * Lazily created in shared(), without synchronization.
     */
    private static Code32 sharedInstance = null;
    private final NativeLib nativeLib;

    public Code32() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method returns a boolean indicating whether the Code 32 Decoder is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCode32(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code32_Enable", 0) == 1;
    }

    /**
     * This method is used to restore all settings for Code 32 back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // Code 32 has only an enable flag to restore, under property number 141.
        nativeLib.CRD_SET(141, (getCode32(context)) ? 1 : 0);
    }

    /**
     * This method enables or disables the Code 32 decoder. Set this boolean to true to enable
     * the Code 32 decoder.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCode32(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code32_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(141, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Code 32 back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Code 32 defaults to disabled.
        setCode32(context, false);
    }

    /**
     * @return Code32
     */

    public Code32 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Code32();
        }

        return sharedInstance;
    }
}
