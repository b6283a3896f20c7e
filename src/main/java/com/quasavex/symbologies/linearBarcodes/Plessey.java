package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds only an enable flag, which is persisted in preferences and mirrored to the native decoder.
 */
public class Plessey {

	private static Plessey sharedInstance = null;
	private final NativeLib nativeLib;

	public Plessey() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Get Plessey symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getPlessey(Context context) {
		// Only a stored 1 means enabled, and a missing key reads as 0, which is disabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Plessey_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		// Reapplies the stored enable flag to the native decoder.
		nativeLib.CRD_SET(142, getPlessey(context)); // Plessey Enable.
	}

	/**
	 * Set default values of Plessey symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setPlessey(context, false);
	}

	/**
	 * Enable or disable Plessey symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setPlessey(Context context, boolean value) {
		// The value is saved as 1 or 0 before it is applied to the native decoder, so a later
		// restore reproduces it.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Plessey_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(142, (value) ? 1 : 0); // Plessey Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public Plessey shared() {
		if (sharedInstance == null)
			sharedInstance = new Plessey();
		return sharedInstance;
	}

}
