/*
 * Keeps two independent on/off settings, PDF417 and MicroPDF417, in Android preferences and
 * mirrors them into the native decoder. The flags go to native ids 105 and 106. Each setter stores
 * 1 or 0 and then pushes the same value natively. setDefaults turns PDF417 on and MicroPDF417 off.
 * restoreSavedSettings pushes both stored flags again without writing preferences.
 */
package com.quasavex.symbologies.stackedBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class PDF417 {

    //singleton
    private static PDF417 instance = null;
    public PDF417 shared() {
        if (instance == null)
            instance = new PDF417();

        return instance;
    }

    private final NativeLib nativeLib = NativeLib.getSharedObject();

    // default values
    public void setDefaults(Context context) {
        // Going through the setters means the defaults are applied both to preferences and to the
        // native decoder.
        this.setPDF417(context, true);
        this.setMicroPDF417(context, false);
    }

    // accessors & mutators
    public boolean getPDF417(Context context) {
        // A missing key reads as 0, so until setDefaults or setPDF417 has stored a value this
        // returns false, even though setDefaults stores true.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_PDF417_Enable", 0) == 1;
    }
    public void setPDF417(Context context, boolean isPDF417Enabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PDF417_Enable", isPDF417Enabled ? 1 : 0);
        nativeLib.CRD_SET(105, isPDF417Enabled ? 1 : 0);
    }

    public boolean getMicroPDF417(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MicroPDF417_Enable", 0) == 1;
    }
    public void setMicroPDF417(Context context, boolean isMicroPDF417Enabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroPDF417_Enable", isMicroPDF417Enabled ? 1 : 0);
        nativeLib.CRD_SET(106, isMicroPDF417Enabled ? 1 : 0);
    }

    public void restoreSavedSettings(Context context) {
        // Reads both stored flags and pushes them to ids 105 and 106; nothing is written back to
        // preferences.
        nativeLib.CRD_SET(105, this.getPDF417(context));
        nativeLib.CRD_SET(106, this.getMicroPDF417(context));
    }
}
