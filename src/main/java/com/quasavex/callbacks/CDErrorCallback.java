/*
 * Receives an error as a single message string.
 */
package com.quasavex.callbacks;

public interface CDErrorCallback {
    void onError(String message);
}
