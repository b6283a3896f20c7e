/*
 * Checks that symbology and performance settings reach both the CDSDK_Settings shared preferences
 * and the shared NativeLib's property table, read back with CRD_GET. Each test opens a fresh image
 * decoder that appends what it reads to results, and closes it afterwards. A setting's effect on
 * reading therefore shows as whether a decode adds a result.
 */
package com.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.quasavex.symbologies.linearBarcodes.Code128;
import com.quasavex.symbologies.linearBarcodes.EAN13;
import com.quasavex.symbologies.matrixBarcodes.QRCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Symbology and performance settings: stored in the settings file and set on the decoder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NativeLib nativeLib = NativeLib.getSharedObject();
    /**
     * The decoder made in setUp appends each code it reads here.
     */
    private final List<CDResult> results = new ArrayList<>();
    private CDDecoder decoder;

    @Before
    public void setUp() {
        decoder = Codes.imageDecoder(app, results);
    }

    @After
    public void tearDown() {
        decoder.closeSharedObject();
    }

    @Test
    public void symbologySettingIsStoredAndSwitchesReading() throws Exception {
        byte[] picture = Codes.grey(640, 480, BarcodeFormat.CODE_128, "LINEAR-1", 100);
        Code128 code128 = new Code128();

        code128.setCode128(app, true);
        code128.setMinimumLength(app, 4);
        assertTrue(code128.getCode128(app));
        assertEquals(4, code128.getMinimumLength(app));
        // The preference is stored as an int, 1 for enabled; a missing key would read the default
        // 0.
        assertEquals(1, app.getSharedPreferences("CDSDK_Settings", 0).getInt("CDSDK_SYM_Code128_Enable", 0));
        assertEquals(4, nativeLib.CRD_GET(502, 0));
        decoder.decode(picture, 640, 480, 1);
        assertEquals("LINEAR-1", results.get(0).barcodeData);

        // Disabling clears property 110, so the same picture then reads nothing and results keeps
        // only the first entry.
        code128.setCode128(app, false);
        assertEquals(0, nativeLib.CRD_GET(110, 0));
        decoder.decode(picture, 640, 480, 1);
        assertEquals(1, results.size());
    }

    @Test
    public void defaultsAndRestoredSettingsReachTheDecoder() {
        QRCode qrCode = new QRCode();
        qrCode.setDefaults(app);
        assertTrue(qrCode.getQR(app));
        assertEquals(1, nativeLib.CRD_GET(102, 0));

        // Stores EAN-13 as off, then sets 102 and 117 in the table to the opposite of the stored
        // values; restoring must put back 1 and 0.
        new EAN13().setEAN13(app, false);
        nativeLib.CRD_SET(102, 0);
        nativeLib.CRD_SET(117, 1);
        qrCode.restoreSavedSettings(app);
        new EAN13().restoreSavedSettings(app);

        assertEquals(1, nativeLib.CRD_GET(102, 0));
        assertEquals(0, nativeLib.CRD_GET(117, 0));
    }

    @Test
    public void performanceFeaturesAreStoredAndSet() throws Exception {
        CDPerformanceFeatures features = CDPerformanceFeatures.shared(app);

        features.setDPM(CDPerformanceFeatures.CDDPM.dotPeenDarkOnLight);
        // The second DPM mode must clear the first one's property 359 while setting 361.
        features.setDPM(CDPerformanceFeatures.CDDPM.laserChemEtch);
        assertEquals(CDPerformanceFeatures.CDDPM.laserChemEtch, features.getDPM());
        assertEquals(0, nativeLib.CRD_GET(359, 0));
        assertEquals(1, nativeLib.CRD_GET(361, 0));

        // "a" leaves data formatting off and property 810 at 0; "<data>" turns it on and is kept
        // as its config string.
        features.setDataFormatting("a");
        assertFalse(features.getDataFormatting());
        assertEquals(0, nativeLib.CRD_GET(810, 0));
        features.setDataFormatting("<data>");
        assertTrue(features.getDataFormatting());
        assertEquals("<data>", features.getConfigStringForDataFormatting());
        assertEquals(1, nativeLib.CRD_GET(810, 0));

        features.setDataParsing(CDPerformanceFeatures.CDDataParsing.gs1Parsing, "gs1");
        assertEquals(CDPerformanceFeatures.CDDataParsing.gs1Parsing, features.getDataParsing());
        assertEquals("gs1", features.getConfigStringForDataParsing(CDPerformanceFeatures.CDDataParsing.gs1Parsing));
        assertEquals(5, nativeLib.CRD_GET(811, 0));

        features.setLowContrast(true);
        assertTrue(features.getLowContrast());
        assertEquals(1, nativeLib.CRD_GET(355, 0));

        // Verification shows after decoding a QR picture with QR enabled: property 35 is 1 and the
        // result has a verification object.
        features.setVerification(CDPerformanceFeatures.CDVerifier.ISO15415);
        new QRCode().setQR(app, true);
        decoder.decode(Codes.grey(640, 480, BarcodeFormat.QR_CODE, "GRADED", 100), 640, 480, 1);
        assertEquals(1, nativeLib.CRD_GET(35, 0));
        assertNotNull(results.get(0).verification);
        // Set back to NONE so the features object from shared(app) stops verifying later decodes.
        features.setVerification(CDPerformanceFeatures.CDVerifier.NONE);
    }
}
