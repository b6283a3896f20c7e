/*
 * Finds the RNOpenPdf module by name among the modules of every package the application registers,
 * and checks that it starts a viewing activity only for a file that exists. The test writes a
 * small file into the app's files directory and first opens a missing path in the same folder,
 * expecting no started activity. It then opens the real file and checks the started intent's
 * action, MIME type, file URI and new-task flag.
 */
package com.dravavio.reactnativeopenpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import de.cyvivik.docu.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Opening a PDF file in the device's viewer. */
@RunWith(RobolectricTestRunner.class)
public class RNOpenPdfModuleTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void openStartsTheViewerForAnExistingFileOnly() throws Exception {
        RNOpenPdfModule module = null;
        // If several modules carry the name, the last one wins; if none does, module stays null.
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule nativeModule : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
                if (nativeModule.getName().equals("RNOpenPdf")) module = (RNOpenPdfModule) nativeModule;
            }
        }
        File pdf = new File(app.getFilesDir(), "report.pdf");
        // The content is just a PDF header line; the test looks at the intent, not at what a
        // viewer would make of the bytes.
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());

        module.open(new File(app.getFilesDir(), "missing.pdf").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());

        module.open(pdf.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(Uri.fromFile(pdf), intent.getData());
        // The mask keeps only the new-task bit, so other flags on the intent do not affect the
        // check; Android needs this flag to start an activity from a non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
