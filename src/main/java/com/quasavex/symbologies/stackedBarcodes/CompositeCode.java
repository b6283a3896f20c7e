/*
 * Keeps three separate on/off flags for composite components A, B and C in Android preferences and
 * mirrors each one into the native decoder. The flags go to native ids 107, 108 and 109. The
 * combined getter and setter, and setDefaults, work only through the per-component methods. As a
 * result, each change lands both in preferences and in native state. restoreSavedSettings pushes
 * all three stored flags again without writing preferences.
 */
package com.quasavex.symbologies.stackedBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class CompositeCode {

    //singleton
    private static CompositeCode instance = null;
    public CompositeCode shared() {
        if (instance == null)
            instance = new CompositeCode();
        return instance;
    }

    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public void setDefaults(Context context) {
        // Each setter call also updates native state, so this clears all three components both in
        // preferences and in the decoder.
        this.setCompositeCodeA(context, false);
        this.setCompositeCodeB(context, false);
        this.setCompositeCodeC(context, false);
    }

    // accessors & mutators
    public boolean getCompositeCode(Context context) {
        // True when any component is on; for example, A off, B on and C off gives true, so false
        // means all three are off.
        return this.getCompositeCodeA(context) || this.getCompositeCodeB(context) || this.getCompositeCodeC(context);
    }
    public void setCompositeCode(Context context, boolean isCompositeCodeEnabled) {
        // Gives all three components the same value, each with its own preference key and native
        // id, so getCompositeCode then returns exactly that value.
        this.setCompositeCodeA(context, isCompositeCodeEnabled);
        this.setCompositeCodeB(context, isCompositeCodeEnabled);
        this.setCompositeCodeC(context, isCompositeCodeEnabled);
    }

    public boolean getCompositeCodeA(Context context) {
        // A missing key reads as 0, so each component reads as disabled until a setter has stored
        // it.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", 0) == 1;
    }
    public void setCompositeCodeA(Context context, boolean isCompositeCodeAEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", isCompositeCodeAEnabled ? 1 : 0);
        nativeLib.CRD_SET(107, isCompositeCodeAEnabled ? 1 : 0);
    }

    public boolean getCompositeCodeB(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", 0) == 1;
    }
    public void setCompositeCodeB(Context context, boolean isCompositeCodeBEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", isCompositeCodeBEnabled ? 1 : 0);
        nativeLib.CRD_SET(108, isCompositeCodeBEnabled ? 1 : 0);
    }

    public boolean getCompositeCodeC(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", 0) == 1;
    }
    public void setCompositeCodeC(Context context, boolean isCompositeCodeCEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", isCompositeCodeCEnabled ? 1 : 0);
        nativeLib.CRD_SET(109, isCompositeCodeCEnabled ? 1 : 0);
    }

    public void restoreSavedSettings(Context context) {
        // Each component flag goes to its own native id in order A, B, C, and preferences are only
        // read here.
        nativeLib.CRD_SET(107, this.getCompositeCodeA(context));
        nativeLib.CRD_SET(108, this.getCompositeCodeB(context));
        nativeLib.CRD_SET(109, this.getCompositeCodeC(context));
    }
}
