// Stands in for the unimodule package expo.modules.device.DevicePackage.
package expo.modules.device;

import org.unimodules.core.interfaces.Package;

/**
 * Empty here; the real package creates modules.
 */
public class DevicePackage implements Package {
}
