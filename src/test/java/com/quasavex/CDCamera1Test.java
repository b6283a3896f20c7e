/*
 * Drives the shared CDDecoder and CDCamera on Robolectric's Camera1 shadow. setUp resets the
 * native decoder properties, adds back camera 0 with the camera permission granted, enables QR,
 * and routes every result into a thread-safe list. Tests start the preview and fire its surface
 * callbacks by hand, then feed NV21 frames through the shadow's preview callback. Because decoding
 * completes on other threads, they poll with awaitTrue or hold a handler's queue with a latch.
 * They cover torch, highlighting, vibration and tones, multi-frame batches, switching devices, a
 * frame queued while the camera closes, and saved images.
 */
package com.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.quasavex.symbologies.matrixBarcodes.QRCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Decoding from the camera with the Camera1 controller, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class CDCamera1Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because results may be added from a decoder thread while the test
     * thread reads the list in awaitTrue.
     */
    private final List<CDResult> results = new CopyOnWriteArrayList<>();
    private CDDecoder decoder;
    private CDCamera camera;

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, then checks once more, so a
     * condition that turns true during the last sleep still passes.
     */
    static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A back camera as the device would have it, and the camera permission granted. */
    static void addBackCamera(Application app) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Index 0 is the camera id the controller opens by default; one test adds a second back
        // camera as id 1.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Before
    public void setUp() {
        // The native property table outlives each test, so every symbology and the region of
        // interest are switched off before this test enables only QR.
        Codes.resetDecoder();
        addBackCamera(app);
        decoder = CDDecoder.shared(app);
        camera = CDCamera.shared(app);
        new QRCode().setQR(app, true);
        // One callback may deliver several results at once; all of them are appended in order.
        decoder.setCallback(result -> results.addAll(Arrays.asList(result)));
    }

    @After
    public void tearDown() {
        try {
            // closeSharedObject throws IllegalStateException when the decoder is already closed,
            // so tests that close it themselves do not fail here.
            decoder.closeSharedObject();
        } catch (IllegalStateException alreadyClosed) {
            // the test closed it itself
        }
    }

    @Test
    public void previewFramesAreDecodedHighlightedAndReported() throws Exception {
        assertEquals(CDCamera.CDCameraAPI.camera1, camera.getCameraAPI());
        camera.setHighLightBarcodes(true);
        CDDevice.shared().setVibration(true);
        ViewGroup preview = startPreview();
        Camera device = camera.camera;
        assertTrue(shadowOf(device).isPreviewing());
        // The frames fed below are built at 640x480 to match this preview width.
        assertEquals(640, device.getParameters().getPreviewSize().width);

        camera.setTorch(CDCamera.CDTorch.on);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        camera.setTorch(CDCamera.CDTorch.off);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());

        decoder.setDecoding(true);
        // The last argument, 200, is the code's left offset: the 200x200 QR spans x 200..400 and y
        // 140..340 of the 640x480 frame.
        shadowOf(device).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "FRAME-1", 200));
        awaitTrue(() -> !results.isEmpty());
        assertEquals("FRAME-1", results.get(0).barcodeData);
        // This pins the vibration length at 300 ms for a read with vibration switched on.
        assertEquals(300, shadowOf(CDDevice.shared().vibrator).getMilliseconds());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        // The highlight overlay is added through the main looper, so the looper is run first; the
        // surface plus one overlay make two children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, preview.getChildCount());

        // Turning capture off must also turn decoding off; the preview stops asynchronously, hence
        // the poll, and the device is released only after the shared decoder closes.
        camera.setVideoCapturing(false);
        assertFalse(decoder.getDecoding());
        awaitTrue(() -> !shadowOf(device).isPreviewing());
        decoder.closeSharedObject();
        awaitTrue(() -> shadowOf(device).isReleased());
    }

    /** The preview as the app shows it, with video capturing on and its surface created. */
    private ViewGroup startPreview() {
        ViewGroup preview = (ViewGroup) camera.startPreview();
        camera.setVideoCapturing(true);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return preview;
    }

    /** Holds the given thread's queue until the returned latch is counted down or the time is up. */
    private static CountDownLatch hold(Handler handler, long millis) {
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> {
            try {
                latch.await(millis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the handler thread can still see it.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void multiFrameModeDeliversEveryBatch() throws Exception {
        decoder.setMultiFrameDecoding(true);
        decoder.setBarcodesToDecode(1, false);
        startPreview();
        decoder.setDecoding(true);
        shadowOf(camera.camera).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "BATCH-1", 200));
        // Each frame holds one code with its own text, so the list must grow to 1 and then to 2,
        // one delivery per frame.
        awaitTrue(() -> results.size() == 1);
        shadowOf(camera.camera).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "BATCH-2", 200));
        awaitTrue(() -> results.size() == 2);
        assertEquals("BATCH-2", results.get(1).barcodeData);
    }

    @Test
    public void oneDeviceIsHeldAtATimeAndFocusesWithPlainAutoFocus() throws Exception {
        // Two back cameras, which both match the default back position
        Camera.CameraInfo second = new Camera.CameraInfo();
        second.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only the facing is set for id 1; its orientation keeps the CameraInfo default.
        ShadowCamera.addCameraInfo(1, second);
        startPreview();
        Camera first = camera.camera;
        // With two back cameras, the first, id 0, is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Robolectric's camera offers only the plain auto focus mode
        assertTrue(camera.setFocus(CDCamera.CDFocus.auto));

        // The camera thread is busy for a second when the app switches to the last connected camera
        CountDownLatch busy = hold(decoder.backgroundHandler, 1000);
        // The last id in the list is taken, which here is camera 1; the switch is requested while
        // the background thread is held, so any open and release queued there wait for countDown.
        String[] ids = camera.getConnectedCameras();
        camera.setCamera(Integer.parseInt(ids[ids.length - 1]));
        // The later assertions need this to be the new device: it is the last one opened and it
        // must not be released, unlike the first.
        Camera switched = camera.camera;
        busy.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // This task is queued after the held task and the switch, so when it runs, everything
        // posted before it on that thread has already run.
        decoder.backgroundHandler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(first).isReleased());
        assertFalse(shadowOf(switched).isReleased());
    }

    @Test
    public void aFrameWaitingWhenTheCameraClosesIsDecodedWithARegionOfInterest() throws Exception {
        startPreview();
        Camera device = camera.camera;
        // The region 100..400 on both axes contains the QR drawn at x 200..400, y 140..340.
        decoder.setRegionOfInterest(new Rect(100, 100, 400, 400), true);
        decoder.setDecoding(true);
        // Holding the decoder thread keeps the frame queued there while setCamera(-1) closes the
        // device.
        CountDownLatch busy = hold(decoder.decoderHandler, 10_000);
        shadowOf(device).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "LAST", 200));
        camera.setCamera(-1);
        awaitTrue(() -> shadowOf(device).isReleased());
        // The decoder thread is released only after the device is released, so a result shows that
        // the queued frame was still decoded.
        busy.countDown();
        awaitTrue(() -> !results.isEmpty());
        assertEquals("LAST", results.get(0).barcodeData);
    }

    @Test
    public void firstAndFirstDecodedImagesAreSavedAndDeleted() throws Exception {
        // The device has shared storage, and the user allows all-files access in the settings.
        ShadowEnvironment.addExternalDir("shared");
        // Sets the all-files access app-op to allowed for this process's uid and the app's
        // package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Binder.getCallingUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File folder = new File(app.getExternalFilesDir(null), CDDecoder.IMAGE_FOLDER);
        byte[] frame = Codes.grey(640, 480, BarcodeFormat.QR_CODE, "SAVED", 200);
        decoder.setPicklistMode(2);

        decoder.setImageSaving(CDDecoder.CDImageSaving.first);
        // The row stride equals the width, 640, so the grey buffer has no padding.
        decoder.decode(frame, 640, 480, 640);
        // In mode first, a Debug Image is written even though decoding has not yet been switched
        // on.
        awaitTrue(() -> listed(folder, "Debug Image") == 1);

        decoder.setImageSaving(CDDecoder.CDImageSaving.firstDecoded);
        decoder.setDecoding(true);
        decoder.decode(frame, 640, 480, 640);
        awaitTrue(() -> listed(folder, "Decoded Image") == 1);
        decoder.captureCurrentImageInBuffer();
        awaitTrue(() -> listed(folder, "Current Image") == 1);
        // The list is never cleared, so this count covers every result from the calls above.
        assertEquals(2, results.size());

        decoder.deleteImages();
        // deleteImages leaves the folder with no files at all, including all three kinds written
        // above.
        assertEquals(0, folder.listFiles().length);
    }

    private static int listed(File folder, String kind) {
        // listFiles gives null while the folder does not exist yet, which counts as zero, so the
        // poll keeps waiting.
        File[] files = folder.listFiles((dir, name) -> name.contains(kind) && name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }
}
