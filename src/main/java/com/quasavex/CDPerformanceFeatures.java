/*
 * Keeps scanning performance settings (DPM mode, low contrast, data formatting, data parsing and
 * verification) in preferences through PrefUtil. Most of these settings are also sent to the
 * native decoder through NativeLib.CRD_Set. Each setter writes the preference first and then calls
 * the decoder, while each getter only reads preferences and turns stored strings or ints back into
 * enums with the private mapping helpers. Text settings are copied into direct ByteBuffers held in
 * fields before being passed to the decoder. The constructor fetches the native library once, and
 * setters use that field directly, so they rely on construction having finished.
 */
package com.quasavex;

import android.content.Context;
import android.text.TextUtils;

import com.quasavex.utils.PrefUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Performance feature settings.
 * <p>
 * All settings are stored in the preferences and applied to the native decoder.
 */
public class CDPerformanceFeatures {
    /**
     * Static storage
     */
    private static CDPerformanceFeatures sharedInstance;
    /**
     * Set once by the constructor. Through shared(), only the context from the first call is ever
     * kept.
     */
    private Context context;

    /**
     * Instance storage
     */
    private NativeLib nativeLib;
    /**
     * Each buffer field holds the latest direct buffer built for its setting after the setter
     * returns. A new call to the setter replaces it with a freshly allocated buffer.
     */
    private ByteBuffer dataFormattingBuffer;
    private ByteBuffer dlParsingBuffer;
    private ByteBuffer jsonParsingBuffer;
    private ByteBuffer strMatchReplaceBuffer;
    private ByteBuffer gs1ParsingBuffer;
    private ByteBuffer isoParsingBuffer;
    private ByteBuffer udiParsingBuffer;
    /**
     * Set by setVerification to 0 for NONE, 1 for ISO15415 and 2 for AIMDPM. It is not persisted,
     * so a new instance starts at 0 while the preference still holds the enum name.
     */
    int verification = 0;


    /**
     * Public enumerations
     */
    public enum CDDPM {disable, dotPeenDarkOnLight, dotPeenLightOnDark, laserChemEtch, dotpeenAndEtch}

    /**
     * Ordinals differ from the stored codes from strMatchReplace onward (ordinal 3, code 4), so
     * code must go through parsingFromCode and never persist ordinal().
     */
    public enum CDDataParsing {disable, dlParsing, jsonParsing, strMatchReplace, gs1Parsing, udiParsing, isoParsing}

    public enum Torch {auto, off, on}

    public enum CDVerifier {NONE, ISO15415, AIMDPM}

    /**
     * getStringFromPerformanceType labels six of these; undefined and verifier both fall to
     * Undefined.
     */
    public enum CDPerformanceType {undefined, lowContrast, multicode, dpm, dlParsing, gs1Parsing, udiParsing, verifier}

    //
    // Constructor
    //
    public CDPerformanceFeatures(Context context) {
        this.context = context;
        // Runs getNativeLib so that nativeLib is non-null before any setter uses the field
        // directly.
        initialize();
    }

    //
    // Private methods
    //
    private CDDataParsing parsingFromCode(int code) {
        CDDataParsing parsing;
        // Reverses the codes written by setDataParsing. Code 3, negative values and any other
        // unknown code fall back to disable, and a null enum is never returned.
        switch (code) {
            case 0:
                parsing = CDDataParsing.disable;
                break;

            case 1:
                parsing = CDDataParsing.dlParsing;
                break;

            case 2:
                parsing = CDDataParsing.jsonParsing;
                break;

            case 4:
                parsing = CDDataParsing.strMatchReplace;
                break;

            case 5:
                parsing = CDDataParsing.gs1Parsing;
                break;

            case 6:
                parsing = CDDataParsing.udiParsing;
                break;

            case 7:
                parsing = CDDataParsing.isoParsing;
                break;

            default:
                parsing = CDDataParsing.disable;
                break;
        }

        return parsing;
    }

