/*
 * Activates and tracks a barcode SDK license by passing a customer id and key to a native library,
 * then turning the bitmasks it returns into sets of enabled symbologies and performance features.
 * One instance, obtained through shared(), holds the native handle, the performance-features
 * object and the license manager, all fetched during construction. activateLicense checks its
 * input and runs processActivation, which loads the key, reports a CDLicenseResult to the caller's
 * callback and, on success, refreshes the license manager. loadLicenseFile instead goes through
 * the native update call and posts its result to the main thread. Loading license state also
 * re-applies each licensed symbology's saved settings or defaults, and restores verification, DPM,
 * formatting and parsing options from preferences.
 */
package com.quasavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quasavex.callbacks.CDLicenseResultCallback;
import com.quasavex.symbologies.linearBarcodes.Codabar;
import com.quasavex.symbologies.linearBarcodes.Code11;
import com.quasavex.symbologies.linearBarcodes.Code128;
import com.quasavex.symbologies.linearBarcodes.Code32;
import com.quasavex.symbologies.linearBarcodes.Code39;
import com.quasavex.symbologies.linearBarcodes.Code93;
import com.quasavex.symbologies.linearBarcodes.EAN13;
import com.quasavex.symbologies.linearBarcodes.EAN8;
import com.quasavex.symbologies.linearBarcodes.GS1DataBar14;
import com.quasavex.symbologies.linearBarcodes.HongKong2Of5;
import com.quasavex.symbologies.linearBarcodes.IATA2Of5;
import com.quasavex.symbologies.linearBarcodes.Interleaved2Of5;
import com.quasavex.symbologies.linearBarcodes.MSIPlessey;
import com.quasavex.symbologies.linearBarcodes.Matrix2Of5;
import com.quasavex.symbologies.linearBarcodes.NEC2Of5;
import com.quasavex.symbologies.linearBarcodes.Plessey;
import com.quasavex.symbologies.linearBarcodes.Straight2Of5;
import com.quasavex.symbologies.linearBarcodes.Telepen;
import com.quasavex.symbologies.linearBarcodes.Trioptic;
import com.quasavex.symbologies.linearBarcodes.UPCA;
import com.quasavex.symbologies.linearBarcodes.UPCE;
import com.quasavex.symbologies.matrixBarcodes.Aztec;
import com.quasavex.symbologies.matrixBarcodes.DataMatrix;
import com.quasavex.symbologies.matrixBarcodes.DotCode;
import com.quasavex.symbologies.matrixBarcodes.GoCode;
import com.quasavex.symbologies.matrixBarcodes.GridMatrix;
import com.quasavex.symbologies.matrixBarcodes.HanXin;
import com.quasavex.symbologies.matrixBarcodes.MaxiCode;
import com.quasavex.symbologies.matrixBarcodes.QRCode;
import com.quasavex.symbologies.postalCodes.AustraliaPost;
import com.quasavex.symbologies.postalCodes.CanadaPost;
import com.quasavex.symbologies.postalCodes.DutchPost;
import com.quasavex.symbologies.postalCodes.JapanPost;
import com.quasavex.symbologies.postalCodes.KoreaPost;
import com.quasavex.symbologies.postalCodes.RoyalMail;
import com.quasavex.symbologies.postalCodes.UPUTag;
import com.quasavex.symbologies.postalCodes.UspsIntelligentMail;
import com.quasavex.symbologies.postalCodes.UspsPlanet;
import com.quasavex.symbologies.postalCodes.UspsPostnet;
import com.quasavex.symbologies.stackedBarcodes.CodablockF;
import com.quasavex.symbologies.stackedBarcodes.Code49;
import com.quasavex.symbologies.stackedBarcodes.CompositeCode;
import com.quasavex.symbologies.stackedBarcodes.PDF417;
import com.quasavex.utils.PrefUtil;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps one instance through the static sharedInstance. Its package-private fields let other
 * classes in the package read the activation outcome and the licensed sets directly.
 */
public class CDLicense {
    private static final String LOG_TAG = "CDLicense";
    /**
     * Created on the first call to shared() and reused after that, so the Context given on that
     * first call is the one every later call works with.
     */
    private static CDLicense sharedInstance;
    /**
     * Static, so it outlives instances; processActivation overwrites it on every attempt with a
     * non-empty key. It starts empty, so buildLicenseInfo's ten-character substring throws if no
     * activation has run.
     */
    private static String licenseKey = "";

    /**
     * Set only through setCustomerID. When it is null or empty at activation time, loadLicenseKey
     * sends a fixed placeholder string in its place.
     */
    private String customerId;
    private Context context;
    /**
     * When true, processActivation refreshes the license manager on every successful activation,
     * instead of only when the stored key prefix changes.
     */
    boolean skipKeyCheck = false;
    private NativeLib nativeLib;
    private CDPerformanceFeatures performanceFeatures;
    private Handler mainHandler;
    /**
     * Assigned only by activateLicense. loadLicenseFile also posts to it, so activateLicense must
     * have run first or that posted runnable meets a null callback.
     */
    CDLicenseResultCallback resultCallback;
    /**
     * True only when the last processActivation got response code 0; loadLicenseFile leaves it
     * unchanged.
     */
    boolean licenseActivated = false;
    /**
     * Nothing in this class assigns it, so it stays 0 unless other package code sets it. A value
     * of 2 makes isLicenseExpired return true without a native call.
     */
    int licenseState = 0;
    /**
     * Editor for the PrefUtil preferences, used by loadLicenseFile to write the LICENSED flag.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Result most recently recorded by activateLicense or processActivation. It is built as a
     * separate object from the one handed to the callback.
     */
    CDLicenseResult lastResult;
    private LicenseManager licenseManager = null;
    /**
     * Rebuilt by loadLicenseState from two native bitmasks; getLicensedSymbologies hands out this
     * very set.
     */
    HashSet<CDSymbology.CDSymbologyType> licensedSymbologies;
    HashSet<CDPerformanceFeatures.CDPerformanceType> licensedPerformanceFeatures;

