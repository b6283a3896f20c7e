/*
 * Manages two GoCode options, the enable flag and polarity, as stored integer preferences that are
 * also pushed to the native decoder through CRD_SET. Setters write the preference and then the
 * native value, and restoreSavedSettings replays both stored values. Polarity goes between enum
 * and integer as -1, 0 and 1.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class GoCode {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static GoCode sharedInstance;

    public enum GoCodePolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * The returned value is used both as the stored preference and as the value for id 212. A null
     * polarity throws at the switch.
     */
    private int toNativeValue(GoCodePolarity polarity) {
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

    public boolean getGoCode(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GoCode_Enable",0) == 1;
    }

    /**
     * -1 gives lightOnDark and 1 gives darkOnLight; 0, or anything else such as -2, falls back to
     * either.
     */
    public GoCodePolarity getPolarity(Context context) {
        int value = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GoCode_Polarity",0);
        switch (value) {
            case -1:
                return GoCodePolarity.lightOnDark;
            case 0:
                return GoCodePolarity.either;
            case 1:
                return GoCodePolarity.darkOnLight;
            default:
                return GoCodePolarity.either;
        }
    }

    /**
     * Reads only preferences, so the native side ends up matching whatever was last saved.
     */
    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(100, (getGoCode(context)) ? 1 : 0);
        nativeLib.CRD_SET(212, (toNativeValue(getPolarity(context))));
    }

    /**
     * Unlike the other matrix types with a polarity setting, GoCode is disabled by default;
     * polarity is set to either.
     */
    public void setDefaults(Context context) {
        setGoCode(context, false);
        setPolarity(context, GoCode.GoCodePolarity.either);
    }

    public void setGoCode(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(100, (value) ? 1 : 0);
    }

    public void setPolarity(Context context, GoCode.GoCodePolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Polarity", toNativeValue(polarity));
        nativeLib.CRD_SET(212, toNativeValue(polarity));
    }

    public GoCode shared() {
        if (sharedInstance == null) {
            sharedInstance = new GoCode();
        }
        return sharedInstance;
    }
}