    private CDVerifier verifierFromString(String string) {
        CDVerifier verifier;

        // A String switch throws NullPointerException on null. Unknown names fall back to NONE.
        switch (string) {
            case "NONE":
                verifier = CDVerifier.NONE;
                break;

            case "ISO15415":
                verifier = CDVerifier.ISO15415;
                break;

            case "AIMDPM":
                verifier = CDVerifier.AIMDPM;
                break;

            default:
                verifier = CDVerifier.NONE;
                break;
        }

        return verifier;
    }

    private String dpmToString(CDDPM dpm) {
        String string;

        // These labels are what gets stored in preferences. dpmFromString must accept exactly the
        // same text, or a stored value reads back as disable.
        switch (dpm) {
            case dotPeenDarkOnLight:
                string = "DotPeen Dark On Light";
                break;

            case dotPeenLightOnDark:
                string = "DotPeen Light On Dark";
                break;

            case laserChemEtch:
                string = "Laser Chem Etch";
                break;

            case dotpeenAndEtch:
                string = "DotPeen And Etch";
                break;

            case disable:
            default:
                string = "Disable";
                break;
        }

        return string;
    }

    private String verifierToString(CDVerifier verifier) {
        String string;

        // The output is the exact enum name, so verifierFromString can map it back one to one.
        switch (verifier) {
            case ISO15415:
                string = "ISO15415";
                break;

            case AIMDPM:
                string = "AIMDPM";
                break;

            case NONE:
            default:
                string = "NONE";
                break;
        }

        return string;
    }

    private CDDPM dpmFromString(String string) {
        CDDPM dpm;

        // Exact, case-sensitive match. A stored text that differs in case, such as dotpeen dark on
        // light, reads back as disable.
        switch (string) {
            case "DotPeen Dark On Light":
                dpm = CDDPM.dotPeenDarkOnLight;
                break;

            case "DotPeen Light On Dark":
                dpm = CDDPM.dotPeenLightOnDark;
                break;

            case "Laser Chem Etch":
                dpm = CDDPM.laserChemEtch;
                break;

            case "DotPeen And Etch":
                dpm = CDDPM.dotpeenAndEtch;
                break;

            case "Disable":
            default:
                dpm = CDDPM.disable;
                break;
        }

        return dpm;
    }

    // Clears all DPM mode flags in the decoder
    private void resetDpm() {
        // Zeroes the four decoder keys that setDPM turns on one at a time, so after setDPM at most
        // one of them is 1.
        nativeLib.CRD_Set(1, 359, 0);
        nativeLib.CRD_Set(1, 360, 0);
        nativeLib.CRD_Set(1, 361, 0);
        nativeLib.CRD_Set(1, 362, 0);
    }

    //
    // Initialize
    //
    private void initialize() {
        getNativeLib();
    }

    //
    // Getters
    //
    private NativeLib getNativeLib() {
        // Fetched once and cached; later calls return the same reference.
        if (nativeLib == null) {
            nativeLib = NativeLib.getSharedObject();
        }

        return nativeLib;
    }

    /**
     * /[shared] shared
     *
     * @return the shared object
     */
    public static CDPerformanceFeatures shared(Context context) {
        // Created on the first call; the context argument of later calls is ignored.
        if (sharedInstance == null) {
            sharedInstance = new CDPerformanceFeatures(context);
        }

        return sharedInstance;
    }

    /**
     * /getConfigStringForDataFormatting - Get's string configured for data formatting
     *
     * @return string configured for data formatting
     */
    public String getConfigStringForDataFormatting() {
        // Empty when formatting was never set or was last disabled, because setDataFormatting then
        // stores an empty string.
        return PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_DataFormatting_String", "");
    }

