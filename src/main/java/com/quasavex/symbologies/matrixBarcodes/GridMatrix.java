/*
 * Holds the Grid Matrix options (enable, mirror decoding and polarity) as integer preferences and
 * keeps the native decoder in step through CRD_SET. Each setter persists the value and then pushes
 * it, and restoreSavedSettings pushes all three stored values. Polarity is an enum in Java and -1,
 * 0 or 1 in storage and native calls.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class GridMatrix {
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    private static GridMatrix sharedInstance;

    public enum GridMatrixPolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * Feeds both the preference and id 214 with the same integer. Null input throws at the switch.
     */
    private int toNativeValue(GridMatrix.GridMatrixPolarity polarity) {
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

    public boolean getGridMatrix(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GridMatrix_Enable",0) == 1;
    }

    /**
     * True only for a stored 1; a missing or other value reads as false.
     */
    public boolean getMirror(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(
                context, "CDSDK_SYM_GridMatrix_MirrorDecoding",0) == 1;
    }

    /**
     * A stored -1 gives lightOnDark and 1 gives darkOnLight; 0 or an unknown value such as 9 gives
     * either.
     */
    public GridMatrix.GridMatrixPolarity getPolarity(Context context) {
        int value = PrefUtil.getStoredSettingsFromPreferencesInt(context,"CDSDK_SYM_GridMatrix_Polarity",0);
        switch (value) {
            case -1:
                return GridMatrixPolarity.lightOnDark;
            case 0:
                return GridMatrixPolarity.either;
            case 1:
                return GridMatrixPolarity.darkOnLight;
            default:
                return GridMatrixPolarity.either;
        }
    }

    public void restoreSavedSettings(Context context) {
        nativeLib.CRD_SET(130, (getGridMatrix(context)) ? 1 : 0);
        nativeLib.CRD_SET(222, (getMirror(context)) ? 1 : 0);
        // Polarity goes through the enum and back, so any unknown stored number is sent as 0.
        nativeLib.CRD_SET(214, (toNativeValue(getPolarity(context))));
    }

    /**
     * Leaves Grid Matrix off but turns mirror decoding on and sets either polarity, so mirror is
     * ready once the symbology is enabled.
     */
    public void setDefaults(Context context) {
        setGridMatrix(context, false);
        setMirror(context, true);
        setPolarity(context, GridMatrixPolarity.either);
    }

    public void setGridMatrix(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Enable", value ? 1 : 0);
        nativeLib.CRD_SET(130, (value) ? 1 : 0);
    }

    public void setMirror(Context context, boolean value) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", value ? 1 : 0);
        nativeLib.CRD_SET(222, (value) ? 1 : 0);
    }

    public void setPolarity(Context context, GridMatrix.GridMatrixPolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Polarity", toNativeValue(polarity));
        nativeLib.CRD_SET(214, toNativeValue(polarity));
    }

    public GridMatrix shared() {
        if (sharedInstance == null) {
            sharedInstance = new GridMatrix();
        }
        return sharedInstance;
    }
}
