// Stands in for the unimodule package expo.modules.constants.ConstantsPackage.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

/**
 * Empty here; the real package creates modules.
 */
public class ConstantsPackage implements Package {
}
