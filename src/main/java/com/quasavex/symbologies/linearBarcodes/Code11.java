package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Code 11 symbology.
 */

public class Code11 {
    /**
     * Lazily created in shared(), without synchronization.
     */
    private static Code11 sharedInstance = null;
    private final NativeLib nativeLib;

    public Code11() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method retrieves the current state of the checksum for the Code 11 symbology.
     *
     * @param context Context
     * @return Code11Checksum
     */

    public Code11Checksum getChecksum(final Context context) {
        Code11Checksum checksum;

        // Maps the stored ordinal back to an enum constant. Values other than 1 or 2, including
        // the missing-value default 0, give disable.
        switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code11_Checksum", 0)) {
            case 1:
                checksum = Code11Checksum.digit1;
                break;

            case 2:
                checksum = Code11Checksum.digit2;
                break;

            case 0:
            default:
                checksum = Code11Checksum.disable;
                break;
        }

        return checksum;
    }

    /**
     * This method returns a boolean indicating whether the Code 11 Decoder is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCode11(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code11_Enable", 0) == 1;
    }

    /**
     * This method returns a boolean indicating whether strip mode is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getStripChecksum(final Context context) {
        // This flag is separate from the checksum mode and is sent under its own property number,
        // 249.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code11_StripChecksum", 0) == 1;
    }

    /**
     * This method is used to restore all settings for Code 11 back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // This reapplies the saved enable flag, strip flag and checksum mode to the native
        // decoder. The property numbers must match those the setters use.
        nativeLib.CRD_SET(140, (getCode11(context)) ? 1 : 0);
        nativeLib.CRD_SET(249, (getStripChecksum(context)) ? 1 : 0);
        // Sent as an ordinal, so 0 means disable, 1 digit1 and 2 digit2.
        nativeLib.CRD_SET(239, getChecksum(context).ordinal());
    }

    /**
     * This method sets the checksum mode for this symbology.
     *
     * @param context  Context
     * @param checksum Code11Checksum
     */

    public void setChecksum(final Context context, final Code11Checksum checksum) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Checksum", checksum.ordinal());
        nativeLib.CRD_SET(239, checksum.ordinal());
    }

    /**
     * This method enables or disables the Code 11 decoder.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCode11(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(140, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Code 11 back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Code 11 defaults to disabled, with no stripping and no checksum.
        setCode11(context, false);
        setStripChecksum(context, false);
        setChecksum(context, Code11Checksum.disable);
    }

    /**
     * This method enables or disables strip mode, which strips the checksum characters from Code 11 barcodes.
     *
     * @param context       Context
     * @param stripChecksum boolean
     */

    public void setStripChecksum(final Context context, final boolean stripChecksum) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_StripChecksum", (stripChecksum) ? 1 : 0);
        nativeLib.CRD_SET(249, (stripChecksum) ? 1 : 0);
    }

    /**
     * @return Code11
     */

    public Code11 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Code11();
        }

        return sharedInstance;
    }

    /**
     * Ordinals are persisted and sent to the native layer, so the constant order here is fixed.
     */
    public enum Code11Checksum {
        disable,
        digit1,
        digit2
    }
}