    /**
     * /getConfigStringForDataParsing - returns the stored string passed in for the CDDataParsing type
     *
     * @param dataParsing The type of parsing requested...DLParsing, JSONParsing, StrMatchReplace, GS1Parsing, UDIParsing or
     *                    ISOParsing
     * @return string, empty when parsing is disabled
     */
    public String getConfigStringForDataParsing(CDDataParsing dataParsing) {
        String string;
        // DL and JSON parsing share one preference key, so either value returns whichever of the
        // two was set last. A null argument throws from the switch.
        switch (dataParsing) {
            case dlParsing:
            case jsonParsing:
                string = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                break;

            case strMatchReplace:
                string = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_StrMatchReplace_String", "");
                break;

            case gs1Parsing:
                string = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_GS1Parsing_String", "");
                break;

            case udiParsing:
                string = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_UDIParsing_String", "");
                break;

            case isoParsing:
                string = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_ISOParsing_String", "");
                break;

            // disable lands here and returns an empty string without reading preferences.
            default:
                string = "";
                break;
        }

        return string;
    }

    /**
     * /getDPM - gets the value of the Direct Part Marking configuration
     *
     * @return Returns the CDDPM configured
     */
    public CDDPM getDPM() {
        // The default is the disable label, so a missing preference reads back as CDDPM.disable.
        String dpm = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_DPM", this.dpmToString(CDDPM.disable));

        return this.dpmFromString(dpm);
    }

    /**
     * /getDataFormatting - getter for if data formatting is configured or not
     *
     * @return true/false depending on if DF is configured
     */
    public boolean getDataFormatting() {
        // setDataFormatting stores 1 or 0, and any other stored value also reads as false.
        return PrefUtil.getStoredSettingsFromPreferencesInt(this.context, "CDSDK_PERF_DataFormatting_Enable", 0) == 1;
    }

    /**
     * /getDataParsing - current data parsing configured
     *
     * @return current data parsing configured
     */
    public CDDataParsing getDataParsing() {
        // Reads the code that setDataParsing wrote. For example, 5 maps to gs1Parsing, and a
        // missing key gives 0, which is disable.
        int val = PrefUtil.getStoredSettingsFromPreferencesInt(this.context, "cdsdk_format_output_option_validation", 0);
        return parsingFromCode(val);
    }

    /**
     * /getLowContrast - getter for low contrast
     *
     * @return true/false for if Low Contrast is configured
     */
    public boolean getLowContrast() {
        // True only when the last setLowContrast call passed true, since that call stores 1.
        return PrefUtil.getStoredSettingsFromPreferencesInt(this.context, "cdsdk_perf_low_contrast", 0) == 1;
    }

    /**
     * /getStringFromPerformanceType - Helper converter
     *
     * @param type CDPerformanceType to be converted to string
     * @return display string for the type
     */
    public String getStringFromPerformanceType(CDPerformanceType type) {
        String value;
        switch (type) {
            case lowContrast:
                value = "Low Contrast";
                break;

            case multicode:
                value = "Multicode";
                break;

            case dpm:
                value = "DPM";
                break;

            case dlParsing:
                value = "Parse DL";
                break;

            case gs1Parsing:
                value = "Parse GS1";
                break;

            case udiParsing:
                value = "Parse UDI";
                break;

            default:
                value = "Undefined";
                break;
        }

        return value;
    }

    /**
     * /getVerification - current verification configured
     *
     * @return current verification configured
     */
    public CDVerifier getVerification() {
        // Reads the stored enum name rather than the verification field, so it still works in a
        // fresh instance.
        String verification = PrefUtil.getStoredSettingsFromPreferencesString(this.context, "CDSDK_PERF_VERIFICATION", this.verifierToString(CDVerifier.NONE));

        return this.verifierFromString(verification);
    }

