package com.quasavex.callbacks;

import com.quasavex.CDResult;

/**
 * Callback that delivers the results of a decode as an array.
 */
public interface CDDecoderLibraryCallback {
    /**
     * This method receives an array of CDResult objects. To use it, implement this function
     * in an object that implements the {@link CDDecoderLibraryCallback} interface.
     *
     * @param result CDResult[]
     */

    void getCDResult(CDResult[] result);
}
