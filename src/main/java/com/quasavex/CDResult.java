/*
 * Holds the outcome of one barcode decode as plain data. CDResult exposes public mutable fields
 * that the producer sets directly, so any of them may be left null or zero. The two nested classes
 * are immutable records filled through their constructors, which store the given arrays without
 * copying them. No method here checks or derives values, and the status enum is the only field
 * that classifies the result, with separate values for QR configuration codes.
 */
package com.quasavex;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One decoded barcode as CDDecoder hands it to the callback.
 */
public class CDResult {
    public CDDecodeStatus status;
    /**
     * Enum form of the symbology. CDUtilities.symbologyTypeFromCode picks it by position in
     * CDSymbologyType, so code 0 or any code past the last constant yields undefined.
     */
    public CDSymbology.CDSymbologyType rawSymbology;
    public String symbology;
    /**
     * Text form of the data. CDUtilities.bytesToString renders bytes either in a named charset or
     * as two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} becomes "0AFF".
     */
    public String barcodeData;
    public byte[] rawData;
    public ArrayList<PointF> barcodeCoordinates;
    public CDCodewords codewords;
    public CDVerification verification;
    public CDLicenseResult licenseResult;

    public enum CDDecodeStatus {
        success, noDecode, unknown, decodingDisabled, noUniqueDecode, decodedQRConfigCode, failedQRConfigCode
    }

    /**
     * The before and after arrays are kept by reference, so later changes to the caller's arrays
     * show through these final fields.
     */
    public static class CDCodewords {
        public final int count;
        public final int shortBlocks;
        public final int longBlocks;
        public final int dataBlocks;
        public final int eccBlocks;
        public final byte[] before;
        public final byte[] after;

        public CDCodewords(int count, int shortBlocks, int longBlocks, int dataBlocks, int eccBlocks, byte[] before, byte[] after) {
            this.count = count;
            this.shortBlocks = shortBlocks;
            this.longBlocks = longBlocks;
            this.dataBlocks = dataBlocks;
            this.eccBlocks = eccBlocks;
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Print-quality grades of a verified code, in the order CDDecoder reads them.
     */
    public static class CDVerification {
        public final int gradeFinal;
        public final int gradeReferenceDecode;
        public final int gradeContrast;
        public final int scoreContrast;
        public final int gradeModulation;
        public final int gradeReflectanceMargin;
        public final int gradeFixedPatternDamage;
        public final int gradeAxialNonuniformity;
        public final int scoreAxialNonuniformity;
        public final int gradeGridNonuniformity;
        public final int scoreGridNonuniformity;
        public final int gradeUnusedErrorCorrection;
        public final int scoreUnusedErrorCorrection;
        public final int apertureSize;

        /**
         * All fourteen parameters are ints, so swapping two still compiles. Pass them in exactly
         * the declared order, where each score follows its matching grade.
         */
        public CDVerification(int gradeFinal, int gradeReferenceDecode, int gradeContrast, int scoreContrast,
                              int gradeModulation, int gradeReflectanceMargin, int gradeFixedPatternDamage,
                              int gradeAxialNonuniformity, int scoreAxialNonuniformity, int gradeGridNonuniformity,
                              int scoreGridNonuniformity, int gradeUnusedErrorCorrection,
                              int scoreUnusedErrorCorrection, int apertureSize) {
            this.gradeFinal = gradeFinal;
            this.gradeReferenceDecode = gradeReferenceDecode;
            this.gradeContrast = gradeContrast;
            this.scoreContrast = scoreContrast;
            this.gradeModulation = gradeModulation;
            this.gradeReflectanceMargin = gradeReflectanceMargin;
            this.gradeFixedPatternDamage = gradeFixedPatternDamage;
            this.gradeAxialNonuniformity = gradeAxialNonuniformity;
            this.scoreAxialNonuniformity = scoreAxialNonuniformity;
            this.gradeGridNonuniformity = gradeGridNonuniformity;
            this.scoreGridNonuniformity = scoreGridNonuniformity;
            this.gradeUnusedErrorCorrection = gradeUnusedErrorCorrection;
            this.scoreUnusedErrorCorrection = scoreUnusedErrorCorrection;
            this.apertureSize = apertureSize;
        }
    }
}
