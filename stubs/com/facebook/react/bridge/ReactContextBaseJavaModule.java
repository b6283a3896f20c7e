// Stands in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule: only the members this project calls.
package com.facebook.react.bridge;

/**
 * A native module that keeps the React context it was created for.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
