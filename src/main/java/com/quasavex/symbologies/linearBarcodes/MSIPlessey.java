package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Each symbology setting is kept in two places: a shared preference and the native decoder.
 * Setters write both, and restoreSavedSettings copies the stored values back into the native
 * decoder.
 */
public class MSIPlessey {

	private static MSIPlessey sharedInstance = null;
	private final NativeLib nativeLib;

	public MSIPlessey() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Checksum type for MSI Plessey symbols.
	 */
	public enum MSIPlesseyChecksum {
		/**
		 * The ordinal of each constant is the value that is stored and sent to the native decoder.
		 * Reordering or inserting constants changes how values saved earlier are read back.
		 */
		disable, mod10, mod10_10, mod11_10
	}

	/**
	 * Get MSI Plessey checksum setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return Checksum settings.
	 */
	public MSIPlesseyChecksum getChecksum(Context context) {
		// The stored integer is mapped back to the enum by number. A value that was never stored,
		// or one outside 0 to 3, falls back to disable.
		switch (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MSIPlessey_Checksum", 0)) {
			case 1:	return MSIPlesseyChecksum.mod10;
			case 2:	return MSIPlesseyChecksum.mod10_10;
			case 3:	return MSIPlesseyChecksum.mod11_10;
			case 0:	default: return MSIPlesseyChecksum.disable;
		}
	}

	/**
	 * Get MSI Plessey symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getMSIPlessey(Context context) {
		// Only a stored value of exactly 1 counts as enabled. A missing key reads as 0, so the
		// symbology starts disabled.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MSIPlessey_Enable", 0) == 1);
	}

	/**
	 * Get minimum length setting value of MSI Plessey symbologies.
	 * @param context Application context. Required for accessing shared preference.
	 * @return Minimum length value.
	 */
	public int getMinimumLength(Context context) {
		// When nothing has been stored yet, the minimum length reads as 1, which matches the value
		// setDefaults writes. The value is returned as stored, with no range check.
		return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MSIPlessey_MinimumLength", 1);
	}

	/**
	 * Should strip the checksum digits for MSI Plessey symbologies.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True is enabled and false is not enabled.
	 */
	public boolean getStripChecksum(Context context) {
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_MSIPlessey_StripChecksum", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		// Stored preferences are pushed to the native decoder using the same setting numbers the
		// setters use. This keeps the decoder in line with what was last saved.
		nativeLib.CRD_SET(143, getMSIPlessey(context)); // MSI Plessey Enable.
		nativeLib.CRD_SET(242, getStripChecksum(context));
		nativeLib.CRD_SET(511, getMinimumLength(context));
		// Checksum algorithm used for MSI Plessey symbols.
		nativeLib.CRD_SET(241, getChecksum(context).ordinal());
	}

	/**
	 * Set checksum type.
	 * @param context Application context. Required for accessing shared preference.
	 * @param mode MSI Plessey checksum type.
	 */
	public void setChecksum(Context context, MSIPlesseyChecksum mode) {
		// The ordinal is written to preferences first and then applied to the native decoder. For
		// example, mod10_10 is stored and sent as 2.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Checksum", mode.ordinal());
		nativeLib.CRD_SET(241, mode.ordinal());
	}

	/**
	 * Set default values of MSI Plessey symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		// Each setter below both stores its default and applies it to the native decoder right
		// away.
		setMSIPlessey(context, false);
		setMinimumLength(context, 1);
		setStripChecksum(context, false);
		setChecksum(context, MSIPlesseyChecksum.disable);
	}

	/**
	 * Enable or disable MSI Plessey symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setMSIPlessey(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(143, (value) ? 1 : 0); // MSI Plessey Enable.
	}

	/**
	 * Set minimum length value.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Minimum length value.
	 */
	public void setMinimumLength(Context context, int value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_MinimumLength", value);
		nativeLib.CRD_SET(511, value);
	}

	/**
	 * Supply a boolean flag on whether to strip the checksum digits for MSI Plessey symbologies.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Enable checksum strip.
	 */
	public void setStripChecksum(Context context, boolean value) {
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_StripChecksum", (value) ? 1 : 0);
		nativeLib.CRD_SET(242, (value) ? 1 : 0);
	}

	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public MSIPlessey shared() {
		if (sharedInstance == null)
			sharedInstance = new MSIPlessey();
		return sharedInstance;
	}

}
