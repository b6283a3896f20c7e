package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds the Matrix 2 of 5 enable and checksum settings, which are persisted in preferences and
 * mirrored to the native decoder.
 */
public class Matrix2Of5 {

	private static Matrix2Of5 sharedInstance = null;
	private final NativeLib nativeLib;

	public Matrix2Of5() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Checksum type for Matrix 2 of 5 symbols.
	 */
	public enum Matrix2Of5Checksum {
		/**
		 * The ordinal is both the stored value and the native value, so the order of these
		 * constants must stay fixed. For example, enableStripCheckCharacter is 2.
		 */
		disable, enable, enableStripCheckCharacter
	}

	/**
	 * Get Matrix 2 of 5 checksum setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return Checksum settings.
	 */
	public Matrix2Of5Checksum getChecksum(Context context) {
		// A missing key or an unknown number both map to disable.
		switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Matrix2Of5_Checksum", 0)) {
			case 1:	return Matrix2Of5Checksum.enable;
			case 2:	return Matrix2Of5Checksum.enableStripCheckCharacter;
			case 0:	default: return Matrix2Of5Checksum.disable;
		}
	}

	/**
	 * Get Matrix 2 of 5 symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getMatrix2Of5(Context context) {
		// Only a stored 1 means enabled, and an absent key reads as disabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Matrix2Of5_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		nativeLib.CRD_SET(147, getMatrix2Of5(context)); // Matrix 2 of 5 Enable.
		// The checksum is sent as its ordinal, the same number that setChecksum stores.
		nativeLib.CRD_SET(516, getChecksum(context).ordinal());
	}

	/**
	 * Set checksum type.
	 * @param context Application context. Required for accessing shared preference.
	 * @param mode Matrix 2 of 5 checksum type.
	 */
	public void setChecksum(Context context, Matrix2Of5Checksum mode) {
		// The preference is written before the native decoder is updated.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Checksum", mode.ordinal());
		nativeLib.CRD_SET(516, mode.ordinal());
	}

	/**
	 * Set default values of Matrix 2 of 5 symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setMatrix2Of5(context, false);
		setChecksum(context, Matrix2Of5Checksum.disable);
	}

	/**
	 * Enable or disable Matrix 2 of 5 symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setMatrix2Of5(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(147,  (value) ? 1 : 0); // Matrix 2 of 5 Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public Matrix2Of5 shared() {
		if (sharedInstance == null)
			sharedInstance = new Matrix2Of5();
		return sharedInstance;
	}

}
