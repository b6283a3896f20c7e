// Stands in for React Native's com.facebook.react.bridge.NativeModule: only the members this project calls.
package com.facebook.react.bridge;

/**
 * A native module; JavaScript looks it up by its name.
 */
public interface NativeModule {
    String getName();
}
