// Stands in for React Native's com.facebook.react.bridge.ReactContext: only the members this project calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An Android context that also reaches JavaScript. There is no bridge here: the host plays
 * JavaScript's part and registers the object that receives the calls for each interface.
 */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the host: {@code module} receives the calls native code makes on {@code type}. */
    public <T> void registerJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public <T> T getJSModule(Class<T> type) {
        Object module = jsModules.get(type);
        if (module == null) {
            throw new IllegalStateException("No JavaScript module registered for " + type.getName());
        }
        return type.cast(module);
    }
}
