/*
 * Keeps each UPC-E decoding option in two places: as an integer in stored preferences under a
 * string key, and as a native decoder value sent through CRD_SET with a numeric id. Every setter
 * writes the preference first and then the native value, so the two stay in step after each
 * change. The getters read only the preferences, and only a stored 1 counts as true.
 * restoreSavedSettings replays all nine stored flags to the native side, and setDefaults writes a
 * fixed set of values through the setters. Booleans always cross both boundaries as 1 or 0.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class UPCE {
    /**
     * Each setter and restoreSavedSettings sends its value to the native side through this handle,
     * obtained when the instance is built.
     */
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    /**
     * Stays null until shared() first runs, then holds the instance that shared() returns from
     * then on.
     */
    private static UPCE sharedInstance;

    /**
     * Only a stored value of exactly 1 gives true; 0, or any other integer such as 2 or -1, gives
     * false. The same rule holds for every getter below.
     */
    public boolean getExpansion(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_Expansion", 0) == 1;
    }

    public boolean getNumberSystem1(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_NumberSystem1", 0) == 1;
    }

    public boolean getStripCheckDigit(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_StripCheckDigit", 0) == 1;
    }

    public boolean getStripSystemNumberDigit(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", 0) == 1;
    }

    public boolean getSupplement2Digit(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_Supplement2Digit", 0) == 1;
    }

    public boolean getSupplement5Digit(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_Supplement5Digit", 0) == 1;
    }

    public boolean getSupplementAddSpace(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_SupplementAddSpace", 0) == 1 ;
    }

    public boolean getSupplementRequired(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_SupplementRequired", 0) == 1;
    }

    public boolean getUPCE(Context context)
    {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCE_Enable", 0)== 1 ;
    }

    /**
     * Reads preferences and pushes them to the native side without writing anything back. Each
     * flag becomes 1 or 0: with only the enable key stored as 1, id 116 gets 1 and the other eight
     * ids get 0.
     */
    public void restoreSavedSettings(Context context)
    {
        nativeLib.CRD_SET(116,(getUPCE(context))?1:0);
        nativeLib.CRD_SET(207,(getExpansion(context))?1:0);
        nativeLib.CRD_SET(294,(getNumberSystem1(context))?1:0);
        nativeLib.CRD_SET(255,(getStripSystemNumberDigit(context))?1:0);
        nativeLib.CRD_SET(257,(getStripCheckDigit(context))?1:0);
        nativeLib.CRD_SET(279,(getSupplement2Digit(context))?1:0);
        nativeLib.CRD_SET(283,(getSupplement5Digit(context))?1:0);
        nativeLib.CRD_SET(287,(getSupplementAddSpace(context))?1:0);
        nativeLib.CRD_SET(291,(getSupplementRequired(context))?1:0);
    }

    /**
     * Goes through the public setters, so each default is both persisted and sent to the native
     * side; only the enable flag ends up true.
     */
    public void setDefaults(Context context)
    {
        this.setUPCE(context,true);
        this.setExpansion(context,false);
        this.setNumberSystem1(context,false);
        this.setStripSystemNumberDigit(context,false);
        this.setStripCheckDigit(context,false);
        this.setSupplement2Digit(context,false);
        this.setSupplement5Digit(context,false);
        this.setSupplementAddSpace(context,false);
        this.setSupplementRequired(context,false);
    }

    /**
     * The id 207 here must match the one restoreSavedSettings sends for the same key. A new option
     * needs its key and id paired the same way in its getter, its setter and the restore list, or
     * a restore would send a different value from the one saved.
     */
    public void setExpansion(Context context, boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Expansion", value ? 1 : 0);
        nativeLib.CRD_SET(207,(value)?1:0);
    }

    public void setNumberSystem1(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_NumberSystem1", value?1:0);
        nativeLib.CRD_SET(294,(value)?1:0);
    }

    public void setStripCheckDigit(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripCheckDigit", value?1:0);
        nativeLib.CRD_SET(257,(value)?1:0);
    }

    public void setStripSystemNumberDigit(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", value?1:0);
        nativeLib.CRD_SET(255,(value)?1:0);
    }

    public void setSupplement2Digit(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement2Digit", value?1:0);
        nativeLib.CRD_SET(279,(value)?1:0);
    }

    public void setSupplement5Digit(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement5Digit", value?1:0);
        nativeLib.CRD_SET(283,(value)?1:0);
    }

    public void setSupplementAddSpace(Context context, boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementAddSpace", value?1:0);
        nativeLib.CRD_SET(287,(value)?1:0);
    }

    public void setSupplementRequired(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementRequired", value?1:0);
        nativeLib.CRD_SET(291,(value)?1:0);
    }

    /**
     * Sets the overall enable flag under id 116, which is also the first id restoreSavedSettings
     * sends.
     */
    public void setUPCE(Context context,boolean value)
    {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Enable", value?1:0);
        nativeLib.CRD_SET(116,(value)?1:0);
    }

    /**
     * Creates the static instance on the first call and returns that same object on every later
     * call.
     */
    public UPCE shared()
    {
        if (sharedInstance == null) {
            sharedInstance = new UPCE();
        }

        return sharedInstance;
    }
}
