/*
 * Turns a symbology constant into a readable display label for logs or UI. The nested enum lists
 * the symbology kinds, and stringFromSymbologyType switches on the constant it is given to pick a
 * fixed label. A constant with no matching case keeps the "ERROR" default and leaves an error log
 * entry. No state is shared and the call has no ordering needs, so it can be made at any time from
 * any thread.
 */
package com.quasavex;

import android.util.Log;

/**
 * Declared final so the class cannot be subclassed; the shown members are all static, so callers
 * use it without creating an instance.
 */
public final class CDSymbology {
    /**
     * The declaration order sets each constant's ordinal(). Inserting or reordering constants
     * changes those numbers for any code that stores or passes ordinals instead of names.
     */
    public static enum CDSymbologyType {
        /**
         * This is a real constant with its own label, "Undefined". It is not the same as the
         * "ERROR" fallback, which appears only when a constant has no case in the switch below.
         */
        undefined,
        goCode,
        dataMatrix,
        qrCode,
        aztecCode,
        maxiCode,
        pdf417,
        microPDF417,
        code39,
        interleaved2of5,
        codabar,
        code128,
        code93,
        upca,
        upce,
        ean13,
        ean8,
        gs1DatabarOmniTruncated,
        /**
         * Each base symbology in this group has three suffixed variants, CCA, CCB and CCC. Their
         * labels repeat the base label with the suffix added, for example "GS1 DataBar
         * Omni/Truncated CCB".
         */
        databarOmniTruncatedCCA,
        databarOmniTruncatedCCB,
        databarOmniTruncatedCCC,
        gs1DatabarStacked,
        gs1DatabarLimited,
        gs1DatabarExpanded,
        gs1DatabarExpandedStacked,
        hanxin,
        qrCodeMicro,
        qrCodeModel1,
        qrConfigurationCode,
        code11,
        code32,
        plessey,
        msiPlessey,
        telepen,
        trioptic,
        pharmacode,
        matrix2of5,
        straight2of5,
        code49,
        codablockF,
        uspsPostnet,
        uspsPlanet,
        uspsIntelligentMail,
        australiaPost,
        dutchPost,
        japanPost,
        royalMail,
        upuTag,
        koreaPost,
        hongkong2of5,
        nec2of5,
        iata2of5,
        canadaPost,
        databarStackedCCA,
        databarStackedCCB,
        databarStackedCCC,
        databarLimitedCCA,
        databarLimitedCCB,
        databarLimitedCCC,
        databarExpandedCCA,
        databarExpandedCCB,
        databarExpandedCCC,
        databarExpandedStackedCCA,
        databarExpandedStackedCCB,
        databarExpandedStackedCCC,
        bc412,
        gridMatrix,
        code128_CCA,
        code128_CCB,
        code128_CCC,
        upca_CCA,
        upca_CCB,
        upca_CCC,
        upce_CCA,
        upce_CCB,
        upce_CCC,
        ean8_CCA,
        ean8_CCB,
        ean8_CCC,
        ean13_CCA,
        ean13_CCB,
        ean13_CCC,
        /**
         * The db14 variants get labels spelled "GS1 DataBar Omnidirectional …". These differ from
         * the databarOmniTruncated variants above, which read "GS1 DataBar Omni/Truncated …", so
         * the two families stay separate strings in the output.
         */
        db14_CCA,
        db14_CCB,
        db14_CCC,
        /**
         * When a constant is added after this one, a matching case must also be added below.
         * Otherwise the method logs an error and returns "ERROR" for it.
         */
        dotcode
    }

