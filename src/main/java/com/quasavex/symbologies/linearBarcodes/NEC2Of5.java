package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds the NEC 2 of 5 enable and checksum settings, which are persisted in preferences and
 * mirrored to the native decoder.
 */
public class NEC2Of5 {

	private static NEC2Of5 sharedInstance = null;
	private final NativeLib nativeLib;

	public NEC2Of5() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Checksum type for 2 of 5 symbols.
	 */
	public enum NEC2Of5Checksum {
		/**
		 * The ordinal is the stored value and the native value, so changing the order of these
		 * constants would misread settings saved earlier.
		 */
		disable, enable, enableStripCheckCharacter
	}

	/**
	 * Get 2 of 5 checksum setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return Checksum settings.
	 */
	public NEC2Of5Checksum getChecksum(Context context) {
		// Any value other than 1 or 2, including a missing key, reads as disable.
		switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_NEC2Of5_Checksum", 0)) {
			case 1:	return NEC2Of5Checksum.enable;
			case 2:	return NEC2Of5Checksum.enableStripCheckCharacter;
			case 0:	default: return NEC2Of5Checksum.disable;
		}
	}

	/**
	 * Get 2 of 5 symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getNEC2Of5(Context context) {
		// Only a stored 1 is treated as enabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_NEC2Of5_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		nativeLib.CRD_SET(162, getNEC2Of5(context)); // 2 of 5 Enable.
		// The checksum is sent as its ordinal, matching what setChecksum stores.
		nativeLib.CRD_SET(517, getChecksum(context).ordinal());
	}

	/**
	 * Set checksum type.
	 * @param context Application context. Required for accessing shared preference.
	 * @param mode 2 of 5 checksum type.
	 */
	public void setChecksum(Context context, NEC2Of5Checksum mode) {
		// The preference is stored first, then the same ordinal goes to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Checksum", mode.ordinal());
		nativeLib.CRD_SET(517, mode.ordinal());
	}

	/**
	 * Set default values of 2 of 5 symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setNEC2Of5(context, false);
		setChecksum(context, NEC2Of5Checksum.disable);
	}

	/**
	 * Enable or disable 2 of 5 symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setNEC2Of5(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(162, (value) ? 1 : 0); // 2 of 5 Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public NEC2Of5 shared() {
		if (sharedInstance == null)
			sharedInstance = new NEC2Of5();
		return sharedInstance;
	}

}
