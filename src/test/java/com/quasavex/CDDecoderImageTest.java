/*
 * Exercises the shared CDDecoder with an image source, where results are in place by the time
 * decode returns, so each test checks the list right after the call. setUp resets the decoder
 * through Codes and enables QR; tearDown closes the shared object. Tests draw codes into 640x480
 * grey pictures and check the decoded text and corners, hex output, the number of results per
 * picture, an empty picture, the region of interest, duplicate suppression, configuration codes
 * stored as settings, and a license code passed on to activation.
 */
package com.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.quasavex.symbologies.linearBarcodes.Code128;
import com.quasavex.symbologies.matrixBarcodes.QRCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Decoding pictures: CDDecoder with an image source, as a caller of the SDK uses it. */
@RunWith(RobolectricTestRunner.class)
public class CDDecoderImageTest {
    private static final int W = 640;
    private static final int H = 480;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain list is enough because the results are added before decode returns, on the path the
     * test reads them from.
     */
    private final List<CDResult> results = new ArrayList<>();
    private CDDecoder decoder;

    @Before
    public void setUp() {
        decoder = Codes.imageDecoder(app, results);
        new QRCode().setQR(app, true);
    }

    @After
    public void tearDown() {
        decoder.closeSharedObject();
    }

    @Test
    public void decodesTheCodeInAPicture() throws Exception {
        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, "LOCKBOOK 42", 100), W, H, 1);

        assertEquals(1, results.size());
        CDResult result = results.get(0);
        assertEquals(CDResult.CDDecodeStatus.success, result.status);
        assertEquals("LOCKBOOK 42", result.barcodeData);
        assertEquals(CDSymbology.CDSymbologyType.qrCode, result.rawSymbology);
        assertEquals(4, result.barcodeCoordinates.size());
        // The 200x200 QR sits at x 100..300 and y (480 - 200) / 2 = 140..340, so every corner must
        // lie strictly inside that square.
        for (PointF corner : result.barcodeCoordinates) {
            assertTrue(corner.toString(), corner.x > 100 && corner.x < 300 && corner.y > 140 && corner.y < 340);
        }
        assertEquals(2, decoder.getDecodeTime().size());
    }

    @Test
    public void hexEncodingGivesHexDigits() throws Exception {
        decoder.setEncodingCharsetName(CDDecoder.ENCODE_HEX);
        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, "J!", 100), W, H, 1);

        // In ASCII, J is 0x4A and ! is 0x21, so the two bytes read as 4A21.
        assertEquals("4A21", results.get(0).barcodeData);
    }

    @Test
    public void barcodesToDecodeBoundsTheResultsOfOnePicture() throws Exception {
        new Code128().setCode128(app, true);
        // The QR spans x 20..220, and the 260x120 Code 128 spans x 340..600, so the two codes sit
        // side by side without overlap in the 640-wide picture.
        byte[] twoCodes = Codes.grey(W, H, BarcodeFormat.QR_CODE, "FIRST", 20, BarcodeFormat.CODE_128, "SECOND", 340);

        decoder.decode(twoCodes, W, H, 1);
        // Without a raised limit, this picture gives one result even though it holds two codes.
        assertEquals(1, results.size());

        results.clear();
        // The call returns the count it applied, here 2.
        assertEquals(2, decoder.setBarcodesToDecode(2, true));
        decoder.decode(twoCodes, W, H, 1);
        assertEquals(2, results.size());
        // The two results may come in either order, so the Code 128 result is picked out by its
        // text.
        assertEquals(CDSymbology.CDSymbologyType.code128, results.get(results.get(0).barcodeData.equals("SECOND") ? 0 : 1).rawSymbology);
    }

    @Test
    public void pictureWithNoCodeGivesNoResult() throws Exception {
        // With no code arguments, grey gives an all-white picture.
        decoder.decode(Codes.grey(W, H), W, H, 1);

        assertTrue(results.isEmpty());
    }

    @Test
    public void regionOfInterestLimitsWhereCodesAreRead() throws Exception {
        // The QR spans x 400..600, entirely in the right half of the picture.
        byte[] picture = Codes.grey(W, H, BarcodeFormat.QR_CODE, "INSIDE", 400);
        decoder.enableROIDecoding(true);

        // The left half, x 0..320, misses the code, so nothing is read.
        decoder.setRegionOfInterest(new Rect(0, 0, 320, H), true);
        decoder.decode(picture, W, H, 1);
        assertTrue(results.isEmpty());

        decoder.setRegionOfInterest(new Rect(320, 0, W, H), true);
        decoder.decode(picture, W, H, 1);
        assertEquals("INSIDE", results.get(0).barcodeData);
        // A corner x above 320 shows that coordinates are in whole-picture pixels; relative to the
        // region, they would be 80..280.
        assertTrue(results.get(0).barcodeCoordinates.get(0).x > 320);
        decoder.enableROIDecoding(false);
    }

    @Test
    public void duplicateDelaySuppressesTheSameCodeWithinTheDelay() throws Exception {
        byte[] picture = Codes.grey(W, H, BarcodeFormat.QR_CODE, "AGAIN", 100);
        // 60_000 ms is a minute, far longer than the test runs, so the second identical read falls
        // inside the delay.
        decoder.setDuplicateDelay(60_000);

        decoder.decode(picture, W, H, 1);
        decoder.decode(picture, W, H, 1);
        assertEquals(1, results.size());

        // Different text is not a duplicate and is reported at once.
        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, "OTHER", 100), W, H, 1);
        assertEquals(2, results.size());
    }

    @Test
    public void configurationCodeStoresItsSettings() throws Exception {
        // A QR whose text starts with CDSDK is applied as configuration: each KEY=VALUE pair takes
        // effect, which enables Code 128 and stores the DPM value.
        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, "CDSDK CDSDK_SYM_Code128_Enable=1 CDSDK_PERF_DPM=Laser", 100), W, H, 1);

        assertEquals(CDResult.CDDecodeStatus.decodedQRConfigCode, results.get(0).status);
        assertTrue(new Code128().getCode128(app));
        // The value lands in the preferences file that PrefUtil reads.
        assertEquals("Laser", com.quasavex.utils.PrefUtil.getStoredSettingsFromPreferencesString(app, "CDSDK_PERF_DPM", ""));
    }

    @Test
    public void licenseCodeGoesToActivationAndOtherCodesFail() throws Exception {
        List<CDLicenseResult> activations = new ArrayList<>();
        // This activation registers the callback and adds the first entry to activations.
        CDLicense.shared(app).activateLicense("FIRST-KEY", new LicenseResults(activations));

        // The text is QRCONFIGLIC followed by FROM-CODE and a double quote.
        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, CDDecoder.QRCONFIGLIC + "FROM-CODE\"", 100), W, H, 1);
        assertEquals(CDResult.CDDecodeStatus.decodedQRConfigCode, results.get(0).status);
        assertEquals(CDLicenseResult.CDLicenseStatus.invalid, results.get(0).licenseResult.status);
        // The callback registered with FIRST-KEY also receives the result for the code's license,
        // so two activation results arrive.
        assertEquals(2, activations.size());

        decoder.decode(Codes.grey(W, H, BarcodeFormat.QR_CODE, "CDSDK-UNKNOWN", 100), W, H, 1);
        // An unrecognised CDSDK code is reported as a failed configuration code, not as plain
        // data.
        assertEquals(CDResult.CDDecodeStatus.failedQRConfigCode, results.get(1).status);
    }

    /** Collects license results. */
    static class LicenseResults implements com.quasavex.callbacks.CDLicenseResultCallback {
        final List<CDLicenseResult> results;

        LicenseResults(List<CDLicenseResult> results) {
            this.results = results;
        }

        @Override
        public void onActivationResult(CDLicenseResult licenseResult) {
            results.add(licenseResult);
        }

        @Override
        public void onDeviceIDResult(int status, String deviceUniqueIdentifierHex) {
        }

        @Override
        public void onError(String message) {
        }
    }
}
