package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds only an enable flag, which is persisted in preferences and mirrored to the native decoder.
 */
public class Telepen {

	private static Telepen sharedInstance = null;
	private final NativeLib nativeLib;

	public Telepen() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Get Telepen symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getTelepen(Context context) {
		// Only a stored 1 means enabled, and a missing key reads as disabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Telepen_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		// Reapplies the stored enable flag to the native decoder.
		nativeLib.CRD_SET(144, getTelepen(context)); // Telepen Enable.
	}

	/**
	 * Set default values of Telepen symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setTelepen(context, false);
	}

	/**
	 * Enable or disable Telepen symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setTelepen(Context context, boolean value) {
		// The value is saved as 1 or 0, then applied to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Telepen_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(144, (value) ? 1 : 0); // Telepen Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public Telepen shared() {
		if (sharedInstance == null)
			sharedInstance = new Telepen();
		return sharedInstance;
	}

}
