/*
 * Checks what MainApplication.getPackages() gives React Native. The native modules its packages
 * create must include one named LockBookDocu. The unimodule packages of any ModuleRegistryAdapter
 * among them must be exactly the four listed, in that order.
 */
package de.cyvivik.docu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.core.interfaces.Package;

import java.util.ArrayList;
import java.util.List;

/** What the app hands React Native: its modules and the unimodules. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void appPackagesCreateTheLockBookDocuModule() {
        List<String> names = new ArrayList<>();
        for (ReactPackage reactPackage : app.getPackages()) {
            // Each package is asked for modules with a fresh ReactApplicationContext built on the
            // app.
            for (NativeModule module : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
                names.add(module.getName());
            }
        }
        // The collected names are the failure message, so a miss shows which modules did exist.
        assertTrue(names.toString(), names.contains("LockBookDocu"));
    }

    @Test
    public void basePackageListReachesReactNative() {
        List<String> unimodules = new ArrayList<>();
        for (ReactPackage reactPackage : app.getPackages()) {
            if (reactPackage instanceof ModuleRegistryAdapter) {
                for (Package unimodule : ((ModuleRegistryAdapter) reactPackage).getModuleRegistryProvider().getPackages()) {
                    unimodules.add(unimodule.getClass().getSimpleName());
                }
            }
        }
        // Packages are compared by simple class name, and List equality also fixes their order.
        assertEquals(List.of("ConstantsPackage", "DevicePackage", "FileSystemPackage", "ImageLoaderPackage"), unimodules);
    }
}
