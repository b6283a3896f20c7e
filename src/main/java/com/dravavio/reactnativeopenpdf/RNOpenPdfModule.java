package com.dravavio.reactnativeopenpdf;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class RNOpenPdfModule extends ReactContextBaseJavaModule {
  private static final String TAG = "RNOpenPdf";

  public RNOpenPdfModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript reaches the module under this name, and Example looks it up by the same name.
    return "RNOpenPdf";
  }

  /**
   * Opens the PDF file at {@code path} in the device's viewer; a missing file is only logged.
   */
  @ReactMethod
  public void open(String path) {
    File file = new File(path);
    // A missing file ends here with a warning, and JavaScript is told nothing because open returns
    // no value.
    if (!file.exists()) {
      Log.w(TAG, "File not found: " + path);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
    // Started from the application context, so the viewer needs a task of its own.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getReactApplicationContext().getApplicationContext().startActivity(intent);
  }
}
