/*
 * Keeps one enable flag in preferences and applies it natively under CRD_SET code 155. The setter
 * stores and then applies the flag, restoreSavedSettings reapplies the stored flag, and
 * setDefaults switches it off through the setter.
 */
package com.quasavex.symbologies.postalCodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class UspsIntelligentMail {

    private static UspsIntelligentMail instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public UspsIntelligentMail() {
    }

    /**
     * A stored 1 is enabled; a missing key reads 0, so disabled.
     */
    public boolean getUspsIntelligentMail(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_USPSIntelligentMail_Enable", 0) == 1;
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(155, getUspsIntelligentMail(context));
    }

    public void setDefaults(Context context) {
        setUspsIntelligentMail(context, false);
    }

    public void setUspsIntelligentMail(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSIntelligentMail_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(155, isEnabled ? 1 : 0);
    }

    /**
     * Returns the one statically held instance, creating it on first use.
     */
    public UspsIntelligentMail shared() {
        if (instance == null)
            instance = new UspsIntelligentMail();

        return instance;
    }
}
