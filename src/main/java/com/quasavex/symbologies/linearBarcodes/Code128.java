package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Code 128 symbology.
 */

public class Code128 {
    /**
     * Lazily created in shared(), without synchronization.
     */
    private static Code128 sharedInstance = null;
    private final NativeLib nativeLib;

    public Code128() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method returns a boolean indicating whether the Code 128 Decoder is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCode128(final Context context) {
        // With no stored value, this reports disabled, even though setDefaults enables Code 128.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code128_Enable", 0) == 1;
    }

    /**
     * This method retrieves the minimum length, in characters, required for a valid barcode.
     * The default value is 1.
     *
     * @param context Context
     * @return int
     */

    public int getMinimumLength(final Context context) {
        // The fallback of 1 applies only when no value has been stored. This matches the value
        // that setDefaults writes.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code128_MinimumLength", 1);
    }

    /**
     * This method is used to restore all settings for Code 128 back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // This reapplies the persisted enable flag and minimum length to the native decoder.
        nativeLib.CRD_SET(110, (getCode128(context)) ? 1 : 0);
        nativeLib.CRD_SET(502, getMinimumLength(context));
    }

    /**
     * This method enables or disables the Code 128 decoder.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCode128(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(110, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Code 128 back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Code 128 defaults to enabled, with a minimum length of 1.
        setCode128(context, true);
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
        // The length is stored and forwarded without any range check. Whatever int is passed,
        // including zero or a negative value, reaches the native decoder.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_MinimumLength", minimumLength);
        nativeLib.CRD_SET(502, minimumLength);
    }

    /**
     * @return Code128
     */

    public Code128 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Code128();
        }

        return sharedInstance;
    }
}
