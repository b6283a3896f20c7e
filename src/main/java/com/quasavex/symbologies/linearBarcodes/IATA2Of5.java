/*
 * Keeps IATA 2 of 5 settings as preferences and mirrors each one to the native decoder with
 * CRD_SET: an on/off flag, a minimum length and a checksum mode sent as an enum ordinal. Setters
 * write the preference and then the decoder; getters read only preferences. setDefaults puts the
 * symbology off with length 1 and no checksum. restoreSavedSettings replays the stored values
 * under the same codes.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class IATA2Of5 {

    /**
     * Order matters: the ordinals 0, 1 and 2 are the numbers stored and sent by setChecksum.
     */
    public enum IATA2Of5Checksum {
        disable,
        enable,
        enableStripCheckCharacter
    }

    private static IATA2Of5 sharedInstance = null;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public IATA2Of5() {
    }

    public IATA2Of5 shared() {
        if (sharedInstance == null) {
            sharedInstance = new IATA2Of5();
        }
        return sharedInstance;
    }

    public boolean getIATA2Of5(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Iata2Of5_Enable", 0) == 1;
    }

    public void setIATA2Of5(Context context, boolean iata2of5Enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Enable", iata2of5Enable ? 1 : 0);
        nativeLib.CRD_SET(163, iata2of5Enable ? 1 : 0);
    }

    public int getMinimumLength(Context context) {
        // The key is spelled MinimunLength, and any reader must use that exact string. The
        // fallback of 1 matches the default written by setDefaults.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Iata2Of5_MinimunLength", 1);
    }

    /**
     * No range check is made here, so zero or negative lengths are stored and sent unchanged.
     */
    public void setMinimumLength(Context context, int minimumLength) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_MinimunLength", minimumLength);
        nativeLib.CRD_SET(510, minimumLength);
    }

    public IATA2Of5Checksum getChecksum(Context context) {
        int checksum = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Iata2Of5_Checksum", 0);

        switch (checksum) {
            case 0:
                return IATA2Of5Checksum.disable;
            case 1:
                return IATA2Of5Checksum.enable;
            case 2:
                return IATA2Of5Checksum.enableStripCheckCharacter;
            // An out-of-range stored number reads as enable here, while setDefaults stores
            // disable. For example, a stored 7 is restored to the decoder as 1.
            default:
                return IATA2Of5Checksum.enable;
        }
    }

    public void setChecksum(Context context,IATA2Of5Checksum checksum) {
        int checksumInt = checksum.ordinal();
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Checksum", checksumInt);
        nativeLib.CRD_SET(515, checksumInt);
    }

    public void setDefaults(Context context) {
        setIATA2Of5(context, false);
        setMinimumLength(context, 1);
        setChecksum(context, IATA2Of5Checksum.disable);
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(163, getIATA2Of5(context));
        nativeLib.CRD_SET(510, getMinimumLength(context));
        // Passing through the enum means only 0, 1 or 2 can reach code 515 from this path.
        nativeLib.CRD_SET(515, getChecksum(context).ordinal());
    }

}
