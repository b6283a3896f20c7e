/*
 * Gives React Native one native module, LockBookDocuModule, and one view manager,
 * ScannerViewManager, each created new on every call; only the module receives the context.
 */
package de.cyvivik.docu;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the app's own module and its scanner view with React Native.
 */
public class LockBookDocuPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // singletonList is immutable, so callers cannot add modules to the returned list.
        return Collections.<NativeModule>singletonList(new LockBookDocuModule(reactContext));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new ScannerViewManager());
    }
}
