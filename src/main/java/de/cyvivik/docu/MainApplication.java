package de.cyvivik.docu;

import android.app.Application;

import com.dravavio.reactnativeopenpdf.RNOpenPdfPackage;
import com.evtetra.rn.EvtetraEumPackage;
import com.facebook.react.ReactPackage;

import de.cyvivik.docu.generated.BasePackageList;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The tests find the modules named "RNOpenPdf" and "EvtetraEum" through getPackages, so those
 * packages must stay in this list.
 */
public class MainApplication extends Application {
    /**
     * The packages React Native asks the app for; each call builds new instances.
     */
    public List<ReactPackage> getPackages() {
        // Arrays.asList gives a fixed-size list, so callers can't add packages to it or remove
        // them.
        return Arrays.<ReactPackage>asList(
                new LockBookDocuPackage(),
                new EvtetraEumPackage(),
                new RNOpenPdfPackage(),
                // The unimodules reach React Native through one adapter package.
                new ModuleRegistryAdapter(new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), null))
        );
    }
}
