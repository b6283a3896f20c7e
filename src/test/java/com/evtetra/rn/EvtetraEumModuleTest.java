/*
 * Starts a local BeaconCollector before each test and stops it after. The test finds the
 * EvtetraEum module among the modules the application's packages create. It checks that setup,
 * given an app key and the collector's URL, begins a session whose start beacon reaches the
 * collector with the session id, the key and a connectionType field. A second setup must yield a
 * different session id, whose beacon must also arrive.
 */
package com.evtetra.rn;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtetra.android.Evtetra;
import com.evtetra.collector.BeaconCollector;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import de.cyvivik.docu.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The monitoring agent started from JavaScript through its module. */
@RunWith(RobolectricTestRunner.class)
public class EvtetraEumModuleTest {
    private final BeaconCollector collector = new BeaconCollector(0);
    private EvtetraEumModule module;

    @Before
    public void setUp() throws Exception {
        // The collector starts before the module is looked up, so url() is ready when the test
        // calls setup.
        collector.start();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule nativeModule : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
                if (nativeModule.getName().equals("EvtetraEum")) module = (EvtetraEumModule) nativeModule;
            }
        }
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void setupStartsASessionWhoseStartBeaconReachesTheReportingUrl() throws Exception {
        module.setup("APP-KEY-1", collector.url());
        String firstId = Evtetra.INSTANCE.getSessionId();
        assertNotNull(firstId);
        // The beacon is also the assertion message, so a failure shows exactly what arrived.
        String beacon = collector.next(10, TimeUnit.SECONDS);
        assertTrue(beacon, beacon.contains(firstId) && beacon.contains("APP-KEY-1") && beacon.contains("connectionType="));

        module.setup("APP-KEY-1", collector.url());
        // The session id is read from the single Evtetra.INSTANCE, so a repeated setup with the
        // same key must still change it.
        assertNotEquals(firstId, Evtetra.INSTANCE.getSessionId());
        // The next beacon must carry the new id, so a further beacon from the first session would
        // fail here.
        assertTrue(collector.next(10, TimeUnit.SECONDS).contains(Evtetra.INSTANCE.getSessionId()));
    }
}