    /**
     * This method takes an enumerated symbology type and returns a string of the symbology type
     * that the enumerated type represents.
     *
     * @param symType CDSymbologyType
     * @return String
     */
    public static String stringFromSymbologyType(CDSymbologyType symType) {
        // This is the value returned when no case assigns a label. Only the default branch leaves
        // it unchanged.
        String symbology = "ERROR";

        // Switching on an enum reads its ordinal, so a null symType throws NullPointerException
        // here before the default branch can run. Callers must pass a non-null constant.
        switch (symType) {
            // Java picks the matching case whatever its position, so putting default first changes
            // nothing for listed constants. It runs only for a constant that has no case of its
            // own, and then breaks with "ERROR" still set.
            default:
                // Logged at error level under this tag, which is not the class name. Filter logcat
                // by this exact tag when tracing unmatched types.
                Log.e("CDSymbologyProperties", "Unknown symbology type " + symType);
                break;
            // Each case assigns its label and breaks, so exactly one assignment runs per call. For
            // example, qrCode jumps to its case, sets "QR Code", breaks, and that string is
            // returned.
            case undefined:
                symbology = "Undefined";
                break;

            case goCode:
                symbology = "Go Code";
                break;

            case dataMatrix:
                symbology = "Data Matrix";
                break;

            case qrCode:
                symbology = "QR Code";
                break;

            case aztecCode:
                // Labels are written out by hand and not built from the constant names. aztecCode
                // gives "Aztec" with no "Code" suffix, so callers must not try to rebuild a
                // constant name from its label.
                symbology = "Aztec";
                break;

            case maxiCode:
                symbology = "MaxiCode";
                break;

            case pdf417:
                symbology = "PDF417";
                break;

            case microPDF417:
                symbology = "Micro PDF417";
                break;

            case code39:
                symbology = "Code 39";
                break;

            case interleaved2of5:
                symbology = "Interleaved 2 of 5";
                break;

            case codabar:
                symbology = "Codabar";
                break;

            case code128:
                symbology = "Code 128";
                break;

            case code93:
                symbology = "Code 93";
                break;

            case upca:
                symbology = "UPC-A";
                break;

            case upce:
                symbology = "UPC-E";
                break;

            case ean13:
                symbology = "EAN-13";
                break;

            case ean8:
                symbology = "EAN-8";
                break;

            case gs1DatabarOmniTruncated:
                // The slash is part of the label. Code that splits or parses these strings has to
                // allow for it.
                symbology = "GS1 DataBar Omni/Truncated";
                break;

            case databarOmniTruncatedCCA:
                symbology = "GS1 DataBar Omni/Truncated CCA";
                break;

            case databarOmniTruncatedCCB:
                symbology = "GS1 DataBar Omni/Truncated CCB";
                break;

            case databarOmniTruncatedCCC:
                symbology = "GS1 DataBar Omni/Truncated CCC";
                break;

            case gs1DatabarStacked:
                symbology = "GS1 DataBar Stacked";
                break;

            case gs1DatabarLimited:
                symbology = "GS1 DataBar Limited";
                break;

            case gs1DatabarExpanded:
                symbology = "GS1 DataBar Expanded";
                break;

            case gs1DatabarExpandedStacked:
                symbology = "GS1 DataBar Expanded Stacked";
                break;

            case hanxin:
                symbology = "Han Xin";
                break;

            case qrCodeMicro:
                symbology = "Micro QR Code";
                break;

            case qrCodeModel1:
                symbology = "Model 1 QR Code";
                break;

            case qrConfigurationCode:
                symbology = "QR Configuration Code";
                break;

            case code11:
                symbology = "Code 11";
                break;

            case code32:
                symbology = "Code 32";
                break;

            case plessey:
                symbology = "Plessey";
                break;

            case msiPlessey:
                symbology = "MSI Plessey";
                break;

            case telepen:
                symbology = "Telepen";
                break;

            case trioptic:
                symbology = "Trioptic";
                break;

            case pharmacode:
                symbology = "Pharmacode";
                break;

            case matrix2of5:
                symbology = "Matrix 2 of 5";
                break;

            case straight2of5:
                symbology = "Straight 2 of 5";
                break;

            case code49:
                symbology = "Code 49";
                break;

            case codablockF:
                symbology = "Codablock F";
                break;

            case uspsPostnet:
                symbology = "USPS Postnet";
                break;

            case uspsPlanet:
                symbology = "USPS Planet";
                break;

            case uspsIntelligentMail:
                symbology = "USPS Intelligent Mail";
                break;

            case australiaPost:
                symbology = "Australia Post";
                break;

            case dutchPost:
                symbology = "Dutch Post";
                break;

            case japanPost:
                symbology = "Japan Post";
                break;

            case royalMail:
                symbology = "Royal Mail";
                break;

            case upuTag:
                // upuTag maps to the short label "UPU"; the "Tag" part of the constant name does
                // not appear in the output.
                symbology = "UPU";
                break;

            case koreaPost:
                symbology = "Korea Post";
                break;

            case hongkong2of5:
                symbology = "Hong Kong 2 of 5";
                break;

            case nec2of5:
                symbology = "NEC 2 of 5";
                break;

            case iata2of5:
                symbology = "IATA 2 of 5";
                break;

            case canadaPost:
                symbology = "Canada Post";
                break;

            case databarStackedCCA:
                symbology = "GS1 DataBar Stacked CCA";
                break;

            case databarStackedCCB:
                symbology = "GS1 DataBar Stacked CCB";
                break;

            case databarStackedCCC:
                symbology = "GS1 DataBar Stacked CCC";
                break;

            case databarLimitedCCA:
                symbology = "GS1 DataBar Limited CCA";
                break;

            case databarLimitedCCB:
                symbology = "GS1 DataBar Limited CCB";
                break;

            case databarLimitedCCC:
                symbology = "GS1 DataBar Limited CCC";
                break;

            case databarExpandedCCA:
                symbology = "GS1 DataBar Expanded CCA";
                break;

            case databarExpandedCCB:
                symbology = "GS1 DataBar Expanded CCB";
                break;

            case databarExpandedCCC:
                symbology = "GS1 DataBar Expanded CCC";
                break;

            case databarExpandedStackedCCA:
                symbology = "GS1 DataBar Expanded Stacked CCA";
                break;

            case databarExpandedStackedCCB:
                symbology = "GS1 DataBar Expanded Stacked CCB";
                break;

            case databarExpandedStackedCCC:
                symbology = "GS1 DataBar Expanded Stacked CCC";
                break;

            case bc412:
                symbology = "BC412";
                break;

            case gridMatrix:
                // "GridMatrix" has no space, unlike most multi-word labels here. Any exact string
                // comparison must match this spelling.
                symbology = "GridMatrix";
                break;

            case code128_CCA:
                symbology = "Code 128 CCA";
                break;

            case code128_CCB:
                symbology = "Code 128 CCB";
                break;

            case code128_CCC:
                symbology = "Code 128 CCC";
                break;

            case upca_CCA:
                symbology = "UPC-A CCA";
                break;

            case upca_CCB:
                symbology = "UPC-A CCB";
                break;

            case upca_CCC:
                symbology = "UPC-A CCC";
                break;

            case upce_CCA:
                symbology = "UPC-E CCA";
                break;

            case upce_CCB:
                symbology = "UPC-E CCB";
                break;

            case upce_CCC:
                symbology = "UPC-E CCC";
                break;

            case ean8_CCA:
                symbology = "EAN-8 CCA";
                break;

            case ean8_CCB:
                symbology = "EAN-8 CCB";
                break;

            case ean8_CCC:
                symbology = "EAN-8 CCC";
                break;

            case ean13_CCA:
                symbology = "EAN-13 CCA";
                break;

            case ean13_CCB:
                symbology = "EAN-13 CCB";
                break;

            case ean13_CCC:
                symbology = "EAN-13 CCC";
                break;

            case db14_CCA:
                // These three cases cover the db14 constants. Their labels use "Omnidirectional"
                // rather than the "Omni/Truncated" wording of the databarOmniTruncated cases.
                symbology = "GS1 DataBar Omnidirectional CCA";
                break;

            case db14_CCB:
                symbology = "GS1 DataBar Omnidirectional CCB";
                break;

            case db14_CCC:
                symbology = "GS1 DataBar Omnidirectional CCC";
                break;

            case dotcode:
                // This is the last case, matching the last enum constant. Every constant in the
                // shown enum has a case between here and the first case.
                symbology = "Dot Code";
                break;
        }

        // Returns either the label chosen by a case or "ERROR". Callers can check for "ERROR" to
        // spot an unmatched type, but "undefined" returns "Undefined", not "ERROR".
        return symbology;
    }
}
