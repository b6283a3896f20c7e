package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds the Straight 2 of 5 enable and checksum settings, which are persisted in preferences and
 * mirrored to the native decoder.
 */
public class Straight2Of5 {

	private static Straight2Of5 sharedInstance = null;
	private final NativeLib nativeLib;

	public Straight2Of5() {
		nativeLib = NativeLib.getSharedObject();
        enabled = false;
	}

	/**
	 * Checksum type for Straight Matrix 2 of 5 symbols.
	 */
	public enum Straight2Of5Checksum {
		/**
		 * The ordinal is the stored value and the native value. For example, enable is 1, so the
		 * order of these constants must stay fixed.
		 */
		disable, enable, enableStripCheckCharacter
	}

    /**
     * This public field is separate from the stored enable preference. Neither getStraight2Of5 nor
     * setStraight2Of5 reads or writes it.
     */
    public boolean enabled;

	/**
	 * Get Straight Matrix 2 of 5 checksum setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return Checksum settings.
	 */
	public Straight2Of5Checksum getChecksum(Context context) {
		// A missing key or any number other than 1 or 2 maps to disable.
		switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Straight2Of5_Checksum", 0)) {
			case 1:	return Straight2Of5Checksum.enable;
			case 2:	return Straight2Of5Checksum.enableStripCheckCharacter;
			case 0:	default: return Straight2Of5Checksum.disable;
		}
	}

	/**
	 * Get Straight Matrix 2 of 5 symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getStraight2Of5(Context context) {
		// Only a stored 1 counts as enabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Straight2Of5_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		nativeLib.CRD_SET(148, getStraight2Of5(context)); // Straight Matrix 2 of 5 Enable.
		// The checksum is sent as its ordinal, the same number that setChecksum stores.
		nativeLib.CRD_SET(514, getChecksum(context).ordinal());
	}

	/**
	 * Set checksum type.
	 * @param context Application context. Required for accessing shared preference.
	 * @param mode Straight Matrix 2 of 5 checksum type.
	 */
	public void setChecksum(Context context, Straight2Of5Checksum mode) {
		// The preference is written before the native decoder is updated.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Checksum", mode.ordinal());
		nativeLib.CRD_SET(514, mode.ordinal());
	}

	/**
	 * Set default values of Straight Matrix 2 of 5 symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setStraight2Of5(context, false);
		setChecksum(context, Straight2Of5Checksum.disable);
	}

	/**
	 * Enable or disable Straight Matrix 2 of 5 symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setStraight2Of5(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(148, (value) ? 1 : 0); // Straight Matrix 2 of 5 Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public Straight2Of5 shared() {
		if (sharedInstance == null)
			sharedInstance = new Straight2Of5();
		return sharedInstance;
	}

}