    //
    // Setters
    //
    /**
     * /setDPM - Setter for Direct Part Marking (DPM)
     *
     * @param dpm The dpm whether if it is laser chemical etch, dot peen dark on light, dot peen light on dark or dot peen and etch
     */
    public void setDPM(CDDPM dpm) {
        // The preference is written before any decoder call, so it already holds the new mode if a
        // later native call throws.
        PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DPM", this.dpmToString(dpm));

        // Clears all four keys first so a switch of mode never leaves two set. For example,
        // laserChemEtch after dotPeenDarkOnLight ends with only the third key at 1.
        this.resetDpm();

        switch (dpm) {
            case dotPeenDarkOnLight:
                nativeLib.CRD_Set(1, 359, 1);
                break;

            case dotPeenLightOnDark:
                nativeLib.CRD_Set(1, 360, 1);
                break;

            case laserChemEtch:
                nativeLib.CRD_Set(1, 361, 1);
                break;

            case dotpeenAndEtch:
                nativeLib.CRD_Set(1, 362, 1);
                break;

            case disable:
            default:
                this.resetDpm();
                break;
        }
    }

    /**
     * /setDataFormatting - Setter for data formatting
     *
     * @param dataFormatting String used for data formatting
     */
    public void setDataFormatting(String dataFormatting) {
        // Null, blank or one-character input (after trimming) turns formatting off. For example, "
        // a " trims to length 1 and disables it, while "ab" enables it. The stored string keeps
        // the untrimmed original.
        if (dataFormatting == null || dataFormatting.trim().equals("") || dataFormatting.trim().length() <= 1) {
            PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataFormatting_Enable", 0);
            PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataFormatting_String", "");

            // When disabling, only the enable key is set to 0 and no text buffer is sent.
            nativeLib.CRD_Set(1, 810, 0);
        } else {
            PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataFormatting_Enable", 1);
            PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataFormatting_String", dataFormatting);

            // The enable key is set before the text buffer is handed over.
            nativeLib.CRD_Set(1, 810, 1);
            ByteBuffer buff = CDUtilities.toByteBuffer(dataFormatting.toCharArray());

            // The direct buffer has the same capacity as the converted buffer, so put() below
            // cannot overflow it.
            this.dataFormattingBuffer = ByteBuffer.allocateDirect(buff.capacity());
            this.dataFormattingBuffer.put(buff);
            ((Buffer) this.dataFormattingBuffer).flip();

            // flip() set position 0 and the limit to the bytes copied, so the decoder gets exactly
            // the formatting text. The clear() that follows resets position and limit, not the
            // contents.
            nativeLib.CRD_Set(1, 804, dataFormattingBuffer);
            ((Buffer) dataFormattingBuffer).clear();
        }
    }

