package com.dravavio.reactnativeopenpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Opening a PDF file in the device's viewer. */
@RunWith(RobolectricTestRunner.class)
public class RNOpenPdfModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RNOpenPdfModule module = (RNOpenPdfModule) new RNOpenPdfPackage()
            .createNativeModules(new ReactApplicationContext(app)).get(0);

    @Test
    public void openStartsTheViewerForAnExistingFileOnly() throws Exception {
        File pdf = new File(app.getFilesDir(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());

        module.open(new File(app.getFilesDir(), "missing.pdf").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());

        module.open(pdf.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(Uri.fromFile(pdf), intent.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