    /**
     * Sets up the preferences editor and empty sets before initialize(). That call must run here
     * because nativeLib, performanceFeatures and licenseManager are later used without null
     * checks.
     */
    private CDLicense(Context context) {
        this.context = context;
        PrefUtil.getSharedPreferences(context);
        this.prefsEditor = PrefUtil.getSharedPreferences(this.context).edit();

        licensedSymbologies = new HashSet<>();
        licensedPerformanceFeatures = new HashSet<>();

        initialize();
    }

    /**
     * Reads a native value through CRD_Get with a fixed first argument of 1;
     * getLicenseExpirationDate uses it with id 33.
     */
    private int getCrdValue(int param1, int param2) {
        return nativeLib.CRD_Get(1, param1, param2);
    }

    /**
     * Reads an int from the CDSDK_Settings preferences file in mode 0 (Context.MODE_PRIVATE),
     * returning i when the key is absent.
     */
    private static int getSettingsInt(Context context, String str, int i) {
        return context.getSharedPreferences("CDSDK_Settings", 0).getInt(str, i);
    }

    /**
     * Maps native codes to statuses: 0 gives activated, 2 gives expired, and every other value
     * gives invalid, including the -1 that loadLicenseFile starts with. networkIssue is never
     * produced here.
     */
    private CDLicenseResult.CDLicenseStatus statusFromResponseCode(int i) {
        Log.d(LOG_TAG, "responseCode=" + i);
        if (i != 0) {
            return (i == 2) ? CDLicenseResult.CDLicenseStatus.expired : CDLicenseResult.CDLicenseStatus.invalid;
        }
        return CDLicenseResult.CDLicenseStatus.activated;
    }

    /**
     * Lazily fetches the LicenseManager instance for this context. initialize() calls it, so later
     * code can use the field directly.
     */
    private LicenseManager getLicenseManager() {
        if (this.licenseManager == null) {
            this.licenseManager = LicenseManager.getInstance(this.context);
        }
        return this.licenseManager;
    }

    private static String getSettingsString(Context context, String str, String def) {
        return context.getSharedPreferences("CDSDK_Settings", 0).getString(str, def);
    }

    /**
     * Turns a status into the text placed in CDLicenseResult; any status not listed falls to the
     * generic message.
     */
    private String statusMessage(CDLicenseResult.CDLicenseStatus cDLicenseStatus) {
        switch (cDLicenseStatus) {
            case activated:
                return "License Activated";
            case expired:
                return "License Expired";
            case invalid:
                return "Invalid license information, check license key or customer id.";
            case networkIssue:
                return "Network Issue";
            default:
                return "Unknown license error, contact Code Corporation.";
        }
    }

    /**
     * Inverse of dpmFromString. disable and any unlisted value map to CD_DPM_Disabled, so a round
     * trip through both methods turns unknown strings into the disabled string.
     */
    private String dpmToString(CDPerformanceFeatures.CDDPM cddpm) {
        switch (cddpm) {
            case dotPeenDarkOnLight:
                return "CD_DPM_DarkOnLight";
            case dotPeenLightOnDark:
                return "CD_DPM_LightOnDark";
            case laserChemEtch:
                return "CD_DPM_LaserChemEtch";
            case dotpeenAndEtch:
                return "CD_DPM_DotpeenAndEtch";
            default:
                return "CD_DPM_Disabled";
        }
    }

    /**
     * Inverse of verifierFromString; NONE and unlisted values become CD_Verification_None.
     * loadLicenseState chains the two methods to rewrite the stored verification string in
     * canonical form.
     */
    private String verifierToString(CDPerformanceFeatures.CDVerifier cDVerifier) {
        switch (cDVerifier) {
            case ISO15415:
                return "CD_Verification_ISO15415";
            case AIMDPM:
                return "CD_Verification_AIMDPM";
            default:
                return "CD_Verification_None";
        }
    }

    /**
     * Merges both masks into one set. The boolean goes to each decoder to choose between restoring
     * saved per-symbology settings and writing defaults. For example, first mask 6 and second mask
     * 1 give dataMatrix, qrCode and code11.
     */
    private HashSet<CDSymbology.CDSymbologyType> loadSymbologies(int i, int i2, boolean z) {
        HashSet<CDSymbology.CDSymbologyType> hashSet = new HashSet<>();
        hashSet.addAll(matrixSymbologiesFromBits(this.context, i, z));
        hashSet.addAll(linearSymbologiesFromBits(this.context, i2, z));
        return hashSet;
    }

