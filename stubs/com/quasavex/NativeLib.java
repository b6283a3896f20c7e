// Stands in for the SDK's native decoder library: a property table, with decoding handed to ZXing.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the SDK's native decoder library. It keeps the decoder's property table (a
 * property never set reads 0) and hands decoding to ZXing. Only the members the SDK's Java code
 * calls are here. The license is always refused, and decoding does not depend on it.
 */
public class NativeLib {

    /** License response code for a refused key or license file; CDLicense reads it as invalid. */
    static final int LICENSE_REFUSED = 1;
    /** Decode status for "no symbology enabled". */
    static final int NO_SYMBOLOGY_ENABLED = 905;
    /** Property 420 value of a configuration QR code. */
    static final int CONFIG_CODE = 101;

    private static final byte[] VERSION = "zxing-3.5.3 replacement 1.0".getBytes(StandardCharsets.US_ASCII);

    /** Symbology enable properties written by the symbology classes (Go Code 100 to Canada Post 164). */
    private static final int FIRST_ENABLE = 100;
    private static final int LAST_ENABLE = 164;

    /** Enable property of each format ZXing reads, and its code: the ordinal in CDSymbologyType. */
    private static final Map<BarcodeFormat, int[]> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.DATA_MATRIX, new int[]{101, 2});
        FORMATS.put(BarcodeFormat.QR_CODE, new int[]{102, 3});
        FORMATS.put(BarcodeFormat.AZTEC, new int[]{103, 4});
        FORMATS.put(BarcodeFormat.MAXICODE, new int[]{104, 5});
        FORMATS.put(BarcodeFormat.PDF_417, new int[]{105, 6});
        FORMATS.put(BarcodeFormat.CODE_39, new int[]{111, 8});
        FORMATS.put(BarcodeFormat.ITF, new int[]{113, 9});
        FORMATS.put(BarcodeFormat.CODABAR, new int[]{114, 10});
        FORMATS.put(BarcodeFormat.CODE_128, new int[]{110, 11});
        FORMATS.put(BarcodeFormat.CODE_93, new int[]{112, 12});
        FORMATS.put(BarcodeFormat.UPC_A, new int[]{115, 13});
        FORMATS.put(BarcodeFormat.UPC_E, new int[]{116, 14});
        FORMATS.put(BarcodeFormat.EAN_13, new int[]{117, 15});
        FORMATS.put(BarcodeFormat.EAN_8, new int[]{118, 16});
        FORMATS.put(BarcodeFormat.RSS_14, new int[]{119, 17});
        FORMATS.put(BarcodeFormat.RSS_EXPANDED, new int[]{122, 23});
    }

    private static final NativeLib sharedObject = new NativeLib();

    private final Map<Integer, Integer> values = new HashMap<>();
    private final Map<Integer, ByteBuffer> buffers = new HashMap<>();
    private final List<Decoded> results = new ArrayList<>();
    private int maxCodes = 1;
    private int totalMillis;

    /** One decoded code, as the result properties report it. */
    private static final class Decoded {
        byte[] data;
        byte[] corners;
        int symbology;
        int modifier;
        int config;
    }

    private NativeLib() {
    }

    public static NativeLib getSharedObject() {
        return sharedObject;
    }

    public void loadNativeDecoderLibrary() {
    }

    public synchronized int CRD_CREATE() {
        return 1;
    }

    /** Frees the last results; the settings stay, since the symbology classes may write them first. */
    public synchronized int CRD_DESTROY() {
        results.clear();
        totalMillis = 0;
        return 0;
    }

    public synchronized int CRD_SET(int propId, int value) {
        values.put(propId, value);
        return 0;
    }

    public synchronized int CRD_SET(int propId, boolean value) {
        return CRD_SET(propId, value ? 1 : 0);
    }

    public synchronized int CRD_SET(int propId, ByteBuffer buffer) {
        buffers.put(propId, buffer);
        return propId == 37 ? LICENSE_REFUSED : 0;
    }

    public synchronized int CRD_GET(int propId, int index) {
        switch (propId) {
            case 28:
            case 29:
                return compoundGain();
            case 398:
                return VERSION.length;
            case 405:
                return CRD_GET_MULTI(405, index);
            case 411:
                return totalMillis;
            default:
                return value(propId);
        }
    }

    public synchronized byte[] CRD_GET2(int propId, int size) {
        byte[] bytes = propId == 399 ? VERSION : new byte[0];
        return Arrays.copyOf(bytes, Math.max(0, size));
    }

    public synchronized int CRD_GET_MULTI(int propId, int index) {
        if (index < 0 || index >= results.size()) {
            return 0;
        }
        Decoded d = results.get(index);
        switch (propId) {
            case 402:
                return d.symbology;
            case 403:
                return d.data.length;
            case 405:
                return d.modifier;
            case 411:
                return totalMillis;
            case 420:
                return d.config;
            default:
                return 0;
        }
    }

    public synchronized byte[] CRD_GET_MULTI2(int propId, int size, int index) {
        byte[] bytes = new byte[0];
        if (index >= 0 && index < results.size()) {
            if (propId == 404) {
                bytes = results.get(index).data;
            } else if (propId == 400) {
                bytes = results.get(index).corners;
            }
        }
        return Arrays.copyOf(bytes, Math.max(0, size));
    }

    public synchronized int CRD_INIT_MULTI(int count) {
        maxCodes = Math.max(1, count);
        return 0;
    }

    public synchronized int CRD_FREE_VERIFIER() {
        return 0;
    }

    // Handle forms: the SDK passes handle 1, and they reach the same property table.

    public synchronized int CRD_Set(int handle, int propId, int value) {
        return CRD_SET(propId, value);
    }

    public synchronized int CRD_Set(int handle, int propId, ByteBuffer buffer) {
        return CRD_SET(propId, buffer);
    }

    public synchronized int CRD_Get(int handle, int propId, int index) {
        return CRD_GET(propId, index);
    }

    public synchronized int CRD_InitVerifier(int handle, int width, int height, int crBase, int cdBase) {
        return 0;
    }

    public synchronized int CRD_FreeVerifier(int handle) {
        return 0;
    }

    /** Loading a license file: always refused. */
    public synchronized void update(String licenseContent, int[] result) {
        result[0] = LICENSE_REFUSED;
    }

    /**
     * Decodes the image in properties 0 to 3, inside the region of interest 306 to 309 when its
     * width and height are set. Returns the number of codes found, or 905 when no symbology is
     * enabled.
     */
    public synchronized int CRD_DECODE_MULTI(int maxResults) {
        long start = System.currentTimeMillis();
        results.clear();
        totalMillis = 0;

        boolean anyEnabled = false;
        for (int id = FIRST_ENABLE; id <= LAST_ENABLE; id++) {
            anyEnabled |= value(id) != 0;
        }
        if (!anyEnabled) {
            return NO_SYMBOLOGY_ENABLED;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, int[]> e : FORMATS.entrySet()) {
            if (value(e.getValue()[0]) != 0) {
                formats.add(e.getKey());
            }
        }

        int width = value(1);
        int height = value(2);
        int left = 0;
        int top = 0;
        int w = width;
        int h = height;
        if (value(308) > 0 && value(309) > 0) {
            left = Math.max(0, value(306));
            top = Math.max(0, value(307));
            w = Math.min(value(306) + value(308), width) - left;
            h = Math.min(value(307) + value(309), height) - top;
        }
        byte[] grey = grey(buffers.get(0), width, value(3), left, top, w, h);
        if (formats.isEmpty() || grey == null) {
            return 0;
        }

        int limit = maxResults > 0 ? Math.min(maxCodes, maxResults) : maxCodes;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false)));

        List<Result> found = new ArrayList<>();
        try {
            for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                if (found.size() < limit) {
                    found.add(r);
                }
            }
        } catch (ReaderException e) {
            // no code found
        }

        totalMillis = (int) (System.currentTimeMillis() - start);
        for (Result r : found) {
            Decoded d = new Decoded();
            d.data = r.getText().getBytes(StandardCharsets.UTF_8);
            d.symbology = FORMATS.get(r.getBarcodeFormat())[1];
            d.corners = corners(r.getResultPoints(), r.getBarcodeFormat() == BarcodeFormat.QR_CODE, left, top);
            Object id = r.getResultMetadata() == null ? null
                    : r.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
            String identifier = id == null ? "" : id.toString();
            d.modifier = identifier.isEmpty() ? 0 : identifier.charAt(identifier.length() - 1);
            d.config = r.getBarcodeFormat() == BarcodeFormat.QR_CODE && r.getText().startsWith("CDSDK") ? CONFIG_CODE : 0;
            results.add(d);
        }
        return results.size();
    }

    private int value(int propId) {
        return values.getOrDefault(propId, 0);
    }

    /** 100 × target brightness (30) ÷ the mean brightness of the AGC region (302-305) of image 50-53. */
    private int compoundGain() {
        byte[] region = grey(buffers.get(50), value(51), value(53), value(302), value(303), value(304), value(305));
        if (region == null) {
            return 0;
        }
        long sum = 0;
        for (byte b : region) {
            sum += b & 0xFF;
        }
        long mean = Math.max(1, sum / region.length);
        return (int) (100L * value(30) / mean);
    }

    /**
     * Copies the w × h region at (left, top) of an 8-bit image as one grey byte per pixel. layout
     * is the channel count (1 to 4) or, above 4, the row stride in bytes. Returns null when the
     * region is empty or outside the buffer.
     */
    private static byte[] grey(ByteBuffer buffer, int width, int layout, int left, int top, int w, int h) {
        if (buffer == null || width <= 0 || w <= 0 || h <= 0 || left < 0 || top < 0 || left + w > width) {
            return null;
        }
        int pixelStride = layout > 4 ? 1 : Math.max(1, layout);
        int rowStride = layout > 4 ? layout : width * pixelStride;
        ByteBuffer in = buffer.duplicate();
        in.clear();
        if ((long) (top + h - 1) * rowStride + (long) (left + w - 1) * pixelStride >= in.capacity()) {
            return null;
        }
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in.get((top + y) * rowStride + (left + x) * pixelStride);
            }
        }
        return out;
    }

    /**
     * Four corners as 32 bytes of little-endian x, y ints, in full-image coordinates. Two points
     * (a 1D scan line) become a thin box, three (QR finder patterns) a parallelogram.
     */
    private static byte[] corners(ResultPoint[] points, boolean qr, int dx, int dy) {
        List<float[]> p = new ArrayList<>();
        for (ResultPoint point : points == null ? new ResultPoint[0] : points) {
            if (point != null) {
                p.add(new float[]{point.getX(), point.getY()});
            }
        }
        List<float[]> c = new ArrayList<>();
        if (p.size() == 1) {
            c = Arrays.asList(p.get(0), p.get(0), p.get(0), p.get(0));
        } else if (p.size() == 2) {
            float[] a = p.get(0);
            float[] b = p.get(1);
            float nx = (a[1] - b[1]) / 10;
            float ny = (b[0] - a[0]) / 10;
            c = Arrays.asList(new float[]{a[0] - nx, a[1] - ny}, new float[]{b[0] - nx, b[1] - ny},
                    new float[]{b[0] + nx, b[1] + ny}, new float[]{a[0] + nx, a[1] + ny});
        } else if (p.size() == 3 || (qr && p.size() > 3)) {
            // bottom left, top left, top right: the fourth corner completes the parallelogram
            float[] bl = p.get(0);
            float[] tl = p.get(1);
            float[] tr = p.get(2);
            c = Arrays.asList(tl, tr, new float[]{bl[0] + tr[0] - tl[0], bl[1] + tr[1] - tl[1]}, bl);
        } else if (p.size() > 3) {
            c = new ArrayList<>(p.subList(0, 4));
            float cx = (c.get(0)[0] + c.get(1)[0] + c.get(2)[0] + c.get(3)[0]) / 4;
            float cy = (c.get(0)[1] + c.get(1)[1] + c.get(2)[1] + c.get(3)[1]) / 4;
            c.sort(Comparator.comparingDouble(q -> Math.atan2(q[1] - cy, q[0] - cx)));
        }
        ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        for (float[] q : c) {
            out.putInt(Math.round(q[0]) + dx).putInt(Math.round(q[1]) + dy);
        }
        return out.array();
    }
}
