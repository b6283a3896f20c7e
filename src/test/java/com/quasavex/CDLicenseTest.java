/*
 * Exercises license activation in a build where no key or license file is accepted. A key, even an
 * empty one, gives one invalid result and leaves the license not activated, with no expiration
 * date, no licensed symbologies and no licensed performance features. A null callback throws.
 * loadLicenseFile sends its result later through the main looper, so that test runs the looper
 * before reading the list.
 */
package com.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** License activation: there is no license here, so every key and license file is refused. */
@RunWith(RobolectricTestRunner.class)
public class CDLicenseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<CDLicenseResult> results = new ArrayList<>();
    /**
     * shared gives one instance, so a callback registered by an earlier activation can still
     * receive later results.
     */
    private final CDLicense license = CDLicense.shared(app);

    @Test
    public void anyKeyIsRefusedAsInvalid() {
        license.setCustomerID("CUSTOMER");
        license.activateLicense("0123456789ABCDEF", new CDDecoderImageTest.LicenseResults(results));

        assertEquals(CDLicenseResult.CDLicenseStatus.invalid, results.get(0).status);
        assertFalse(license.isLicenseActivated());
        assertNull(license.getLicenseExpirationDate());
        assertTrue(license.getLicensedSymbologies().isEmpty());
        assertTrue(license.getLicensedPerformanceFeatures().isEmpty());
    }

    @Test
    public void emptyKeyIsInvalidAndNullCallbackThrows() {
        license.activateLicense("", new CDDecoderImageTest.LicenseResults(results));
        assertEquals(CDLicenseResult.CDLicenseStatus.invalid, results.get(0).status);
        assertNull(results.get(0).expirationDate);

        try {
            license.activateLicense("0123456789ABCDEF", null);
            fail("a null callback must throw");
        } catch (RuntimeException expected) {
            assertEquals("CDLicenseResultCallback can not be NULL", expected.getMessage());
        }
    }

    @Test
    public void licenseFileIsRefusedOnTheMainThread() {
        // This activation registers the callback that later receives the license file's result;
        // its own result is then cleared.
        license.activateLicense("0123456789ABCDEF", new CDDecoderImageTest.LicenseResults(results));
        results.clear();

        license.loadLicenseFile("license file content");
        // Nothing arrives during the call, because the result is posted to the main thread.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CDLicenseResult.CDLicenseStatus.invalid, results.get(0).status);
        assertFalse(license.isLicenseActivated());
    }
}
