package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

/**
 * Holds the UPC-A enable flag, output formatting flags and supplemental digit flags. Each is
 * persisted in preferences and mirrored to a separate native setting.
 */
public class UPCA {

	private static UPCA sharedInstance = null;
	private final NativeLib nativeLib;

	public UPCA() {
		nativeLib = NativeLib.getSharedObject();
	}

	/**
	 * Get boolean value setting if UPCA data should be expanded to EAN 13 style UPC-E data.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True to expand to EAN 13 and false otherwise.
	 */
	public boolean getConvertToEAN13(Context context) {
		// Only a stored 1 enables conversion, and a missing key reads as off.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_ConvertToEAN13", 0) == 1);
	}

	/**
	 * Get Strip Check Digit setting.
	 * If enabled, the check digit will be stripped from UPCA data.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True if Check digit is stripped and false otherwise.
	 */
	public boolean getStripCheckDigit(Context context) {
		// Only a stored 1 enables stripping.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_StripCheckDigit", 0) == 1);
	}

	/**
	 * Get Strip System Number Digit setting.
	 * If enabled, the UPCA System Number Digit will be stripped from UPCA data.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True if system number digit is stripped and false otherwise.
	 */
	public boolean getStripSystemNumberDigit(Context context) {
		// Only a stored 1 enables stripping.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", 0) == 1);
	}

	/**
	 * Get 2 digit supplemental codes setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for enable and false otherwise.
	 */
	public boolean getSupplement2Digit(Context context) {
		// A missing key reads as 0, so this flag is off until it is set.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_Supplement2Digit", 0) == 1);
	}

	/**
	 * Get 5 digit supplemental codes setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for enable and false otherwise.
	 */
	public boolean getSupplement5Digit(Context context) {
		// A missing key reads as 0, so this flag is off until it is set.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_Supplement5Digit", 0) == 1);
	}

	/**
	 * Get flag setting on whether a space should be used between UPCA code data and supplemental data.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for enable and false otherwise.
	 */
	public boolean getSupplementAddSpace(Context context) {
		// Only a stored 1 turns the space on.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_SupplementAddSpace", 0) == 1);
	}

	/**
	 * Get if supplemental digits is required setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for if required and false otherwise.
	 */
	public boolean getSupplementRequired(Context context) {
		// Only a stored 1 makes the supplement required.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_SupplementRequired", 0) == 1);
	}

	/**
	 * Get UPCA symbology support.
	 * @param context Application context. Required for accessing shared preference.
	 * @return boolean value. True for support and false otherwise.
	 */
	public boolean getUPCA(Context context) {
		// The stored default is 0 (disabled) even though setDefaults enables UPC-A. Before
		// setDefaults has run, this reads as false.
		return (PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_UPCA_Enable", 0) == 1);
	}

	/**
	 * Restore saved symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void restoreSavedSettings(Context context) {
		// Every stored flag is pushed to the native setting number used by its matching setter, so
		// a restore reproduces the last saved state.
		nativeLib.CRD_SET(115, getUPCA(context)); // UPCA Enable.
		nativeLib.CRD_SET(250, getConvertToEAN13(context));
		nativeLib.CRD_SET(254, getStripSystemNumberDigit(context));
		nativeLib.CRD_SET(256, getStripCheckDigit(context));
		nativeLib.CRD_SET(278, getSupplement2Digit(context));
		nativeLib.CRD_SET(282, getSupplement5Digit(context));
		nativeLib.CRD_SET(286, getSupplementAddSpace(context));
		nativeLib.CRD_SET(290, getSupplementRequired(context));
	}

	/**
	 * Supply a boolean flag for UPCA data expanded to EAN 13 style UPC-E data.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Convert to EAN 13 flag.
	 */
	public void setConvertToEAN13(Context context, boolean value) {
		// The value is stored as 1 or 0 and then applied natively, so it survives a later
		// restoreSavedSettings.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_ConvertToEAN13", (value) ? 1 : 0);
		nativeLib.CRD_SET(250, (value) ? 1 : 0);
	}

	/**
	 * Set default values of UPCA symbology settings.
	 * @param context Application context. Required for accessing shared preference.
	 */
	public void setDefaults(Context context) {
		// UPC-A is the only symbology in this group whose default is enabled. All of its option
		// flags default to off.
		setUPCA(context, true);
		setConvertToEAN13(context, false);
		setStripSystemNumberDigit(context, false);
		setStripCheckDigit(context, false);
		setSupplement2Digit(context, false);
		setSupplement5Digit(context, false);
		setSupplementAddSpace(context, false);
		setSupplementRequired(context, false);
	}

	/**
	 * Supply a boolean flag for stripping the check digit from UPC-A data.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Strip check digit flag.
	 */
	public void setStripCheckDigit(Context context, boolean value) {
		// The preference is written before the native decoder is updated.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripCheckDigit", (value) ? 1 : 0);
		nativeLib.CRD_SET(256, (value) ? 1 : 0);
	}

	/**
	 * Supply a boolean flag for stripping the system number digit from UPC-A data.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Strip system number digit flag.
	 */
	public void setStripSystemNumberDigit(Context context, boolean value) {
		// The preference key differs in form from the method name, so keep it in step with
		// getStripSystemNumberDigit.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", (value) ? 1 : 0);
		nativeLib.CRD_SET(254, (value) ? 1 : 0);
	}

	/**
	 * Supply a boolean flag for enabling 2 digit supplemental codes setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Enable supplement 2 digit flag.
	 */
	public void setSupplement2Digit(Context context, boolean value) {
		// The value is stored as 1 or 0, then applied to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement2Digit", (value) ? 1 : 0);
		nativeLib.CRD_SET(278, (value) ? 1 : 0);
	}

	/**
	 * Supply a boolean flag for enabling 5 digit supplemental codes setting.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Enable supplement 5 digit flag.
	 */
	public void setSupplement5Digit(Context context, boolean value) {
		// The value is stored as 1 or 0, then applied to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement5Digit", (value) ? 1 : 0);
		nativeLib.CRD_SET(282, (value) ? 1 : 0);
	}

	/**
	 * Supply a boolean flag for enabling a space between UPCA code data and supplemental data.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value add Space flag.
	 */
	public void setSupplementAddSpace(Context context, boolean value) {
		// The value is stored as 1 or 0, then applied to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementAddSpace", (value) ? 1 : 0);
		nativeLib.CRD_SET(286, (value) ? 1 : 0);
	}

	/**
	 * Supply a boolean flag for enabling required supplemental digits.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value Supplement Required flag.
	 */
	public void setSupplementRequired(Context context, boolean value) {
		// The value is stored as 1 or 0, then applied to the native decoder.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementRequired", (value) ? 1 : 0);
		nativeLib.CRD_SET(290, (value) ? 1 : 0);
	}

	/**
	 * Enable or disable UPCA symbology.
	 * @param context Application context. Required for accessing shared preference.
	 * @param value True for enable and False for disable.
	 */
	public void setUPCA(Context context, boolean value) {
		// The preference is saved before the native decoder enable is applied.
		PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Enable", (value) ? 1 : 0);
		nativeLib.CRD_SET(115, (value) ? 1 : 0); // UPCA Enable.
	}

	/**
	 * The first call creates the instance, and later calls return it.
	 */
	public UPCA shared() {
		if (sharedInstance == null)
			sharedInstance = new UPCA();
		return sharedInstance;
	}

}
