/*
 * Exposes ScannerView to JavaScript as the native component named by REACT_CLASS. Each new view
 * gets a callback that forwards every scanned string to JavaScript as an onCodeScanned event with
 * a code field. The decodingEnabled and torchEnabled props are passed straight to the view's
 * setters.
 */
package de.cyvivik.docu;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Unit;

public class ScannerViewManager extends SimpleViewManager<ScannerView> {
    public static final String REACT_CLASS = "ABSScannerView";

    @Nonnull
    @Override
    protected ScannerView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        ScannerView view = new ScannerView(reactContext);
        // The event is addressed by the view's React tag from getId, so only the matching JS
        // component receives it; the lambda returns Unit.INSTANCE because the callback is a Kotlin
        // function returning Unit.
        view.onCodeScanned = s -> {
            WritableMap event = Arguments.createMap();
            event.putString("code", s);
            reactContext
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(view.getId(), "onCodeScanned", event);
            return Unit.INSTANCE;
        };
        return view;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers onCodeScanned as a direct event, whose registrationName is the JS prop that
        // receives it, so a handler passed as onCodeScanned gets each event built in
        // createViewInstance.
        return MapBuilder.<String, Object>builder()
                .put(
                        "onCodeScanned",
                        MapBuilder.builder()
                                .put("registrationName", "onCodeScanned")
                                .build())
                .build();
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "decodingEnabled")
    public void setDecodingEnabled(ScannerView view, boolean decodingEnabled) {
        view.setDecodingEnabled(decodingEnabled);
    }

    @ReactProp(name = "torchEnabled")
    public void setTorchEnabled(ScannerView view, boolean torchEnabled) {
        view.setTorchEnabled(torchEnabled);
    }

    @Override
    public void onDropViewInstance(ScannerView view) {
        super.onDropViewInstance(view);
    }
}
