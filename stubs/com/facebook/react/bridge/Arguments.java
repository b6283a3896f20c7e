// Stands in for React Native's com.facebook.react.bridge.Arguments: only the members this project calls.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        // A plain Java map here; React Native's createMap builds a native-backed one.
        return new WritableMap();
    }
}
