package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * This class is used to enable and set the properties of the Codabar symbology.
 */

public class Codabar {
    /**
     * Lazily created in shared(). Nothing synchronizes it, so concurrent first calls can each
     * create an instance.
     */
    private static Codabar sharedInstance = null;
    private final NativeLib nativeLib;

    public Codabar() {
        nativeLib = NativeLib.getSharedObject();
    }

    /**
     * This method retrieves the current state of the checksum for the Codabar symbology.
     *
     * @param context Context
     * @return CodabarChecksum
     */

    public CodabarChecksum getChecksum(final Context context) {
        // The stored int is mapped back to an enum constant. Unknown values, as well as a missing
        // preference, fall back to disable.
        CodabarChecksum retVal;

        // setChecksum stores checksum.ordinal(), so cases 1 and 2 here are only correct while
        // CodabarChecksum keeps the order disable, enable, enableStripCheckCharacter.
        switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Codabar_Checksum", 0)) {
            case 1:
                retVal = CodabarChecksum.enable;
                break;

            case 2:
                retVal = CodabarChecksum.enableStripCheckCharacter;
                break;

            case 0:
            default:
                retVal = CodabarChecksum.disable;
                break;
        }

        return retVal;
    }

    /**
     * This method returns a boolean indicating whether the Codabar Decoder is enabled or disabled.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getCodabar(final Context context) {
        // Only a stored value of exactly 1 counts as enabled. When nothing is stored, the default
        // 0 reports disabled, even though setDefaults enables Codabar.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Codabar_Enable", 0) == 1;
    }

    /**
     * This method retrieves the minimum length of the barcode data, in characters, required for a
     * valid barcode. The default value is 4.
     *
     * @param context Context
     * @return int
     */

    public int getMinimumLength(final Context context) {
        // The preference key is spelled "MinimunLength". Correcting the spelling would orphan
        // values that are already saved and silently revert to 4.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Codabar_MinimunLength", 4);
    }

    /**
     * This method checks the status of the mode that strips the start/stop character from Codabar barcodes.
     * It can also be used to validate a setting of the strip mode enable/disable.
     *
     * @param context Context
     * @return boolean
     */

    public boolean getStripStartStopCharacters(final Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Codabar_StripStartStopChar", 0) == 1;
    }

    /**
     * This method is used to restore all settings for Codabar back to the previous state they were
     * at before the app was last closed.
     *
     * @param context Context
     */

    public void restoreSavedSettings(final Context context) {
        // This pushes the persisted values into the native decoder without writing them back
        // again. Each property number must match the one that its setter uses.
        nativeLib.CRD_SET(114, (getCodabar(context)) ? 1 : 0);
        nativeLib.CRD_SET(260, (getStripStartStopCharacters(context)) ? 1 : 0);
        nativeLib.CRD_SET(501, getMinimumLength(context));
        // The checksum is sent as its ordinal, the same int that setChecksum sends, so 0 means
        // disable, 1 enable and 2 strip.
        nativeLib.CRD_SET(202, getChecksum(context).ordinal());
    }

    /**
     * This method sets the checksum mode for this symbology.
     *
     * @param context  Context
     * @param checksum CodabarChecksum
     */

    public void setChecksum(final Context context, final CodabarChecksum checksum) {
        // The value is persisted first and then applied natively, so the stored preference and the
        // live decoder agree after every setter call.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Checksum", checksum.ordinal());
        nativeLib.CRD_SET(202, checksum.ordinal());
    }

    /**
     * This method enables or disables the Codabar decoder.
     *
     * @param context Context
     * @param enable  boolean
     */

    public void setCodabar(final Context context, final boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Enable", (enable) ? 1 : 0);
        nativeLib.CRD_SET(114, (enable) ? 1 : 0);
    }

    /**
     * This method sets all settings for Codabar back to their default values.
     *
     * @param context Context
     */

    public void setDefaults(final Context context) {
        // Codabar defaults to enabled with a minimum length of 4. Each setter both persists its
        // value and applies it to the native decoder.
        setCodabar(context, true);
        setMinimumLength(context, 4);
        setStripStartStopCharacters(context, false);
        setChecksum(context, CodabarChecksum.disable);
    }

    /**
     * This method is used to set the minimum length (in characters) of the barcode data required
     * for a valid barcode. The default value is 4.
     *
     * @param context       Context
     * @param minimumLength int
     */

    public void setMinimumLength(final Context context, final int minimumLength) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_MinimunLength", minimumLength);
        nativeLib.CRD_SET(501, minimumLength);
    }

    /**
     * This method enables or disables the mode that strips the start/stop characters from Codabar
     * barcodes. Set True to strip the start/stop characters.
     *
     * @param context                 Context
     * @param stripStartStopCharacters boolean
     */

    public void setStripStartStopCharacters(final Context context, final boolean stripStartStopCharacters) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_StripStartStopChar", (stripStartStopCharacters) ? 1 : 0);
        nativeLib.CRD_SET(260, (stripStartStopCharacters) ? 1 : 0);
    }

    /**
     * @return Codabar
     */

    public Codabar shared() {
        if (sharedInstance == null) {
            sharedInstance = new Codabar();
        }

        return sharedInstance;
    }

    /**
     * Ordinals are stored and sent to the native layer, so constants must not be reordered and new
     * ones must go at the end.
     */
    public enum CodabarChecksum {
        disable,
        enable,
        enableStripCheckCharacter
    }
}
