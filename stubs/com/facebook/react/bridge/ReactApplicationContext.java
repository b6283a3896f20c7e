// Stands in for React Native's com.facebook.react.bridge.ReactApplicationContext: only the members this project calls.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The React context of the whole app; it wraps the application context.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
