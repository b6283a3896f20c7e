// Stands in for the unimodules interface org.unimodules.core.interfaces.Package.
package org.unimodules.core.interfaces;

/**
 * A unimodule package the app hands to React Native through the module registry adapter.
 */
public interface Package {
}
