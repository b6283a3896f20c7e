// Stands in for React Native's com.facebook.react.uimanager.ViewManager: only the members this project calls.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

/**
 * Creates and drops the native views of one component type. The host calls {@link #createView}
 * where React Native's UI manager would, and the {@code @ReactProp} setters directly.
 */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * No view id set here; React Native gives the view its tag as id.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Events sent straight to the view's JavaScript handler, by event name; null for none. */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void onDropViewInstance(T view) {
    }
}
