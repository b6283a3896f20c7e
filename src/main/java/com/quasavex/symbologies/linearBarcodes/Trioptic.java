package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds the Trioptic enable flag and the start/stop character output flag, both persisted in
 * preferences and mirrored to the native decoder.
 */
public class Trioptic {

	private static Trioptic sharedInstance = null;
	private final NativeLib nativeLib;

	public Trioptic() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Get if scanner should output the start and stop characters of Trioptic symbologies.
	 * @param context Application context. Required for accessing shared preference.
	 * @return True if output enabled, false otherwise.
	 */
	public boolean getSendStartStopCharacters(Context context) {
		// The fallback here is 1, so this returns true until a value has been stored. After
		// setDefaults runs, it stores 0 and this returns false.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Trioptic_StripStartStopChar", 1) == 1);
	}

	/**
	 * Get Trioptic symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getTrioptic(Context context) {
		// Only a stored 1 means enabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_Trioptic_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		nativeLib.CRD_SET(145, getTrioptic(context)); // Trioptic Enable.
		// The boolean is converted to 1 or 0, the same encoding setSendStartStopCharacters uses.
		nativeLib.CRD_SET(262, (getSendStartStopCharacters(context)) ? 1 : 0);
	}

	/**
	 * Set default values of Trioptic symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		setTrioptic(context, false);
		setSendStartStopCharacters(context, false);
	}

	/**
	 * Supply a boolean flag on whether to output the start and stop characters of Trioptic symbologies.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True if output enable, false otherwise.
	 */
	public void setSendStartStopCharacters(Context context, boolean value) {
		// True is stored as 1 under this key, and getSendStartStopCharacters reads 1 back as true.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_StripStartStopChar", (value) ? 1 : 0);
		nativeLib.CRD_SET(262, (value) ? 1 : 0);
	}

	/**
	 * Enable or disable Trioptic symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setTrioptic(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(145, (value) ? 1 : 0); // Trioptic Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public Trioptic shared() {
		if (sharedInstance == null)
			sharedInstance = new Trioptic();
		return sharedInstance;
	}

}
