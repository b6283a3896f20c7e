/*
 * Runs the app's native side under Robolectric the way React Native would drive it. main passes
 * the command-line texts to the JUnit test Run through a system property, prints each failure
 * trace and exits with the result. Run collects the modules and view managers of every package
 * against one React context. It feeds the scanner view one camera frame per text, with an empty
 * frame inserted in the middle, and waits for events captured by an emitter stub. It then points
 * the monitoring module at a local beacon collector and has the PDF module open a small file,
 * printing the intent that results.
 */
package de.cyvivik.docu.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.evtetra.android.Evtetra;
import com.evtetra.collector.BeaconCollector;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.zxing.BarcodeFormat;
import com.quasavex.CDDecoder;
import com.quasavex.Codes;
import com.dravavio.reactnativeopenpdf.RNOpenPdfModule;
import com.evtetra.rn.EvtetraEumModule;

import de.cyvivik.docu.MainApplication;
import de.cyvivik.docu.ScannerView;
import de.cyvivik.docu.ScannerViewManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Plays React Native's part for the app under Robolectric: takes MainApplication's packages,
 * shows the scanner view a camera frame for each text given (and one frame with no code), and
 * calls the monitoring and PDF modules as JavaScript would.
 */
public class Example {

    public static void main(String[] args) {
        // The test runs in its own Robolectric sandbox and takes no arguments, so the texts travel
        // as one property joined by line breaks; a text that itself holds a line break becomes two
        // frames when split again.
        System.setProperty("example.texts", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        // Failures are printed here rather than rethrown, so the exit code is the only other sign
        // that the run failed.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            // The cast holds only while the manifest names MainApplication as the application
            // class Robolectric creates.
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Camera 0 is registered as back-facing and the camera permission granted before the
            // view exists, so the scanner finds a camera it is allowed to open.
            ShadowCamera.addCameraInfo(0, info);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // setup() takes the activity through create, start and resume, so the scanner view set
            // below is attached to a resumed window.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            ReactApplicationContext reactContext = new ReactApplicationContext(activity);
            List<String> events = new CopyOnWriteArrayList<>();
            // This lambda receives what the native code would send to JavaScript: every event the
            // view emits arrives here and only its "code" string is kept. A copy-on-write list
            // lets the polling loop read the size while events may arrive on another thread.
            reactContext.registerJSModule(RCTEventEmitter.class, (tag, name, event) -> {
                events.add(event.getString("code"));
                System.out.println("event " + name + " on view " + tag + ": code=" + event.getString("code"));
            });

            // Modules are keyed by getName(), so a later package exporting the same name replaces
            // the earlier module.
            Map<String, NativeModule> modules = new HashMap<>();
            // Stays null if no package supplies a ScannerViewManager, and createView below then
            // throws a NullPointerException.
            ScannerViewManager scannerManager = null;
            for (ReactPackage reactPackage : app.getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    modules.put(module.getName(), module);
                    System.out.println("module " + module.getName() + " from " + reactPackage.getClass().getSimpleName());
                }
                for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                    System.out.println("view manager " + manager.getName() + " from " + reactPackage.getClass().getSimpleName());
                    if (manager instanceof ScannerViewManager) scannerManager = (ScannerViewManager) manager;
                }
            }

            ScannerView view = scannerManager.createView(new ThemedReactContext(reactContext, activity));
            // The id is the view tag that the emitter stub prints with each event.
            view.setId(1);
            activity.setContentView(view);
            List<String> texts = new ArrayList<>(List.of(System.getProperty("example.texts").split("\n")));
            texts.removeIf(String::isEmpty);
            // The empty text stands for a frame without a code; e.g. arguments A and B give [A,
            // "", B], and no arguments give just [""].
            texts.add(texts.size() / 2, "");
            for (String text : texts) {
                int before = events.size();
                System.out.println(text.isEmpty() ? "frame with no code" : "frame with a QR code of \"" + text + "\"");
                byte[] frame = text.isEmpty() ? Codes.nv21(640, 480) : Codes.nv21(640, 480, BarcodeFormat.QR_CODE, text, 200);
                shadowOf(Codes.cameraDevice(app)).invokePreviewCallback(frame);
                // Polls in 50 ms steps until an event arrives: up to 200 steps (10 s) for a code,
                // but only 20 steps (1 s) for the empty frame, where no event is expected.
                for (int i = 0; i < (text.isEmpty() ? 20 : 200) && events.size() == before; i++) Thread.sleep(50);
                // Decoding is re-enabled only after an event, so a frame that produced none leaves
                // the state unchanged for the next text.
                if (events.size() == before) System.out.println("no event");
                // JavaScript switches decoding on again after each scan.
                else scannerManager.setDecodingEnabled(view, true);
            }
            CDDecoder.shared(app).closeSharedObject();

            // The collector is started first because its url() is the reporting URL handed to
            // setup.
            BeaconCollector collector = new BeaconCollector(0).start();
            ((EvtetraEumModule) modules.get("EvtetraEum")).setup("EXAMPLE-KEY", collector.url());
            // The session id is read straight after setup, which starts the new session.
            System.out.println("monitoring session " + Evtetra.INSTANCE.getSessionId() + " started");
            // The collector prints the start beacon it receives.
            collector.next(10, TimeUnit.SECONDS);
            collector.stop();

            // The file must exist before open is called; otherwise the module only logs and starts
            // nothing, and getNextStartedActivity returns null.
            File pdf = new File(app.getFilesDir(), "example.pdf");
            Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
            ((RNOpenPdfModule) modules.get("RNOpenPdf")).open(pdf.getPath());
            // Robolectric records the started activity instead of launching a viewer, and this
            // takes the intent that open built.
            Intent intent = shadowOf(app).getNextStartedActivity();
            System.out.println("PDF module started " + intent);
        }
    }
}
