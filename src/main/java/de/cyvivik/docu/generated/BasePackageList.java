/*
 * Builds a list of four module packages (constants, device, file system and image loader),
 * creating new instances on each call.
 */
package de.cyvivik.docu.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.device.DevicePackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
    public List<org.unimodules.core.interfaces.Package> getPackageList() {
        // Arrays.asList returns a fixed-size list, so callers that add or remove entries get an
        // exception.
        return Arrays.<org.unimodules.core.interfaces.Package>asList(
                new ConstantsPackage(),
                new DevicePackage(),
                new FileSystemPackage(),
                new ImageLoaderPackage()
        );
    }
}
