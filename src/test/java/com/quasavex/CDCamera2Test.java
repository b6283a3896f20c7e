/*
 * Builds one camera2 device with id 0: back-facing, focus modes OFF and CONTINUOUS_PICTURE, a
 * flash, manual-sensor capability, ISO 100..1600, exposure 0.1..100 ms, and YUV outputs of
 * 1280x720 and 640x480. It then takes the shared decoder and camera. One test checks that this
 * device gets the camera2 API, that a capture session is configured, and how sensitivity,
 * resolutions and focus modes are reported. The other decodes a uniform dim frame and checks how
 * the two automatic gain modes set ISO and exposure time.
 */
package com.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Arrays;

/**
 * The Camera2 controller on Robolectric's camera2, which opens devices and sessions but gives no
 * frames and no view of the capture requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CDCamera2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private CDDecoder decoder;
    private CDCamera camera;

    @Before
    public void setUp() {
        // Clears native decoder properties left by earlier tests; no symbology is enabled, since
        // no frame here holds a code.
        Codes.resetDecoder();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                new int[]{CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 100_000_000L));
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        decoder = CDDecoder.shared(app);
        camera = CDCamera.shared(app);
    }

    @After
    public void tearDown() {
        decoder.closeSharedObject();
    }

    @Test
    public void focusCapableCameraGetsCamera2WithItsSettings() throws Exception {
        assertEquals(CDCamera.CDCameraAPI.camera2, camera.getCameraAPI());
        camera.startPreview();
        camera.setVideoCapturing(true);
        // Robolectric gives no frames and no view of the requests, so the onConfigured() log line
        // under CDL.Camera2 is the sign that the session is ready.
        CDCamera1Test.awaitTrue(() -> ShadowLog.getLogsForTag("CDL.Camera2").stream()
                .anyMatch(log -> log.msg.equals("onConfigured()")));

        // 800 lies inside 100..1600 and is kept; 5000 is above the range and comes back as 1600,
        // which is then read back as the boost value.
        assertEquals("800", camera.setExposureSensitivity("800"));
        assertEquals("1600", camera.setExposureSensitivity("5000"));
        assertEquals("1600", camera.getSensitivityBoostValue());
        // Only sizes in the stream configuration map count: 1280x720 is listed, 3840x2160 is not.
        assertTrue(camera.isResolutionSupported(CDCamera.CDResolution.res1280x720));
        assertFalse(camera.isResolutionSupported(CDCamera.CDResolution.res3840x2160));
        // Of the two AF modes offered, the result is auto followed by fixed.
        assertEquals(Arrays.asList(CDCamera.CDFocus.auto, CDCamera.CDFocus.fixed), Arrays.asList(camera.getSupportedFocusModes()));

        camera.setVideoCapturing(false);
        assertFalse(decoder.getDecoding());
        // Any error logged under this tag during the session fails the test.
        assertTrue(ShadowLog.getLogsForTag("CDL.Camera2").stream().noneMatch(log -> log.type == android.util.Log.ERROR));
    }

    @Test
    public void automaticGainControlFollowsTheCompoundGain() {
        // Every pixel is 100 out of 255: a uniform, dim luminance plane with no code in it.
        byte[] dim = new byte[640 * 480];
        Arrays.fill(dim, (byte) 100);
        decoder.setAGCTargetBrightness(200);
        // With both delays at zero, a single decode is enough to change the gain, as the
        // assertions right after one decode require.
        decoder.setAGCDelay(0, 0);

        decoder.setAGC(CDDecoder.CDAGCMode.MODE1);
        decoder.decode(dim, 640, 480, 640);
        // gain 100 x 200 / 100 = 200: ISO 100 x 2 x 2
        assertEquals("400", camera.getSensitivityBoostValue());

        // Exposure times are in nanoseconds: 20_000_000 is 20 ms, inside the 0.1..100 ms range
        // given to the device.
        decoder.setAGCExposureTime(20_000_000L);
        decoder.setAGC(CDDecoder.CDAGCMode.MODE2);
        decoder.decode(dim, 640, 480, 640);
        // ISO 400 x 2 x 2 is the highest, so the exposure time goes to the stop nearest 20 ms
        assertEquals("1600", camera.getSensitivityBoostValue());
        assertEquals(16_000_000L, camera.getFixedExposureTime());
    }
}
