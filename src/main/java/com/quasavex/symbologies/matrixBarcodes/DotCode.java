/*
 * Keeps the DotCode options (enable, mirror decoding and polarity) as stored integer preferences
 * and sends each one to the native decoder through CRD_SET. Setters persist first and then push.
 * restoreSavedSettings pushes only what is stored, and the getters never call native code.
 * Polarity is held as an enum in Java and as -1, 0 or 1 elsewhere.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class DotCode {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static DotCode sharedInstance;

    /**
     * Stored and sent as darkOnLight 1, lightOnDark -1, either 0.
     */
    public enum DotCodePolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * The integer returned is both the stored preference value and the value sent under id 215.
     * Null input throws at the switch.
     */
    private int toNativeValue(DotCode.DotCodePolarity polarity) {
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

    public boolean getDotCode(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DotCode_Enable", 0) == 1;
    }

    public boolean getMirror(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DotCode_MirrorDecoding", 0) == 1;
    }

    /**
     * Reverses toNativeValue: -1 gives lightOnDark and 1 gives darkOnLight, while 0 and any other
     * stored number give either.
     */
    public DotCode.DotCodePolarity getPolarity(Context context) {
        int value = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DotCode_Polarity",0);
        switch (value) {
            case -1:
                return DotCodePolarity.lightOnDark;
            case 0:
                return DotCodePolarity.either;
            case 1:
                return DotCodePolarity.darkOnLight;
            default:
                return DotCodePolarity.either;
        }
    }

    /**
     * Sends the stored enable, mirror and polarity values under ids 133, 223 and 215; a stored
     * polarity of 7 would go out as 0.
     */
    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(133, (getDotCode(context)) ? 1 : 0);
        nativeLib.CRD_SET(223, (getMirror(context)) ? 1 : 0);
        nativeLib.CRD_SET(215, (toNativeValue(getPolarity(context))));
    }

    /**
     * Enables DotCode and mirror decoding with either polarity, persisting and pushing each value.
     */
    public void setDefaults(Context context) {
        setDotCode(context,true);
        setMirror(context, true);
        setPolarity(context, DotCode.DotCodePolarity.either);
    }

    public void setDotCode(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(133, (value) ? 1 : 0);
    }

    public void setMirror(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_MirrorDecoding", value ? 1 : 0);
        nativeLib.CRD_SET(223, (value) ? 1 : 0);
    }

    public void setPolarity(Context context, DotCode.DotCodePolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Polarity", toNativeValue(polarity));
        nativeLib.CRD_SET(215, toNativeValue(polarity));
    }

    public DotCode shared() {
        if (sharedInstance == null) {
            sharedInstance = new DotCode();
        }
        return sharedInstance;
    }
}
