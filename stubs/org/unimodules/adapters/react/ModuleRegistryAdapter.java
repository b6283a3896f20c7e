// Stands in for the unimodules class org.unimodules.adapters.react.ModuleRegistryAdapter: only the members this
// project calls.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the provider's unimodule packages to React Native as one React package. Here it creates
 * no modules or views; the host reads the packages through {@link #getModuleRegistryProvider()}.
 */
public class ModuleRegistryAdapter implements ReactPackage {
    private final ReactModuleRegistryProvider moduleRegistryProvider;

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
        this.moduleRegistryProvider = moduleRegistryProvider;
    }

    public ReactModuleRegistryProvider getModuleRegistryProvider() {
        return moduleRegistryProvider;
    }

    /**
     * Empty here; the real adapter builds modules and views from its registry.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
