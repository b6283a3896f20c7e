/*
 * Registers a native module that JavaScript reaches as NativeModules.LockBookDocu; it has no
 * bridged methods, only the name returned by getName.
 */
package de.cyvivik.docu;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class LockBookDocuModule extends ReactContextBaseJavaModule {
    public LockBookDocuModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "LockBookDocu";
    }
}