    /**
     * Walks bit positions from 0 up to the highest set bit, because the bound is the length of the
     * binary string. For i = 0 the string is "0", so only bit 0 is tested and the set stays empty;
     * a negative i gives 32 positions. Each set bit adds one type and, for most, builds that
     * symbology object and either restores its saved settings (z true) or applies defaults. For i
     * = 5, binary 101, bits 0 and 2 add code11 and plessey.
     */
    private static HashSet<CDSymbology.CDSymbologyType> linearSymbologiesFromBits(Context context, int i, boolean z) {
        HashSet<CDSymbology.CDSymbologyType> hashSet = new HashSet<>();
        for (int i2 = 0; i2 < Integer.toBinaryString(i).length(); i2++) {
            if (isBitSet(i, i2)) {
                switch (i2) {
                    // Each case breaks out of the switch from inside its if/else, so no case falls
                    // through to the next.
                    case 0:
                        hashSet.add(CDSymbology.CDSymbologyType.code11);
                        Code11 code11 = new Code11();
                        if (z) {
                            code11.restoreSavedSettings(context);
                            break;
                        } else {
                            code11.setDefaults(context);
                            break;
                        }
                    case 1:
                        hashSet.add(CDSymbology.CDSymbologyType.code32);
                        Code32 code32 = new Code32();
                        if (z) {
                            code32.restoreSavedSettings(context);
                            break;
                        } else {
                            code32.setDefaults(context);
                            break;
                        }
                    case 2:
                        hashSet.add(CDSymbology.CDSymbologyType.plessey);
                        Plessey plessey = new Plessey();
                        if (z) {
                            plessey.restoreSavedSettings(context);
                            break;
                        } else {
                            plessey.setDefaults(context);
                            break;
                        }
                    case 3:
                        hashSet.add(CDSymbology.CDSymbologyType.msiPlessey);
                        MSIPlessey mSIPlessey = new MSIPlessey();
                        if (z) {
                            mSIPlessey.restoreSavedSettings(context);
                            break;
                        } else {
                            mSIPlessey.setDefaults(context);
                            break;
                        }
                    case 4:
                        hashSet.add(CDSymbology.CDSymbologyType.telepen);
                        Telepen telepen = new Telepen();
                        if (z) {
                            telepen.restoreSavedSettings(context);
                            break;
                        } else {
                            telepen.setDefaults(context);
                            break;
                        }
                    case 5:
                        hashSet.add(CDSymbology.CDSymbologyType.trioptic);
                        Trioptic trioptic = new Trioptic();
                        if (z) {
                            trioptic.restoreSavedSettings(context);
                            break;
                        } else {
                            trioptic.setDefaults(context);
                            break;
                        }
                    // pharmacode gets only a set entry; no settings object is touched for it.
                    case 6:
                        hashSet.add(CDSymbology.CDSymbologyType.pharmacode);
                        break;
                    case 7:
                        hashSet.add(CDSymbology.CDSymbologyType.matrix2of5);
                        Matrix2Of5 matrix2Of5 = new Matrix2Of5();
                        if (z) {
                            matrix2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            matrix2Of5.setDefaults(context);
                            break;
                        }
                    case 8:
                        hashSet.add(CDSymbology.CDSymbologyType.straight2of5);
                        Straight2Of5 straight2Of5 = new Straight2Of5();
                        if (z) {
                            straight2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            straight2Of5.setDefaults(context);
                            break;
                        }
                    case 9:
                        hashSet.add(CDSymbology.CDSymbologyType.code49);
                        Code49 code49 = new Code49();
                        if (z) {
                            code49.restoreSavedSettings(context);
                            break;
                        } else {
                            code49.setDefaults(context);
                            break;
                        }
                    // There is no case 10, so bit 10 adds nothing; bits above 25 are ignored the
                    // same way.
                    case 11:
                        hashSet.add(CDSymbology.CDSymbologyType.codablockF);
                        CodablockF codablockF = new CodablockF();
                        if (z) {
                            codablockF.restoreSavedSettings(context);
                            break;
                        } else {
                            codablockF.setDefaults(context);
                            break;
                        }
                    case 12:
                        hashSet.add(CDSymbology.CDSymbologyType.uspsPostnet);
                        UspsPostnet uspsPostnet = new UspsPostnet();
                        if (z) {
                            uspsPostnet.restoreSavedSettings(context);
                            break;
                        } else {
                            uspsPostnet.setDefaults(context);
                            break;
                        }
                    case 13:
                        hashSet.add(CDSymbology.CDSymbologyType.uspsPlanet);
                        UspsPlanet uspsPlanet = new UspsPlanet();
                        if (z) {
                            uspsPlanet.restoreSavedSettings(context);
                            break;
                        } else {
                            uspsPlanet.setDefaults(context);
                            break;
                        }
                    case 14:
                        hashSet.add(CDSymbology.CDSymbologyType.uspsIntelligentMail);
                        UspsIntelligentMail uspsIntelligentMail = new UspsIntelligentMail();
                        if (z) {
                            uspsIntelligentMail.restoreSavedSettings(context);
                            break;
                        } else {
                            uspsIntelligentMail.setDefaults(context);
                            break;
                        }
                    case 15:
                        hashSet.add(CDSymbology.CDSymbologyType.australiaPost);
                        AustraliaPost australiaPost = new AustraliaPost();
                        if (z) {
                            australiaPost.restoreSavedSettings(context);
                            break;
                        } else {
                            australiaPost.setDefaults(context);
                            break;
                        }
                    case 16:
                        hashSet.add(CDSymbology.CDSymbologyType.dutchPost);
                        DutchPost dutchPost = new DutchPost();
                        if (z) {
                            dutchPost.restoreSavedSettings(context);
                            break;
                        } else {
                            dutchPost.setDefaults(context);
                            break;
                        }
                    case 17:
                        hashSet.add(CDSymbology.CDSymbologyType.japanPost);
                        JapanPost japanPost = new JapanPost();
                        if (z) {
                            japanPost.restoreSavedSettings(context);
                            break;
                        } else {
                            japanPost.setDefaults(context);
                            break;
                        }
                    case 18:
                        hashSet.add(CDSymbology.CDSymbologyType.royalMail);
                        RoyalMail royalMail = new RoyalMail();
                        if (z) {
                            royalMail.restoreSavedSettings(context);
                            break;
                        } else {
                            royalMail.setDefaults(context);
                            break;
                        }
                    case 19:
                        hashSet.add(CDSymbology.CDSymbologyType.upuTag);
                        UPUTag uPUTag = new UPUTag();
                        if (z) {
                            uPUTag.restoreSavedSettings(context);
                            break;
                        } else {
                            uPUTag.setDefaults(context);
                            break;
                        }
                    case 20:
                        hashSet.add(CDSymbology.CDSymbologyType.koreaPost);
                        KoreaPost koreaPost = new KoreaPost();
                        if (z) {
                            koreaPost.restoreSavedSettings(context);
                            break;
                        } else {
                            koreaPost.setDefaults(context);
                            break;
                        }
                    case 21:
                        hashSet.add(CDSymbology.CDSymbologyType.hongkong2of5);
                        HongKong2Of5 hongKong2Of5 = new HongKong2Of5();
                        if (z) {
                            hongKong2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            hongKong2Of5.setDefaults(context);
                            break;
                        }
                    case 22:
                        hashSet.add(CDSymbology.CDSymbologyType.nec2of5);
                        NEC2Of5 nEC2Of5 = new NEC2Of5();
                        if (z) {
                            nEC2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            nEC2Of5.setDefaults(context);
                            break;
                        }
                    case 23:
                        hashSet.add(CDSymbology.CDSymbologyType.iata2of5);
                        IATA2Of5 iATA2Of5 = new IATA2Of5();
                        if (z) {
                            iATA2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            iATA2Of5.setDefaults(context);
                            break;
                        }
                    case 24:
                        hashSet.add(CDSymbology.CDSymbologyType.canadaPost);
                        CanadaPost canadaPost = new CanadaPost();
                        if (z) {
                            canadaPost.restoreSavedSettings(context);
                            break;
                        } else {
                            canadaPost.setDefaults(context);
                            break;
                        }
                    // bc412 is added to the set without any settings step.
                    case 25:
                        hashSet.add(CDSymbology.CDSymbologyType.bc412);
                        break;
                }
            }
        }
        return hashSet;
    }

