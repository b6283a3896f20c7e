/*
 * Registers one native module, RNOpenPdfModule, built with the given React application context,
 * and supplies no view managers, so the package adds module methods to the JavaScript side but no
 * native UI components.
 */
package com.dravavio.reactnativeopenpdf;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNOpenPdfPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new RNOpenPdfModule(reactContext));
  }
}
