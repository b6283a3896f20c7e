/*
 * Holds seven EAN-8 decoding options, each stored as 0/1 in preferences and mirrored to the native
 * decoder with CRD_SET. Setters write the preference first and then the decoder, while getters
 * read preferences alone, so the decoder learns of a value only through a setter or
 * restoreSavedSettings. setDefaults turns EAN-8 on and every other option off.
 * restoreSavedSettings replays the stored values under the same codes the setters use.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class EAN8 {

    /**
     * Created on first call to shared(), which runs on an existing instance; nothing here resets
     * it.
     */
    private static EAN8 sharedInstance = null;
    /**
     * Each instance takes its own reference at construction; all setters and restoreSavedSettings
     * send through it.
     */
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public EAN8() { }

    public EAN8 shared() {
        if (sharedInstance == null) {
            sharedInstance = new EAN8();
        }
        return sharedInstance;
    }

    public boolean getEAN8(Context context) {
        // Any stored value other than 1, including the 0 used when the key is absent, reads as
        // disabled.
        return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_Enable", 0) == 1);
    }

    public void setEAN8(Context context, boolean ean8Enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Enable", ean8Enable ? 1 : 0);
        nativeLib.CRD_SET(118, ean8Enable ? 1 : 0);
    }

    public boolean getStripCheckDigit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_StripCheckDigit", 0) == 1;
    }

    public void setStripCheckDigit(Context context,boolean stripCheckDigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_StripCheckDigit", stripCheckDigitEnable ? 1 : 0);
        nativeLib.CRD_SET(259, stripCheckDigitEnable ? 1 : 0);
    }

    public boolean getConvertToEAN13(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_ConvertToEAN13", 0) == 1;
    }

    public void setConvertToEAN13(Context context, boolean convertToEAN13Enable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_ConvertToEAN13", convertToEAN13Enable ? 1 : 0);
        // Uses decoder code 251, which is separate from the 259 used for check-digit stripping, so
        // the two options are set independently.
        nativeLib.CRD_SET(251, convertToEAN13Enable ? 1 : 0);
    }

    public boolean getSupplement2Digit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_Supplement2Digit", 0) == 1;
    }

    public void setSupplement2Digit(Context context,boolean supplement2DigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement2Digit", supplement2DigitEnable ? 1 : 0);
        nativeLib.CRD_SET(281, supplement2DigitEnable ? 1 : 0);
    }

    public boolean getSupplement5Digit(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_Supplement5Digit", 0) == 1;
    }

    public void setSupplement5Digit(Context context,boolean supplement5DigitEnable) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement5Digit", supplement5DigitEnable ? 1 : 0);
        nativeLib.CRD_SET(285, supplement5DigitEnable ? 1 : 0);
    }

    public boolean getSupplementAddSpace(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_SupplementAddSpace", 0) == 1;
    }

    public void setSupplementAddSpace(Context context,boolean addSpace) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementAddSpace", addSpace ? 1 : 0);
        nativeLib.CRD_SET(289, addSpace ? 1 : 0);
    }

    public boolean getSupplementRequired(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_EAN8_SupplementRequired", 0) == 1;
    }

    /**
     * With required set, it is still stored and sent as a plain 0/1 like the other flags; nothing
     * here links it to the two supplement-length flags.
     */
    public void setSupplementRequired(Context context,boolean required) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementRequired", required ? 1 : 0);
        nativeLib.CRD_SET(293, required ? 1 : 0);
    }

    /**
     * Seven setters run in turn, so seven preference writes and seven CRD_SET calls are made; only
     * setEAN8 receives true.
     */
    public void setDefaults(Context context) {
        setEAN8(context, true);
        setStripCheckDigit(context, false);
        setConvertToEAN13(context, false);
        setSupplement2Digit(context, false);
        setSupplement5Digit(context, false);
        setSupplementAddSpace(context, false);
        setSupplementRequired(context, false);
    }

    public void restoreSavedSettings(Context context) {
        // The order follows the setters, and each getter turns a missing or non-1 preference into
        // false before it is sent.
        nativeLib.CRD_SET(118, getEAN8(context));
        nativeLib.CRD_SET(259, getStripCheckDigit(context));
        nativeLib.CRD_SET(251, getConvertToEAN13(context));
        nativeLib.CRD_SET(281, getSupplement2Digit(context));
        nativeLib.CRD_SET(285, getSupplement5Digit(context));
        nativeLib.CRD_SET(289, getSupplementAddSpace(context));
        nativeLib.CRD_SET(293, getSupplementRequired(context));
    }
}
