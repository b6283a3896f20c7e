package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Code 39 symbology.
 */

public class Code39 {
    /**
     * Lazily created in shared(), without synchronization.
     */
    private static Code39 sharedInstance = null;
    private final NativeLib nativeLib;

    public Code39() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method queries for the state of the mode that transmits Full ASCII values for Code 39 barcodes.
     * The default value is 0 unless it is set.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getAscii(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code39_FullASCII", 0) == 1;
    }

    /**
     * This method retrieves the current state of the checksum for the Code 39 symbology.
     * The default value is disable unless it is set.
     *
     * @param context Context
     * @return Code39Checksum
     */

    public Code39Checksum getChecksum(final Context context) {
        Code39Checksum checksum;

        // Maps the stored ordinal to an enum constant. Any value other than 1 or 2 gives disable.
        switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code39_Checksum", 0)) {
            case 1:
                checksum = Code39Checksum.enable;
                break;

            case 2:
                checksum = Code39Checksum.enableStripCheckCharacter;
                break;

            case 0:
            default:
                checksum = Code39Checksum.disable;
                break;
        }

        return checksum;
    }

    /**
     * This method returns a boolean indicating whether the Code 39 Decoder is enabled or disabled.
     * The default value is 0 (disabled) unless it is set or restored.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCode39(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code39_Enable", 0) == 1;
    }

    /**
     * This method retrieves the minimum length, in characters, required for a valid barcode.
     * The default value is 1.
     *
     * @param context Context
     * @return int
     */

    public int getMinimumLength(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code39_MinimumLength", 1);
    }

    /**
     * This method queries whether or not the start/stop characters for a Code 39 barcode will be stripped.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getSendStartStopCharacters(final Context context) {
        // The key says "Strip", but the getter and setter treat 1 as "send". The fallback of 1
        // reports true when nothing is stored, while setDefaults writes 0. This key and property
        // 261 must stay paired as they are.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Code39_StripStartStopChar", 1) == 1;
    }

    /**
     * This method is used to restore all settings for Code 39 back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // This reapplies the enable, Full ASCII, start/stop, minimum length and checksum settings.
        // Each property number matches the one its setter uses.
        nativeLib.CRD_SET(111, (getCode39(context)) ? 1 : 0);
        nativeLib.CRD_SET(203, (getAscii(context)) ? 1 : 0);
        nativeLib.CRD_SET(261, (getSendStartStopCharacters(context)) ? 1 : 0);
        nativeLib.CRD_SET(500, getMinimumLength(context));
        // The checksum is sent as its ordinal, 0 to 2, the same encoding that setChecksum uses.
        nativeLib.CRD_SET(200, getChecksum(context).ordinal());
    }

    /**
     * This method enables the mode that transmits Full ASCII values for Code 39 barcodes.
     *
     * @param context Context
     * @param ascii   boolean
     */

    public void setAscii(final Context context, final boolean ascii) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_FullASCII", (ascii) ? 1 : 0);
        nativeLib.CRD_SET(203, (ascii) ? 1 : 0);
    }

    /**
     * This method sets the checksum mode for this symbology.
     *
     * @param context  Context
     * @param checksum Code39Checksum
     */

    public void setChecksum(final Context context, final Code39Checksum checksum) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Checksum", checksum.ordinal());
        nativeLib.CRD_SET(200, checksum.ordinal());
    }

    /**
     * This method enables or disables the Code 39 decoder.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCode39(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(111, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Code 39 back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Code 39 defaults to disabled, with a minimum length of 1, no Full ASCII, start/stop
        // characters off and no checksum.
        setCode39(context, false);
        setMinimumLength(context, 1);
        setAscii(context, false);
        setSendStartStopCharacters(context, false);
        setChecksum(context, Code39Checksum.disable);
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
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_MinimumLength", minimumLength);
        nativeLib.CRD_SET(500, minimumLength);
    }

    /**
     * This method enables or disables stripping of the start/stop characters.
     *
     * @param context                 Context
     * @param sendStartStopCharacters boolean
     */

    public void setSendStartStopCharacters(final Context context, final boolean sendStartStopCharacters) {
        // true is stored and sent as 1, using the same key and property number that
        // getSendStartStopCharacters and restoreSavedSettings read and send.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_StripStartStopChar", (sendStartStopCharacters) ? 1 : 0);
        nativeLib.CRD_SET(261, (sendStartStopCharacters) ? 1 : 0);
    }

    /**
     * @return Code39
     */

    public Code39 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Code39();
        }

        return sharedInstance;
    }

    /**
     * Ordinals are persisted and sent natively, so the constant order is fixed.
     */
    public enum Code39Checksum {
        disable,
        enable,
        enableStripCheckCharacter
    }
}
