package com.quasavex.callbacks;

import com.quasavex.CDLicenseResult;

/**
 * Adds the activation outcome and the device id to the error reporting inherited from
 * CDErrorCallback.
 */
public interface CDLicenseResultCallback extends CDErrorCallback {
    /**
     * This callback receives the result of an attempted device activation.
     *
     * @param licenseResult contains an enum describing the result of the attempted activation.
     */
    void onActivationResult(CDLicenseResult licenseResult);

    /**
     * This callback receives the unique device id of the phone/tablet.
     *
     * @param status                    int
     * @param deviceUniqueIdentifierHex Unique ID
     */
    void onDeviceIDResult(int status, String deviceUniqueIdentifierHex);
}
