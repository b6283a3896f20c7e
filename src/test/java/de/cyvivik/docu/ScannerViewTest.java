/*
 * Drives the scanner view as React Native would, through the ABSScannerView view manager found in
 * the app's packages, on a Robolectric activity with one back camera. JavaScript's part is an
 * RCTEventEmitter registered on the React context that records each event as "tag name code".
 * Frames are pushed through the shadow camera's preview callback, and events may arrive after that
 * call returns, so awaitEvents polls. The shared decoder is reset before each test and closed
 * after it.
 */
package de.cyvivik.docu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.zxing.BarcodeFormat;
import com.quasavex.CDDecoder;
import com.quasavex.Codes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ABSScannerView as React Native gets it from the app's packages. */
@RunWith(RobolectricTestRunner.class)
public class ScannerViewTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        Codes.resetDecoder();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so the view has a camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CDDecoder.shared(app).closeSharedObject();
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, then fails unless exactly count
        // events arrived.
        for (int i = 0; i < 200 && events.size() < count; i++) Thread.sleep(50);
        assertEquals(count, events.size());
    }

    @Test
    public void scannedCodesReachJavaScriptAndPropsControlTheScanner() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.registerJSModule(RCTEventEmitter.class,
                (tag, name, event) -> events.add(tag + " " + name + " " + event.getString("code")));
        // The manager is found by its React name; it stays null, and createView then throws, if no
        // package offers ABSScannerView.
        ScannerViewManager manager = null;
        for (ReactPackage reactPackage : app.getPackages()) {
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                if (viewManager.getName().equals("ABSScannerView")) manager = (ScannerViewManager) viewManager;
            }
        }
        ScannerView view = manager.createView(new ThemedReactContext(reactContext, activity));
        // Id 7 is the target tag the events carry.
        view.setId(7);
        // React Native sets the first props before it attaches the view
        manager.setDecodingEnabled(view, false);
        manager.setTorchEnabled(view, true);
        // Attaching with the camera permission granted must keep the props set before it: decoding
        // off, torch on.
        activity.setContentView(view);
        CDDecoder decoder = CDDecoder.shared(app);
        assertFalse(decoder.getDecoding());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Codes.cameraDevice(app).getParameters().getFlashMode());
        manager.setDecodingEnabled(view, true);
        assertTrue(decoder.getDecoding());

        // A frame holding a QR code goes through the preview callback. After one scan the decoder
        // turns decoding off, so the prop must be set again for the next code.
        shadowOf(Codes.cameraDevice(app)).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "DOC-1", 200));
        awaitEvents(1);
        assertEquals("7 onCodeScanned DOC-1", events.get(0));
        assertFalse(decoder.getDecoding());

        manager.setDecodingEnabled(view, true);
        assertTrue(decoder.getDecoding());
        shadowOf(Codes.cameraDevice(app)).invokePreviewCallback(Codes.nv21(640, 480, BarcodeFormat.QR_CODE, "DOC-2", 200));
        awaitEvents(2);
        assertEquals("7 onCodeScanned DOC-2", events.get(1));

        // Setting the torch prop a second time keeps the flash mode at torch rather than toggling
        // it.
        manager.setTorchEnabled(view, true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Codes.cameraDevice(app).getParameters().getFlashMode());
    }

    @Test
    public void withoutPermissionTheViewAsksAndStartsOnlyOnceGranted() {
        ScannerView view = new ScannerView(activity);
        activity.setContentView(view);
        // Without the camera permission the view adds no child on attach and asks for the
        // permission with request code 10.
        assertEquals(0, view.getChildCount());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // A denial shows a toast and still adds no child.
        view.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.getChildCount());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the same callback adds one child and turns decoding on in the shared
        // decoder.
        view.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, view.getChildCount());
        assertTrue(CDDecoder.shared(app).getDecoding());
    }
}
