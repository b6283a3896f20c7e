/*
 * Keeps the QR decoder options in preferences and copies each one into the native decoder through
 * NativeLib.CRD_SET. Each setter writes its preference first and then pushes the same value
 * natively. restoreSavedSettings reads the stored values back and pushes them again, so native
 * state can be rebuilt from preferences. setDefaults goes through the setters, so every default is
 * both stored and pushed. Booleans are stored as 1 or 0 and polarity as -1, 0 or 1.
 */
package com.quasavex.symbologies.matrixBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class QRCode {

    /**
     * Which contrast the decoder accepts; toNativeValue and getPolarity convert it to and from the
     * ints -1, 1 and 0.
     */
    public enum QRCodePolarity {
        darkOnLight,
        lightOnDark,
        either
    }

    /**
     * Filled lazily by shared() and held statically, so every object's shared() hands back this
     * same one.
     */
    private static QRCode instance;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public QRCode() {
    }

    /**
     * lightOnDark gives -1, darkOnLight gives 1, and either gives 0; the same int is both stored
     * and sent natively, which lets getPolarity invert it.
     */
    private int toNativeValue(QRCodePolarity polarity) {
        switch (polarity) {
            case lightOnDark:
                return -1;
            case darkOnLight:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Only a stored 1 counts as enabled; a missing key reads as 0, so this is false until a setter
     * or setDefaults has run.
     */
    public boolean getMicroQR(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MicroQR_Enable", 0) == 1;
    }

    /**
     * Reads the same key that setMirror writes.
     */
    public boolean getMirror(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_QR_Polarity", 0) == 1;
    }

    public boolean getModel1(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_QR_Model1", 0) == 1;
    }

    /**
     * Inverts toNativeValue over the key setPolarity writes; a missing key (default 0) or any
     * other stored int, such as 5, yields either.
     */
    public QRCodePolarity getPolarity(Context context) {
        switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_QR_Mirror", 0)) {
            case -1:
                return QRCodePolarity.lightOnDark;
            case 0:
                return QRCodePolarity.either;
            case 1:
                return QRCodePolarity.darkOnLight;
        }

        return QRCodePolarity.either;
    }

    public boolean getQR(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_QR_ENABLE", 0) == 1;
    }

    /**
     * Pushes the stored settings to the native decoder.
     */
    public void restoreSavedSettings(Context context) {
        // Uses the same native codes as the matching setters, so replaying the stored values
        // reproduces the state left by the last set calls.
        nativeLib.CRD_SET(102, getQR(context));
        nativeLib.CRD_SET(129, getModel1(context));
        nativeLib.CRD_SET(218, getMirror(context));
        nativeLib.CRD_SET(128, getMicroQR(context));
        nativeLib.CRD_SET(210, toNativeValue(getPolarity(context)));
    }

    /**
     * All four switches default to enabled and polarity to either, which is stored and sent as 0.
     */
    public void setDefaults(Context context) {
        setQR(context, true);
        setModel1(context, true);
        setMirror(context, true);
        setMicroQR(context, true);
        setPolarity(context, QRCodePolarity.either);
    }

    public void setMicroQR(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroQR_Enable", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(128, isEnabled ? 1 : 0);
    }

    public void setMirror(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Polarity", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(218, isEnabled ? 1 : 0);
    }

    public void setModel1(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Model1", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(129, isEnabled ? 1 : 0);
    }

    public void setPolarity(Context context, QRCodePolarity polarity) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Mirror", toNativeValue(polarity));
        nativeLib.CRD_SET(210, toNativeValue(polarity));
    }

    public void setQR(Context context, boolean isEnabled) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_ENABLE", isEnabled ? 1 : 0);
        nativeLib.CRD_SET(102, isEnabled ? 1 : 0);
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public QRCode shared() {
        if (instance == null)
            instance = new QRCode();

        return instance;
    }
}
