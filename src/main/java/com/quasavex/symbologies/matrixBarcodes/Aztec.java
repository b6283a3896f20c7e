/*
 * Holds the Aztec options (enable, mirror decoding and polarity) both as stored integer
 * preferences and as native decoder values sent through CRD_SET. Polarity is an enum in Java but
 * an integer on disk and in native calls, and toNativeValue and getPolarity convert between the
 * two using -1, 0 and 1. Setters persist the value and then push it. restoreSavedSettings replays
 * the stored values to the native side.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class Aztec {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static Aztec sharedInstance;

    /**
     * Maps to integers as darkOnLight 1, lightOnDark -1 and either 0.
     */
    public enum AztecPolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * The same integer goes both into the preference and to id 211, so restore can send a stored
     * value back through the enum unchanged. A null argument throws at the switch before reaching
     * default.
     */
    private int toNativeValue(AztecPolarity polarity) {
        switch (polarity) {
            case lightOnDark:
                return -1;
            case darkOnLight:
                return 1;
            case either:
                return 0;
            default:
                return 0;
        }
    }

    public boolean getAztec(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Aztec_Enable",0) == 1;
    }

    public boolean getMirror(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Aztec_MirrorDecoding",0) == 1;
    }

    /**
     * Does the reverse of toNativeValue: a stored -1 gives lightOnDark and 1 gives darkOnLight,
     * while 0 or any unexpected number such as 5 falls back to either.
     */
    public AztecPolarity getPolarity(Context context) {
        int value = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Aztec_Polarity",0);
        switch (value) {
            case -1:
                return AztecPolarity.lightOnDark;
            case 0:
                return AztecPolarity.either;
            case 1:
                return AztecPolarity.darkOnLight;
            default:
                return AztecPolarity.either;
        }
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(103, (getAztec(context)) ? 1 : 0);
        nativeLib.CRD_SET(219, (getMirror(context)) ? 1 : 0);
        // Polarity goes through the enum and back, so an out-of-range stored value like 5 reaches
        // the native side as 0.
        nativeLib.CRD_SET(211, (toNativeValue(getPolarity(context))));
    }

    public void setAztec(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(103, (value) ? 1 : 0);
    }

    /**
     * Turns on Aztec and mirror decoding and accepts either polarity, each one persisted and
     * pushed through its own setter.
     */
    public void setDefaults(Context context) {
        setAztec(context,true);
        setMirror(context, true);
        setPolarity(context, AztecPolarity.either);
    }

    public void setMirror(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_MirrorDecoding", value ? 1 : 0);
        nativeLib.CRD_SET(219, (value) ? 1 : 0);
    }

    public void setPolarity(Context context, AztecPolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Polarity", toNativeValue(polarity));
        nativeLib.CRD_SET(211, toNativeValue(polarity));
    }

    public Aztec shared() {
        if (sharedInstance == null) {
            sharedInstance = new Aztec();
        }

        return sharedInstance;
    }
}
