/*
 * Keeps EAN-13 decoding options in two places at once. Each setter writes a 0/1 value under a
 * preference key and sends the same value to the native decoder through CRD_SET with a fixed code,
 * while each getter reads only the stored preference. setDefaults runs every setter, so it
 * rewrites both places. restoreSavedSettings pushes the stored values back to the decoder without
 * touching preferences, which lets a caller bring a decoder back in line with what was saved.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class EAN13 {

    /**
     * Filled lazily by shared(). Because shared() is an instance method, a caller needs some EAN13
     * object before it can reach this one.
     */
    private static EAN13 sharedInstance = null;
    /**
     * Fetched once per object at construction, so every EAN13, including the one made in shared(),
     * sends its settings through whatever getSharedObject returns.
     */
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public EAN13() {    }

    public EAN13 shared() {
        if (sharedInstance == null) {
            sharedInstance = new EAN13();
        }
        return sharedInstance;
    }

    public boolean getEAN13(Context context) {
        // Only an exact stored 1 counts as enabled, so with the 0 fallback a key that was never
        // written reads as false, even though setDefaults turns EAN-13 on.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_Enable", 0) == 1;
    }

    public void setEAN13(Context context, boolean ean13Enable) {
        // The preference is written before the decoder call, so if CRD_SET throws, the stored
        // value is already changed.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Enable", ean13Enable ? 1 : 0);
        nativeLib.CRD_SET(117, ean13Enable ? 1 : 0);
    }

    public boolean getStripCheckDigit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_StripCheckDigit", 0) == 1;
    }

    public void setStripCheckDigit(Context context,boolean stripCheckDigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_StripCheckDigit", stripCheckDigitEnable ? 1 : 0);
        nativeLib.CRD_SET(258, stripCheckDigitEnable ? 1 : 0);
    }

    public boolean getSupplement2Digit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_Supplement2Digit", 0) == 1;
    }

    public void setSupplement2Digit(Context context,boolean supplement2DigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement2Digit", supplement2DigitEnable ? 1 : 0);
        nativeLib.CRD_SET(280, supplement2DigitEnable ? 1 : 0);
    }

    public boolean getSupplement5Digit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_Supplement5Digit", 0) == 1;
    }

    public void setSupplement5Digit(Context context,boolean supplement5DigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement5Digit", supplement5DigitEnable ? 1 : 0);
        nativeLib.CRD_SET(284, supplement5DigitEnable ? 1 : 0);
    }

    public boolean getSupplementAddSpace(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_SupplementAddSpace", 0) == 1;
    }

    public void setSupplementAddSpace(Context context,boolean addSpace) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementAddSpace", addSpace ? 1 : 0);
        nativeLib.CRD_SET(288, addSpace ? 1 : 0);
    }

    public boolean getSupplementRequired(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN13_SupplementRequired", 0) == 1;
    }

    public void setSupplementRequired(Context context,boolean required) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementRequired", required ? 1 : 0);
        nativeLib.CRD_SET(292, required ? 1 : 0);
    }

    /**
     * Only EAN-13 itself starts on; check-digit stripping and all four supplement options start
     * off, and each call reaches both the preferences and the decoder.
     */
    public void setDefaults(Context context) {
        setEAN13(context, true);
        setStripCheckDigit(context, false);
        setSupplement2Digit(context, false);
        setSupplement5Digit(context, false);
        setSupplementAddSpace(context, false);
        setSupplementRequired(context, false);
    }

    public void restoreSavedSettings(Context context) {
        // Each code here must match the one its setter uses, from 117 for setEAN13 to 292 for
        // setSupplementRequired, or the restored value would reach a different decoder setting
        // than the one saved.
        nativeLib.CRD_SET(117, getEAN13(context));
        nativeLib.CRD_SET(258, getStripCheckDigit(context));
        nativeLib.CRD_SET(280, getSupplement2Digit(context));
        nativeLib.CRD_SET(284, getSupplement5Digit(context));
        nativeLib.CRD_SET(288, getSupplementAddSpace(context));
        nativeLib.CRD_SET(292, getSupplementRequired(context));
    }

}
