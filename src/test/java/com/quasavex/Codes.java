package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.List;

/**
 * Test pictures: codes drawn black on white into 8-bit grey buffers, and a reset of the decoder's
 * settings.
 */
public final class Codes {

    private Codes() {
    }

    /** A white width x height grey picture with each code drawn at its left offset. */
    public static byte[] grey(int width, int height, Object... formatTextLeft) throws WriterException {
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) 0xFF);
        // The arguments come in threes: format, text, left offset.
        for (int i = 0; i < formatTextLeft.length; i += 3) {
            BarcodeFormat format = (BarcodeFormat) formatTextLeft[i];
            boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
            BitMatrix code = new MultiFormatWriter().encode((String) formatTextLeft[i + 1], format,
                    square ? 200 : 260, square ? 200 : 120);
            int left = (Integer) formatTextLeft[i + 2];
            // The code is centred vertically; a 200-high code in 480 rows starts at row 140.
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Offsets aren't checked: left plus the code's width must not exceed the
                    // picture width, or the code wraps into the next row or runs past the array.
                    if (code.get(x, y)) pixels[(top + y) * width + left + x] = 0;
                }
            }
        }
        return pixels;
    }

    /** An NV21 camera frame: the grey picture as its luminance, neutral colour after it. */
    public static byte[] nv21(int width, int height, Object... formatTextLeft) throws WriterException {
        // NV21 holds width * height luminance bytes, then half as many colour bytes; 640x480 gives
        // 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral in both colour channels, so the frame carries no colour.
        Arrays.fill(frame, (byte) 128);
        System.arraycopy(grey(width, height, formatTextLeft), 0, frame, 0, width * height);
        return frame;
    }

    /** The shared decoder, reset, reading pictures and adding each result to the list. */
    public static CDDecoder imageDecoder(android.content.Context context, List<CDResult> results) {
        resetDecoder();
        CDDecoder decoder = CDDecoder.shared(context);
        decoder.setSource(CDDecoder.CDDecodeMode.image);
        decoder.setCallback(result -> results.addAll(Arrays.asList(result)));
        return decoder;
    }

    /** The device camera that the SDK's Camera1 controller has open. */
    public static android.hardware.Camera cameraDevice(android.content.Context context) {
        return CDCamera.shared(context).camera;
    }

    /**
     * Switches every symbology and the region of interest off in the decoder, whose property
     * table outlives each test.
     */
    public static void resetDecoder() {
        for (int property = 100; property <= 164; property++) {
            NativeLib.getSharedObject().CRD_SET(property, 0);
        }
        for (int property = 306; property <= 309; property++) {
            NativeLib.getSharedObject().CRD_SET(property, 0);
        }
    }
}