    /**
     * Creates the main-looper Handler on first use. post queues the runnable, so even on the main
     * thread it runs after the current call returns.
     */
    private void runOnMainThread(Runnable runnable) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.mainHandler.post(runnable);
    }

    /**
     * Runs synchronously on the caller's thread: it stores the key, loads it natively, reports to
     * resultCallback and records lastResult. getLicenseExpirationDate is called for each use, and
     * each call is a fresh native read. It needs resultCallback set and licenseManager non-null;
     * both hold when entered through activateLicense after construction.
     */
    private void processActivation(String str) {
        licenseKey = str;
        int i = loadLicenseKey(str);
        // Only code 0 marks the license active. Code 2 still loads license state inside
        // loadLicenseKey but leaves this false.
        licenseActivated = (i == 0);

        final CDLicenseResult.CDLicenseStatus statusFromResponseCode = statusFromResponseCode(i);

        String dateString = null;
        if (getLicenseExpirationDate() != null) {
            dateString = getLicenseExpirationDate().toString();
        }
        // The callback fires before lastResult is updated, so a callback that reads lastResult
        // still sees the previous result.
        resultCallback.onActivationResult((new CDLicenseResult(statusFromResponseCode, statusMessage(statusFromResponseCode), dateString, getLicenseExpirationDate())));
        lastResult = new CDLicenseResult(statusFromResponseCode, statusMessage(statusFromResponseCode), dateString, getLicenseExpirationDate());

        Log.d(LOG_TAG, "CDLicenseResult.status=" + statusFromResponseCode);
        // Only a successful activation touches the license manager; expired and invalid keys stop
        // here.
        if (statusFromResponseCode == CDLicenseResult.CDLicenseStatus.activated) {
            if (!skipKeyCheck) {
                // Only the first ten characters are compared and stored; the key must have at
                // least ten characters or substring throws StringIndexOutOfBoundsException. A
                // changed prefix is saved under cdsdk_dc_lks before refreshLicense, so activating
                // the same key again skips the refresh.
                String substring = str.substring(0, 10);
                String storedSettingsFromPreferencesString = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "cdsdk_dc_lks", "");
                if (!substring.equals(storedSettingsFromPreferencesString)) {
                    PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_dc_lks", substring);
                    this.licenseManager.refreshLicense();
                }
            } else {
                this.licenseManager.refreshLicense();
            }
            // Status 1 is set after every successful activation, whether or not a refresh
            // happened.
            this.licenseManager.setStatus(1);
        }
    }

    /**
     * Configures the native multi-decode call with a 100-byte direct buffer and fixed settings,
     * runs one decode and returns its code; isLicenseExpired compares that code with 908. clear()
     * only resets the buffer's position and limit and does not zero its bytes.
     */
    private int decodeStatus() {
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(100);
        this.nativeLib.CRD_SET(0, allocateDirect);
        this.nativeLib.CRD_SET(1, 10);
        this.nativeLib.CRD_SET(2, 10);
        this.nativeLib.CRD_SET(3, 1);
        this.nativeLib.CRD_INIT_MULTI(1);
        int CRD_DECODE_MULTI = this.nativeLib.CRD_DECODE_MULTI(0);
        allocateDirect.clear();
        return CRD_DECODE_MULTI;
    }

    /**
     * Sends the customer id and then the key to the native library, substituting fixed strings for
     * an empty id or a null key, and returns the code from the key call.
     */
    private int loadLicenseKey(String str) {
        Log.d(LOG_TAG, "In loadEDKCRD..........................");
        String str2 = this.customerId;
        if (TextUtils.isEmpty(str2)) {
            str2 = "ReplaceExpirationLib";
        }
        // The return value of this id call is ignored; only the key call's code decides the
        // outcome.
        this.nativeLib.CRD_SET(36, NativeStringEncoder.encode(str2));
        if (str == null) {
            str = "NoString";
        }
        int CRD_SET = this.nativeLib.CRD_SET(37, NativeStringEncoder.encode(str));
        // Codes 0 and 2 both reload licensed symbologies and features, so an expired key still
        // fills the licensed sets. Any other code leaves the previously loaded sets untouched.
        if (CRD_SET == 0 || CRD_SET == 2) {
            loadLicenseState();
        }
        return CRD_SET;
    }

    /**
     * Uses the same bit walk as the symbology decoders, but only bits 0 to 6 have a case and no
     * settings are touched. For i = 5 the result is lowContrast and dpm.
     */
    private static HashSet<CDPerformanceFeatures.CDPerformanceType> performanceTypesFromBits(int i) {
        HashSet<CDPerformanceFeatures.CDPerformanceType> hashSet = new HashSet<>();
        for (int i2 = 0; i2 < Integer.toBinaryString(i).length(); i2++) {
            if (isBitSet(i, i2)) {
                switch (i2) {
                    case 0:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.lowContrast);
                        break;
                    case 1:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.multicode);
                        break;
                    case 2:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.dpm);
                        break;
                    case 3:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.dlParsing);
                        break;
                    case 4:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.gs1Parsing);
                        break;
                    case 5:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.udiParsing);
                        break;
                    case 6:
                        hashSet.add(CDPerformanceFeatures.CDPerformanceType.verifier);
                        break;
                }
            }
        }
        return hashSet;
    }

    /**
     * Decodes the first mask that loadSymbologies receives. Bits 0 to 28 each map to one type,
     * including code39, UPC, EAN and GS1 DataBar variants. Bits 6 and 25 add microPDF417 and
     * qrCodeMicro without any settings step. With z true most types restore saved settings; with z
     * false they get defaults.
     */
    private static HashSet<CDSymbology.CDSymbologyType> matrixSymbologiesFromBits(Context context, int i, boolean z) {
        HashSet<CDSymbology.CDSymbologyType> hashSet = new HashSet<>();
        for (int i2 = 0; i2 < Integer.toBinaryString(i).length(); i2++) {
            if (isBitSet(i, i2)) {
                switch (i2) {
                    case 0:
                        hashSet.add(CDSymbology.CDSymbologyType.goCode);
                        GoCode goCode = new GoCode();
                        if (z) {
                            goCode.restoreSavedSettings(context);
                            break;
                        } else {
                            goCode.setDefaults(context);
                            break;
                        }
                    case 1:
                        hashSet.add(CDSymbology.CDSymbologyType.dataMatrix);
                        DataMatrix dataMatrix2 = new DataMatrix();
                        if (z) {
                            dataMatrix2.restoreSavedSettings(context);
                            break;
                        } else {
                            dataMatrix2.setDefaults(context);
                            break;
                        }
                    case 2:
                        hashSet.add(CDSymbology.CDSymbologyType.qrCode);
                        QRCode qrCode = new QRCode();
                        if (z) {
                            qrCode.restoreSavedSettings(context);
                            break;
                        } else {
                            qrCode.setDefaults(context);
                            break;
                        }
                    case 3:
                        hashSet.add(CDSymbology.CDSymbologyType.aztecCode);
                        Aztec aztec = new Aztec();
                        if (z) {
                            aztec.restoreSavedSettings(context);
                            break;
                        } else {
                            aztec.setDefaults(context);
                            break;
                        }
                    case 4:
                        hashSet.add(CDSymbology.CDSymbologyType.maxiCode);
                        MaxiCode maxiCode = new MaxiCode();
                        if (z) {
                            maxiCode.restoreSavedSettings(context);
                            break;
                        } else {
                            maxiCode.setDefaults(context);
                            break;
                        }
                    case 5:
                        hashSet.add(CDSymbology.CDSymbologyType.pdf417);
                        PDF417 pdf417 = new PDF417();
                        if (z) {
                            pdf417.restoreSavedSettings(context);
                            break;
                        } else {
                            pdf417.setDefaults(context);
                            break;
                        }
                    case 6:
                        hashSet.add(CDSymbology.CDSymbologyType.microPDF417);
                        break;
                    case 7:
                        hashSet.add(CDSymbology.CDSymbologyType.databarOmniTruncatedCCA);
                        CompositeCode compositeCode = new CompositeCode();
                        if (z) {
                            // For the composite variants, a saved state is reapplied by reading
                            // the stored A, B or C flag and writing it straight back, not through
                            // restoreSavedSettings.
                            compositeCode.setCompositeCodeA(context, compositeCode.getCompositeCodeA(context));
                            break;
                        } else {
                            compositeCode.setDefaults(context);
                            break;
                        }
                    case 8:
                        hashSet.add(CDSymbology.CDSymbologyType.databarOmniTruncatedCCB);
                        CompositeCode compositeCode2 = new CompositeCode();
                        if (z) {
                            compositeCode2.setCompositeCodeB(context, compositeCode2.getCompositeCodeB(context));
                            break;
                        } else {
                            compositeCode2.setDefaults(context);
                            break;
                        }
                    case 9:
                        hashSet.add(CDSymbology.CDSymbologyType.databarOmniTruncatedCCC);
                        CompositeCode compositeCode3 = new CompositeCode();
                        if (z) {
                            compositeCode3.setCompositeCodeC(context, compositeCode3.getCompositeCodeC(context));
                            break;
                        } else {
                            compositeCode3.setDefaults(context);
                            break;
                        }
                    case 10:
                        hashSet.add(CDSymbology.CDSymbologyType.code39);
                        Code39 code39 = new Code39();
                        if (z) {
                            code39.restoreSavedSettings(context);
                            break;
                        } else {
                            code39.setDefaults(context);
                            break;
                        }
                    case 11:
                        hashSet.add(CDSymbology.CDSymbologyType.interleaved2of5);
                        Interleaved2Of5 interleaved2Of5 = new Interleaved2Of5();
                        if (z) {
                            interleaved2Of5.restoreSavedSettings(context);
                            break;
                        } else {
                            interleaved2Of5.setDefaults(context);
                            break;
                        }
                    case 12:
                        hashSet.add(CDSymbology.CDSymbologyType.codabar);
                        Codabar codabar = new Codabar();
                        if (z) {
                            codabar.restoreSavedSettings(context);
                            break;
                        } else {
                            codabar.setDefaults(context);
                            break;
                        }
                    case 13:
                        hashSet.add(CDSymbology.CDSymbologyType.code128);
                        Code128 code128 = new Code128();
                        if (z) {
                            code128.restoreSavedSettings(context);
                            break;
                        } else {
                            code128.setDefaults(context);
                            break;
                        }
                    case 14:
                        hashSet.add(CDSymbology.CDSymbologyType.code93);
                        Code93 code93 = new Code93();
                        if (z) {
                            code93.restoreSavedSettings(context);
                            break;
                        } else {
                            code93.setDefaults(context);
                            break;
                        }
                    case 15:
                        hashSet.add(CDSymbology.CDSymbologyType.upca);
                        UPCA upca = new UPCA();
                        if (z) {
                            upca.restoreSavedSettings(context);
                            break;
                        } else {
                            upca.setDefaults(context);
                            break;
                        }
                    case 16:
                        hashSet.add(CDSymbology.CDSymbologyType.upce);
                        UPCE upce = new UPCE();
                        if (z) {
                            upce.restoreSavedSettings(context);
                            break;
                        } else {
                            upce.setDefaults(context);
                            break;
                        }
                    case 17:
                        hashSet.add(CDSymbology.CDSymbologyType.ean13);
                        EAN13 ean13 = new EAN13();
                        if (z) {
                            ean13.restoreSavedSettings(context);
                            break;
                        } else {
                            ean13.setDefaults(context);
                            break;
                        }
                    case 18:
                        hashSet.add(CDSymbology.CDSymbologyType.ean8);
                        EAN8 ean8 = new EAN8();
                        if (z) {
                            ean8.restoreSavedSettings(context);
                            break;
                        } else {
                            ean8.setDefaults(context);
                            break;
                        }
                    case 19:
                        hashSet.add(CDSymbology.CDSymbologyType.gs1DatabarOmniTruncated);
                        GS1DataBar14 gS1DataBar14 = new GS1DataBar14();
                        // Omni-truncated defaults to enabled when nothing is saved. The stacked,
                        // limited, expanded and expanded-stacked cases below default to disabled.
                        gS1DataBar14.setOmniTruncated(context, z ? gS1DataBar14.getOmniTruncated(context) : true);
                        break;
                    case 20:
                        hashSet.add(CDSymbology.CDSymbologyType.gs1DatabarStacked);
                        GS1DataBar14 gS1DataBar142 = new GS1DataBar14();
                        if (z) {
                            gS1DataBar142.setStacked(context, gS1DataBar142.getStacked(context));
                            break;
                        } else {
                            gS1DataBar142.setStacked(context, false);
                            break;
                        }
                    case 21:
                        hashSet.add(CDSymbology.CDSymbologyType.gs1DatabarLimited);
                        GS1DataBar14 gS1DataBar143 = new GS1DataBar14();
                        if (z) {
                            gS1DataBar143.setLimited(context, gS1DataBar143.getLimited(context));
                            break;
                        } else {
                            gS1DataBar143.setLimited(context, false);
                            break;
                        }
                    case 22:
                        hashSet.add(CDSymbology.CDSymbologyType.gs1DatabarExpanded);
                        GS1DataBar14 gS1DataBar144 = new GS1DataBar14();
                        if (z) {
                            gS1DataBar144.setExpanded(context, gS1DataBar144.getExpanded(context));
                            break;
                        } else {
                            gS1DataBar144.setExpanded(context, false);
                            break;
                        }
                    case 23:
                        hashSet.add(CDSymbology.CDSymbologyType.gs1DatabarExpandedStacked);
                        GS1DataBar14 gS1DataBar145 = new GS1DataBar14();
                        if (z) {
                            gS1DataBar145.setExpandedStacked(context, gS1DataBar145.getExpandedStacked(context));
                            break;
                        } else {
                            gS1DataBar145.setExpandedStacked(context, false);
                            break;
                        }
                    case 24:
                        hashSet.add(CDSymbology.CDSymbologyType.hanxin);
                        HanXin hanXin = new HanXin();
                        if (z) {
                            hanXin.restoreSavedSettings(context);
                            break;
                        } else {
                            hanXin.setDefaults(context);
                            break;
                        }
                    case 25:
                        hashSet.add(CDSymbology.CDSymbologyType.qrCodeMicro);
                        break;
                    case 26:
                        hashSet.add(CDSymbology.CDSymbologyType.qrCodeModel1);
                        QRCode qrCode2 = new QRCode();
                        if (z) {
                            qrCode2.restoreSavedSettings(context);
                            break;
                        } else {
                            // Without saved preferences, Model 1 is switched on directly rather
                            // than through setDefaults.
                            qrCode2.setModel1(context, true);
                            break;
                        }
                    case 27:
                        hashSet.add(CDSymbology.CDSymbologyType.gridMatrix);
                        GridMatrix gridMatrix = new GridMatrix();
                        if (z) {
                            gridMatrix.restoreSavedSettings(context);
                            break;
                        } else {
                            gridMatrix.setDefaults(context);
                            break;
                        }
                    case 28:
                        hashSet.add(CDSymbology.CDSymbologyType.dotcode);
                        DotCode dotCode = new DotCode();
                        if (z) {
                            dotCode.restoreSavedSettings(context);
                            break;
                        } else {
                            dotCode.setDefaults(context);
                            break;
                        }
                }
            }
        }
        return hashSet;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following getSettingsString sees the new value.
     */
    private static void putSettingsString(Context context, String str, String str2) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CDSDK_Settings", 0).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    /**
     * Tests bit i2 of i. For i = 6 and i2 = 1, 6 & 2 is 2, so the bit is set; i2 of 31 tests the
     * sign bit.
     */
    private static boolean isBitSet(int i, int i2) {
        return (i & (1 << i2)) != 0;
    }

    /**
     * Converts the stored integer option into a parsing mode: 1 dl, 2 json, 4 strMatchReplace, 5
     * gs1, 6 udi, 7 iso. 0, 3 and every other value give disable; for 0 the break reaches the
     * final return with the same result as default.
     */
    private CDPerformanceFeatures.CDDataParsing dataParsingFromCode(int i) {
        switch (i) {
            case 0:
                break;
            case 1:
                return CDPerformanceFeatures.CDDataParsing.dlParsing;
            case 2:
                return CDPerformanceFeatures.CDDataParsing.jsonParsing;
            case 3:
            default:
                return CDPerformanceFeatures.CDDataParsing.disable;
            case 4:
                return CDPerformanceFeatures.CDDataParsing.strMatchReplace;
            case 5:
                return CDPerformanceFeatures.CDDataParsing.gs1Parsing;
            case 6:
                return CDPerformanceFeatures.CDDataParsing.udiParsing;
            case 7:
                return CDPerformanceFeatures.CDDataParsing.isoParsing;
        }
        return CDPerformanceFeatures.CDDataParsing.disable;
    }

    /**
     * Unknown strings give NONE. A Java string switch throws NullPointerException on null, so
     * callers pass values that already carry a default.
     */
    private CDPerformanceFeatures.CDVerifier verifierFromString(String str) {
        str.hashCode();
        switch (str) {
            case "CD_Verification_None":
                return CDPerformanceFeatures.CDVerifier.NONE;
            case "CD_Verification_AIMDPM":
                return CDPerformanceFeatures.CDVerifier.AIMDPM;
            case "CD_Verification_ISO15415":
                return CDPerformanceFeatures.CDVerifier.ISO15415;
            default:
                return CDPerformanceFeatures.CDVerifier.NONE;
        }
    }

    /**
     * Lazily obtains the shared CDPerformanceFeatures. initialize calls it, so the apply methods
     * can use the field directly.
     */
    private CDPerformanceFeatures getPerformanceFeatures() {
        if (this.performanceFeatures == null) {
            this.performanceFeatures = CDPerformanceFeatures.shared(this.context);
        }
        return this.performanceFeatures;
    }

    /**
     * Each call runs a full native decode through decodeStatus; nothing is cached.
     */
    private int getDecodeStatus() {
        return decodeStatus();
    }

    /**
     * Maps stored DPM strings back to enum values; any unknown string gives disable.
     */
    private CDPerformanceFeatures.CDDPM dpmFromString(String str) {
        str.hashCode();
        switch (str) {
            case "CD_DPM_Disabled":
                return CDPerformanceFeatures.CDDPM.disable;
            case "CD_DPM_DarkOnLight":
                return CDPerformanceFeatures.CDDPM.dotPeenDarkOnLight;
            case "CD_DPM_LaserChemEtch":
                return CDPerformanceFeatures.CDDPM.laserChemEtch;
            case "CD_DPM_LightOnDark":
                return CDPerformanceFeatures.CDDPM.dotPeenLightOnDark;
            case "CD_DPM_DotpeenAndEtch":
                return CDPerformanceFeatures.CDDPM.dotpeenAndEtch;
            default:
                return CDPerformanceFeatures.CDDPM.disable;
        }
    }

    /**
     * Wraps the decoded mask in a new HashSet that becomes the licensedPerformanceFeatures field.
     */
    private HashSet<CDPerformanceFeatures.CDPerformanceType> copyPerformanceTypes(int i) {
        return new HashSet<>(performanceTypesFromBits(i));
    }

    /**
     * Fills nativeLib, performanceFeatures and licenseManager through their lazy getters. Later
     * code uses those fields without null checks, so this must run in the constructor.
     */
    private void initialize() {
        getNativeLib();
        getPerformanceFeatures();
        getLicenseManager();
    }

    /**
     * Any enable value other than 1 clears formatting to an empty string. With 1, the stored
     * formatting string (empty when absent) is applied.
     */
    private void applyDataFormatting() {
        int settingsInt = getSettingsInt(this.context, "CDSDK_PERF_DataFormatting_Enable", 0);
        String str = "";
        if (settingsInt == 1) {
            CDPerformanceFeatures cDPerformanceFeatures = this.performanceFeatures;
            Context context = this.context;
            str = getSettingsString(context, "CDSDK_PERF_DataFormatting_String", str);
            cDPerformanceFeatures.setDataFormatting(str);
            return;
        }
        this.performanceFeatures.setDataFormatting("");
    }

    /**
     * Chooses the parsing mode from the stored option code and passes the matching stored string;
     * for code 5 it sets gs1Parsing with the value of CDSDK_PERF_GS1Parsing_String. jsonParsing
     * reads the same key as dlParsing. The default branch does nothing, and dataParsingFromCode
     * only returns the listed constants.
     */
    private void applyDataParsing() {
        int settingsInt = getSettingsInt(this.context, "cdsdk_format_output_option_validation", 0);
        String str = "";
        switch (dataParsingFromCode(settingsInt)) {
            case dlParsing:
                CDPerformanceFeatures cDPerformanceFeatures = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing = CDPerformanceFeatures.CDDataParsing.dlParsing;
                Context context = this.context;
                cDPerformanceFeatures.setDataParsing(cDDataParsing, getSettingsString(context, "CDSDK_PERF_DataParsing_DLParsing_String", str));
                return;
            case strMatchReplace:
                CDPerformanceFeatures cDPerformanceFeatures2 = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing2 = CDPerformanceFeatures.CDDataParsing.strMatchReplace;
                Context context2 = this.context;
                cDPerformanceFeatures2.setDataParsing(cDDataParsing2, getSettingsString(context2, "CDSDK_PERF_StrMatchReplace_String", str));
                return;
            case jsonParsing:
                CDPerformanceFeatures cDPerformanceFeatures3 = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing3 = CDPerformanceFeatures.CDDataParsing.jsonParsing;
                Context context3 = this.context;
                cDPerformanceFeatures3.setDataParsing(cDDataParsing3, getSettingsString(context3, "CDSDK_PERF_DataParsing_DLParsing_String", str));
                return;
            case gs1Parsing:
                CDPerformanceFeatures cDPerformanceFeatures4 = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing4 = CDPerformanceFeatures.CDDataParsing.gs1Parsing;
                Context context4 = this.context;
                cDPerformanceFeatures4.setDataParsing(cDDataParsing4, getSettingsString(context4, "CDSDK_PERF_GS1Parsing_String", str));
                return;
            case udiParsing:
                CDPerformanceFeatures cDPerformanceFeatures5 = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing5 = CDPerformanceFeatures.CDDataParsing.udiParsing;
                Context context5 = this.context;
                cDPerformanceFeatures5.setDataParsing(cDDataParsing5, getSettingsString(context5, "CDSDK_PERF_UDIParsing_String", str));
                return;
            case isoParsing:
                CDPerformanceFeatures cDPerformanceFeatures6 = this.performanceFeatures;
                CDPerformanceFeatures.CDDataParsing cDDataParsing6 = CDPerformanceFeatures.CDDataParsing.isoParsing;
                Context context6 = this.context;
                cDPerformanceFeatures6.setDataParsing(cDDataParsing6, getSettingsString(context6, "CDSDK_PERF_ISOParsing_String", str));
                return;
            case disable:
                this.performanceFeatures.setDataParsing(CDPerformanceFeatures.CDDataParsing.disable, str);
                return;
            default:
                return;
        }
    }

    /**
     * Lazy singleton: the first call builds the instance and fixes its Context, and later calls
     * return it regardless of the context passed.
     */
    public static CDLicense shared(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CDLicense(context);
        }
        return sharedInstance;
    }

    /**
     * Rejects a null callback with RuntimeException before anything else. An empty or null key
     * reports invalid at once without touching the native library. Otherwise processActivation
     * runs on this thread, so the callback fires before this method returns.
     */
    public void activateLicense(String str, CDLicenseResultCallback cDLicenseResultCallback) {
        if (cDLicenseResultCallback != null) {
            this.resultCallback = cDLicenseResultCallback;
            if (TextUtils.isEmpty(str)) {
                // The callback and lastResult get separate objects built with the two-argument
                // constructor, carrying no expiration date.
                CDLicenseResult.CDLicenseStatus cDLicenseStatus = CDLicenseResult.CDLicenseStatus.invalid;
                this.resultCallback.onActivationResult(new CDLicenseResult(cDLicenseStatus, statusMessage(cDLicenseStatus)));
                lastResult = new CDLicenseResult(cDLicenseStatus, statusMessage(cDLicenseStatus));
                return;
            }
            processActivation(str);
            return;
        }
        throw new RuntimeException("CDLicenseResultCallback can not be NULL");
    }

    /**
     * Builds a map describing the active license: type, the first ten key characters, customer id
     * and expiry in epoch milliseconds. It needs a prior activation with a key of at least ten
     * characters and a non-null expiration date; otherwise substring or getTime throws.
     */
    HashMap<String, Object> buildLicenseInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "EDK");
        hashMap.put("key_id", licenseKey.substring(0, 10));
        hashMap.put("cust_id", this.customerId);
        hashMap.put("exp", Long.valueOf(getLicenseExpirationDate().getTime()));
        return hashMap;
    }

    public void generateDeviceID() {
    }

    /**
     * Turns the packed native value into a Calendar date at 23:59:59 of that day in the default
     * time zone. It returns null when the year part is 0, which is any raw value below 512. For
     * raw 1055, i = 1055 / 512 = 2 and day = 1055 % 512 + 1 = 32, so the year field is 2 + 1900
     * and the day-of-year is 32.
     */
    public Date getLicenseExpirationDate() {
        // the native value packs (year - 1900) * 512 + (day of year - 1)
        int crdValue = getCrdValue(33, 0);
        int i = crdValue / 512;
        int i2 = (crdValue % 512) + 1;
        if (i == 0) {
            return null;
        }
        Calendar instance = Calendar.getInstance();
        // Calendar fields 1, 6, 11, 12 and 13 are YEAR, DAY_OF_YEAR, HOUR_OF_DAY, MINUTE and
        // SECOND.
        instance.set(1, i + 1900);
        instance.set(6, i2);
        instance.set(11, 23);
        instance.set(12, 59);
        instance.set(13, 59);
        Date date = new Date();
        date.setTime(instance.getTimeInMillis());
        return date;
    }

    /**
     * Returns the live field, not a copy. A later loadLicenseState clears this set and then
     * replaces the field, so a reference kept from before ends up empty.
     */
    public HashSet<CDPerformanceFeatures.CDPerformanceType> getLicensedPerformanceFeatures() {
        return this.licensedPerformanceFeatures;
    }

    /**
     * Same live-set behaviour as getLicensedPerformanceFeatures: a reload empties the old set and
     * swaps in a new one.
     */
    public HashSet<CDSymbology.CDSymbologyType> getLicensedSymbologies() {
        return this.licensedSymbologies;
    }

    public boolean isLicenseActivated() {
        return this.licenseActivated;
    }

    /**
     * True when licenseState is 2, or when the license is active and a fresh native decode returns
     * 908. An inactive license whose licenseState is not 2 is never reported as expired.
     */
    public boolean isLicenseExpired() {
        if (this.licenseState == 2) {
            return true;
        }

        return isLicenseActivated() && getDecodeStatus()==908;
    }

    /**
     * Lazily fetches the shared NativeLib object; initialize calls it so other methods can use the
     * field directly.
     */
    private NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = NativeLib.getSharedObject();
        }
        return nativeLib;
    }

    /**
     * Reads three native masks with ids 41, 42 and 34, clears the old sets and rebuilds them.
     * Whether PrefUtil reports a saved preference file decides how symbology settings are applied.
     * It also decides whether verification, DPM, formatting and parsing are restored; without that
     * file those four are left as they are.
     */
    private void loadLicenseState() {
        int CRD_GET = this.nativeLib.CRD_GET(41, 0);
        int CRD_GET2 = this.nativeLib.CRD_GET(42, 0);
        int CRD_GET3 = this.nativeLib.CRD_GET(34, 0);
        this.licensedSymbologies.clear();
        this.licensedPerformanceFeatures.clear();

        boolean isPreferenceFileSaved = PrefUtil.isPreferenceFileSaved(this.context);

        // The first mask goes to matrixSymbologiesFromBits and the second to
        // linearSymbologiesFromBits. The saved-file flag makes them restore each symbology's saved
        // settings (true) or write defaults (false).
        this.licensedSymbologies = loadSymbologies(CRD_GET, CRD_GET2, isPreferenceFileSaved);
        this.licensedPerformanceFeatures = copyPerformanceTypes(CRD_GET3);

        if (isPreferenceFileSaved) {
            // Reads the verification choice from PrefUtil's stored settings and copies it into
            // CDSDK_Settings after passing it through the enum; an unrecognized value is written
            // as CD_Verification_None. This step only writes the setting and does not call
            // performanceFeatures.
            putSettingsString(this.context, "CDSDK_PERF_VERIFICATION", verifierToString(verifierFromString(PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_VERIFICATION", verifierToString(CDPerformanceFeatures.CDVerifier.NONE)))));
            // DPM, by contrast, is read from CDSDK_Settings and pushed to performanceFeatures,
            // with CD_DPM_Disabled as the default.
            this.performanceFeatures.setDPM(dpmFromString(getSettingsString(this.context, "CDSDK_PERF_DPM", dpmToString(CDPerformanceFeatures.CDDPM.disable))));
            applyDataFormatting();
            applyDataParsing();
        }
    }

    /**
     * Hands raw license content to the native update call, which reports its code through
     * result[0]; if the slot is left untouched, -1 maps to invalid. licenseActivated, lastResult
     * and the licensed sets are not changed here. The result reaches resultCallback later on the
     * main thread, so activateLicense must have set the callback earlier.
     */
    public void loadLicenseFile(String licenseContent){
        int[] result={-1};
        nativeLib.update(licenseContent,result);
        Log.d(LOG_TAG,"load license file result================"+result[0]);
        // commit() writes the LICENSED flag synchronously, unlike the apply() used in
        // putSettingsString.
        this.prefsEditor.putBoolean("LICENSED", false);
        this.prefsEditor.commit();

        final int resultCode=result[0];
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Status and expiration date are computed inside the runnable, so the date is read
                // from the native library when the runnable runs on the main thread.
                CDLicenseResult.CDLicenseStatus statusFromResponseCode = statusFromResponseCode(resultCode);
                Date expirationDate = getLicenseExpirationDate();
                String dateString = null;
                if (expirationDate != null) {
                    dateString = expirationDate.toString();
                }
                resultCallback.onActivationResult((new CDLicenseResult(statusFromResponseCode, statusMessage(statusFromResponseCode), dateString, expirationDate)));
            }
        });
    }

    /**
     * Takes effect only at the next activation, because loadLicenseKey reads it when sending the
     * key; a null or empty value is replaced by a placeholder there.
     */
    public void setCustomerID(String str) {
        this.customerId = str;
    }

}
