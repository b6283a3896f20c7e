package com.evtetra.rn;

import com.evtetra.android.Evtetra;
import com.evtetra.android.core.EvtetraConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The agent's module for JavaScript: setup starts monitoring with the app's key and reporting URL.
 */
public class EvtetraEumModule extends ReactContextBaseJavaModule {
    public EvtetraEumModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "EvtetraEum";
    }

    /**
     * Each call starts a new session and sends its start beacon.
     */
    @ReactMethod
    public void setup(String key, String reportingUrl) {
        // The application context is passed, so the agent never holds an activity. Key and URL are
        // passed on without checks.
        Evtetra.setup(getReactApplicationContext().getApplicationContext(), new EvtetraConfig(key, reportingUrl));
    }
}
