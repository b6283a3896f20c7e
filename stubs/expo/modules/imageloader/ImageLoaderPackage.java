// Stands in for the unimodule package expo.modules.imageloader.ImageLoaderPackage.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

/**
 * Empty here; the real package creates modules.
 */
public class ImageLoaderPackage implements Package {
}
