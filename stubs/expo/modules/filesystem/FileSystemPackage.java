// Stands in for the unimodule package expo.modules.filesystem.FileSystemPackage.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

/**
 * Empty here; the real package creates modules.
 */
public class FileSystemPackage implements Package {
}