    /**
     * /setDataParsing - Setter for parsing
     *
     * @param dataParsing The type of parsing
     * @param data        The data that will be used for formatting the parsed data
     */
    public void setDataParsing(CDDataParsing dataParsing, String data) {
        // Null or empty data become an empty string, so storing and converting never see null.
        String storeData = data;

        if (TextUtils.isEmpty(data)) {
            storeData = "";
        }

        // Converted once before the switch and used by whichever case runs.
        ByteBuffer passedInBuff = CDUtilities.toByteBuffer(storeData.toCharArray());

        // Each case stores the code that parsingFromCode maps back, stores the text under its
        // type's key, sends the same code to decoder key 811 and then sends the text buffer to a
        // key specific to that type.
        switch (dataParsing) {
            case dlParsing:
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 1);
                // Same key as JSON parsing below, so setting one type overwrites the other's
                // stored text.
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", storeData);

                //specific to parsing type
                this.dlParsingBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.dlParsingBuffer.put(passedInBuff);
                ((Buffer) this.dlParsingBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 1);
                //specific to parsing type
                nativeLib.CRD_Set(1, 803, this.dlParsingBuffer);
                ((Buffer) dlParsingBuffer).clear();
                break;

            case jsonParsing:
                // Code 2 goes both to the preference and to key 811, keeping getDataParsing in
                // step with the decoder.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 2);
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", storeData);

                this.jsonParsingBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.jsonParsingBuffer.put(passedInBuff);
                ((Buffer) this.jsonParsingBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 2);
                //specific
                nativeLib.CRD_Set(1, 803, this.jsonParsingBuffer);
                ((Buffer) jsonParsingBuffer).clear();
                break;

            case strMatchReplace:
                // Code 4 and the text key 805 are used only by this case. Code 3 is never written
                // in this class.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 4);
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_StrMatchReplace_String", storeData);

                this.strMatchReplaceBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.strMatchReplaceBuffer.put(passedInBuff);
                ((Buffer) this.strMatchReplaceBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 4);
                //specific
                nativeLib.CRD_Set(1, 805, this.strMatchReplaceBuffer);
                ((Buffer) strMatchReplaceBuffer).clear();
                break;

            case gs1Parsing:
                // Code 5 maps back to gs1Parsing in parsingFromCode, and the text goes to key 806.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 5);
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_GS1Parsing_String", storeData);

                this.gs1ParsingBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.gs1ParsingBuffer.put(passedInBuff);
                ((Buffer) this.gs1ParsingBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 5);
                //specific
                nativeLib.CRD_Set(1, 806, this.gs1ParsingBuffer);
                ((Buffer) gs1ParsingBuffer).clear();
                break;

            case udiParsing:
                // Code 6 maps back to udiParsing in parsingFromCode, and the text goes to key 807.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 6);
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_UDIParsing_String", storeData);

                this.udiParsingBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.udiParsingBuffer.put(passedInBuff);
                ((Buffer) this.udiParsingBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 6);
                //specific
                nativeLib.CRD_Set(1, 807, this.udiParsingBuffer);
                ((Buffer) udiParsingBuffer).clear();
                break;

            case isoParsing:
                // Code 7 maps back to isoParsing in parsingFromCode, and the text goes to key 808.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 7);
                PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_ISOParsing_String", storeData);

                this.isoParsingBuffer = ByteBuffer.allocateDirect(passedInBuff.capacity());
                this.isoParsingBuffer.put(passedInBuff);
                ((Buffer) this.isoParsingBuffer).flip();
                //general for parsing type
                nativeLib.CRD_Set(1, 811, 7);
                //specific
                nativeLib.CRD_Set(1, 808, this.isoParsingBuffer);
                ((Buffer) isoParsingBuffer).clear();
                break;

            case disable:
            default:
                // Only the code is reset. Parsing strings stored earlier stay in preferences and
                // are still returned by getConfigStringForDataParsing.
                PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_format_output_option_validation", 0);

                nativeLib.CRD_Set(1, 811, 0);
                break;
        }
    }

    /**
     * /setLowContrast - enable/disable low contrast
     *
     * @param enable enable Low contrast or not
     */
    public void setLowContrast(boolean enable) {
        // The same 1 or 0 goes to the preference and to the decoder key, so getLowContrast matches
        // what was sent.
        PrefUtil.storeSettingsToPreferences(this.context, "cdsdk_perf_low_contrast", enable ? 1 : 0);

        nativeLib.CRD_Set(1, 355, enable ? 1 : 0);
    }

    /**
     * /setVerification - sets the verification enum type
     *
     * @param verificationType Verification type: NONE, ISO15415 or AIMDPM
     */
    public void setVerification(CDVerifier verificationType) {
        // Only the preference and the verification field change here; no decoder key is set. A
        // null argument throws from verifierToString's switch before anything is stored.
        PrefUtil.storeSettingsToPreferences(this.context, "CDSDK_PERF_VERIFICATION", this.verifierToString(verificationType));

        switch (verificationType) {
            case ISO15415:
                verification = 1;
                break;

            case AIMDPM:
                verification = 2;
                break;

            case NONE:
            default:
                verification = 0;
                break;
        }
    }
}  // CDPerformanceFeatures
