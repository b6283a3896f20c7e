/*
 * Stores the Hong Kong 2 of 5 on/off flag and a three-way checksum mode in preferences and sends
 * each to the native decoder through CRD_SET. The checksum mode travels as the enum ordinal, so
 * the enum order fixes both the stored and the sent numbers. Getters read preferences only, and
 * restoreSavedSettings re-sends them. setDefaults leaves the symbology off with no checksum.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class HongKong2Of5 {

    /**
     * Ordinals are what setChecksum stores and sends: disable is 0, enable is 1 and
     * enableStripCheckCharacter is 2. Reordering the constants would change the meaning of values
     * already saved.
     */
    public enum HongKong2Of5Checksum {
        disable,
        enable,
        enableStripCheckCharacter
    }

    private static HongKong2Of5 sharedInstance = null;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public HongKong2Of5() {
    }

    public HongKong2Of5 shared() {
        if (sharedInstance == null) {
            sharedInstance = new HongKong2Of5();
        }
        return sharedInstance;
    }

    public boolean getHongKong2Of5(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_HongKong2Of5_Enable", 0) == 1;
    }

    public void setHongKong2Of5(Context context, boolean hongKong2of5Enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Enable", hongKong2of5Enable ? 1 : 0);
        nativeLib.CRD_SET(152, hongKong2of5Enable ? 1 : 0);
    }

    public HongKong2Of5Checksum getChecksum(Context context) {
        int checksum = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_HongKong2Of5_Checksum", 0);

        // Values 0 to 2 map back to their enum constants; anything else, such as a stored 5, is
        // read as disable.
        switch (checksum) {
            case 0:
                return HongKong2Of5Checksum.disable;
            case 1:
                return HongKong2Of5Checksum.enable;
            case 2:
                return HongKong2Of5Checksum.enableStripCheckCharacter;
            default:
                return HongKong2Of5Checksum.disable;
        }
    }

    public void setChecksum(Context context,HongKong2Of5Checksum checksum) {
        // A null checksum fails here, before anything is stored or sent.
        int checksumInt = checksum.ordinal();
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Checksum", checksumInt);
        nativeLib.CRD_SET(518, checksumInt);
    }

    public void setDefaults(Context context) {
        setHongKong2Of5(context, false);
        setChecksum(context, HongKong2Of5Checksum.disable);
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(152, getHongKong2Of5(context));
        // The stored number is decoded to an enum and encoded back to its ordinal, so an
        // out-of-range stored value reaches the decoder as 0.
        nativeLib.CRD_SET(518, getChecksum(context).ordinal());
    }

}
