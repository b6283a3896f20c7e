/*
 * Stores the Data Matrix options (enable, mirror, rectangular decoding and polarity) as integer
 * preferences and mirrors each one to the native decoder through CRD_SET. The getters read
 * preferences only, and the setters write the preference and then the native value.
 * restoreSavedSettings sends all four stored values to the native side. Polarity is converted
 * between enum and integer with -1 for lightOnDark, 1 for darkOnLight and 0 for either.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class DataMatrix {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static DataMatrix sharedInstance;

    /**
     * Has no stored form of its own; it is always saved and sent as -1, 1 or 0 via toNativeValue.
     */
    public enum DataMatrixPolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * The result goes both to the preference and to id 209. Both default and either give 0, and a
     * null argument throws at the switch.
     */
    private int toNativeValue(DataMatrix.DataMatrixPolarity polarity) {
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

    public boolean getDataMatrix(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DataMatrix_Enable",0) == 1;
    }

    /**
     * Reads the key that setExtendedRectEnabled writes, and is sent to the native side under id
     * 225.
     */
    public boolean getExtendedRectEnabled(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DataMatrix_RectDecoding",0) == 1;
    }

    public boolean getMirror(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DataMatrix_Mirror",0) == 1;
    }

    /**
     * A stored -1 maps to lightOnDark and 1 to darkOnLight; 0 and any other value, for example 3,
     * give either.
     */
    public DataMatrix.DataMatrixPolarity getPolarity(Context context) {
        int value = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_DataMatrix_Polarity",0);
        switch (value) {
            case -1:
                return DataMatrixPolarity.lightOnDark;
            case 0:
                return DataMatrixPolarity.either;
            case 1:
                return DataMatrixPolarity.darkOnLight;
            default:
                return DataMatrixPolarity.either;
        }
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(101, (getDataMatrix(context)) ? 1 : 0);
        nativeLib.CRD_SET(217, (getMirror(context)) ? 1 : 0);
        nativeLib.CRD_SET(225, (getExtendedRectEnabled(context)) ? 1 : 0);
        // Converts the stored integer to the enum and back, so an unknown stored value reaches id
        // 209 as 0 instead of being passed through raw.
        nativeLib.CRD_SET(209, (toNativeValue(getPolarity(context))));
    }

    public void setDataMatrix(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(101, (value) ? 1 : 0);
    }

    /**
     * Switches on all three boolean options and sets polarity to either, each through its setter
     * so that both the preferences and the native side change.
     */
    public void setDefaults(Context context) {
        setDataMatrix(context,true);
        setMirror(context, true);
        setExtendedRectEnabled(context, true);
        setPolarity(context, DataMatrix.DataMatrixPolarity.either);
    }

    /**
     * The preference key and id 225 here must match the pair restoreSavedSettings uses, or a
     * restore would send a different value from the one saved.
     */
    public void setExtendedRectEnabled(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_RectDecoding", value ? 1 : 0);
        nativeLib.CRD_SET(225, (value) ? 1 : 0);
    }

    public void setMirror(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Mirror", value ? 1 : 0);
        nativeLib.CRD_SET(217, (value) ? 1 : 0);
    }

    public void setPolarity(Context context, DataMatrix.DataMatrixPolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Polarity", toNativeValue(polarity));
        nativeLib.CRD_SET(209, toNativeValue(polarity));
    }

    public DataMatrix shared() {
        if (sharedInstance == null) {
            sharedInstance = new DataMatrix();
        }

        return sharedInstance;
    }
}
