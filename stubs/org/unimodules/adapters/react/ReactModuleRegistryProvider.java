// Stands in for the unimodules class org.unimodules.adapters.react.ReactModuleRegistryProvider: only the members
// this project calls.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

/**
 * Holds the unimodule packages an app registers.
 */
public class ReactModuleRegistryProvider {
    private final List<Package> packages;

    /** {@code singletonModules} is unused here; apps pass null. */
    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
        // The real provider also keeps singletonModules.
        this.packages = packages;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
