// Stands in for React Native's com.facebook.react.uimanager.events.RCTEventEmitter.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/**
 * JavaScript's receiver of view events; the host registers its implementation on the React
 * context.
 */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
