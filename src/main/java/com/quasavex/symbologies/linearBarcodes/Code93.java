package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Code 93 symbology.
 */

public class Code93 {
    /**
     * Lazily created in shared(), without synchronization.
     */
    private static Code93 sharedInstance = null;
    private final NativeLib nativeLib;

    public Code93() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method returns a boolean indicating whether the Code 93 Decoder is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCode93(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code93_Enable", 0) == 1;
    }

    /**
     * This method retrieves the minimum length, in characters, required for a valid barcode.
     * The default value is 1.
     *
     * @param context Context
     * @return int
     */

    public int getMinimumLength(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code93_MinimumLength", 1);
    }

    /**
     * This method is used to restore all settings for Code 93 back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // This reapplies the persisted enable flag and minimum length. The property numbers match
        // the setters.
        nativeLib.CRD_SET(112, (getCode93(context)) ? 1 : 0);
        nativeLib.CRD_SET(503, getMinimumLength(context));
    }

    /**
     * This method enables or disables the Code 93 Decoder. By default the Code 93 decoder is disabled.
     * Set the boolean to true to enable decoding for Code 93.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCode93(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(112, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Code 93 back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Code 93 defaults to disabled, with a minimum length of 1.
        setCode93(context, false);
        setMinimumLength(context, 1);
    }

    /**
     * This method sets the minimum length, in characters, required for a valid barcode.
     * The default value is 1.
     *
     * @param context       Context
     * @param minimumLength int
     */

    public void setMinimumLength(final Context context, final int minimumLength) {
        // The minimum length is forwarded without any range check.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_MinimumLength", minimumLength);
        nativeLib.CRD_SET(503, minimumLength);
    }

    /**
     * @return Code93
     */

    public Code93 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Code93();
        }

        return sharedInstance;
    }
}
