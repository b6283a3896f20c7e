/*
 * Manages Interleaved 2 of 5 options, keeping each in preferences and, except for the quiet-zone
 * flag, sending it to the native decoder with CRD_SET. The quiet-zone flag only shifts the minimum
 * length the decoder receives, so the flag and the length must be applied in the right order. The
 * stored length is always the even value, while the decoder may get that value plus one.
 * restoreSavedSettings reapplies the length through its setter so the offset is added again.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class Interleaved2Of5 {

    public enum Interleaved2Of5Checksum {
        disable,
        enable,
        enableStripCheckCharacter
    }

    private static Interleaved2Of5 sharedInstance = null;
    /**
     * Obtained per instance at construction and used by every call that reaches the decoder.
     */
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public Interleaved2Of5() {
    }

    public Interleaved2Of5 shared() {
        if (sharedInstance == null) {
            sharedInstance = new Interleaved2Of5();
        }
        return sharedInstance;
    }

    public boolean getInterleaved2of5(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Interleaved2Of5_Enable", 0) == 1;
    }

    public void setInterleaved2of5(Context context, boolean interleaved2of5Enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Enable", interleaved2of5Enable ? 1 : 0);
        nativeLib.CRD_SET(113, interleaved2of5Enable ? 1 : 0);
    }

    public boolean getQuietZone(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Interleaved2Of5_QuietZone", 0) == 1;
    }

    public int getMinimumLength(Context context) {
        // Returns the stored even length, without the quiet-zone offset; the fallback 8 matches
        // the setDefaults value.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
    }

    // Odd lengths fall back to 8; with the quiet zone on, the decoder gets one more than the stored length
    public void setMinimumLength(Context context,int lengthPlusQuietZone) {
        // Example: 10 with the quiet zone on stores 10 and sends 11; 7 stores 8 and sends 9.
        if (lengthPlusQuietZone % 2 == 0) {
            // Zero and negative even numbers also pass the check. For example, 0 stores 0 and
            // sends 1 with the quiet zone on, and -2 is stored as -2.
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", lengthPlusQuietZone);
            if (getQuietZone(context)) {
                // The increment comes after the preference write, so the saved value stays even
                // and a later getMinimumLength does not return the adjusted number.
                lengthPlusQuietZone++;
            }
            nativeLib.CRD_SET(204, lengthPlusQuietZone);
        } else {
            // Negative odd inputs land here as well, because -3 % 2 is -1 in Java, so -3 becomes
            // 8.
            lengthPlusQuietZone = 8;
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", lengthPlusQuietZone);
            nativeLib.CRD_SET(204, getQuietZone(context) ? lengthPlusQuietZone + 1 : lengthPlusQuietZone);
        }
    }

    /**
     * Only the preference changes. The decoder sees the new flag once setMinimumLength runs again,
     * for example through restoreSavedSettings.
     */
    public void setQuietZone(Context context,boolean enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_QuietZone", enable ? 1 : 0);
    }

    public boolean getRejectPartialDecode(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", 0) == 1;
    }

    public void setRejectPartialDecode(Context context,boolean rejectPartialDecode) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", rejectPartialDecode ? 1 : 0);
        nativeLib.CRD_SET(296, rejectPartialDecode ? 1 : 0);
    }

    public Interleaved2Of5Checksum getChecksum(Context context) {
        int checksum = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Interleaved2Of5_Checksum", 0);

        switch (checksum) {
            case 0:
                return Interleaved2Of5Checksum.disable;
            case 1:
                return Interleaved2Of5Checksum.enable;
            case 2:
                return Interleaved2Of5Checksum.enableStripCheckCharacter;
            default:
                return Interleaved2Of5Checksum.disable;
        }
    }

    public void setChecksum(Context context,Interleaved2Of5Checksum checksum) {
        int checksumInt = checksum.ordinal();
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Checksum", checksumInt);
        nativeLib.CRD_SET(201, checksumInt);
    }

    /**
     * setQuietZone runs before setMinimumLength so the length sent uses the new flag. With the
     * quiet zone off, the decoder gets exactly 8.
     */
    public void setDefaults(Context context) {
        setInterleaved2of5(context, true);
        setRejectPartialDecode(context, false);
        setQuietZone(context, false);
        setMinimumLength(context, 8);
        setChecksum(context, Interleaved2Of5Checksum.disable);
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(113, getInterleaved2of5(context));
        // Goes through setMinimumLength rather than CRD_SET, so the current quiet-zone flag is
        // applied. The stored even value is rewritten unchanged, for example 10 sent as 11 with
        // the quiet zone on.
        setMinimumLength(context, getMinimumLength(context));
        nativeLib.CRD_SET(296, getRejectPartialDecode(context));
        // The checksum reaches code 201 as an ordinal; stored values outside 0 to 2 were already
        // read as disable and are sent as 0.
        nativeLib.CRD_SET(201, getChecksum(context).ordinal());
    }

}
