package com.quasavex;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.quasavex.internal.Debug;
import com.quasavex.utils.PrefUtil;
import com.quasavex.utils.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Helpers shared by the decoder, the camera controllers and the settings classes.
 */
final class CDUtilities {
    private static final double ASPECT_TOLERANCE = 0.1;

    static int imageCounter = 0;

    private CDUtilities() {
    }

    /**
     * Writes the bitmap as a PNG file into the SDK's image folder, which deleteImages clears.
     */
    static void saveBitmap(Context context, String name, Bitmap bitmap) {
        File folder = new File(context.getExternalFilesDir(null), CDDecoder.IMAGE_FOLDER);
        // The exists check is needed because mkdirs also returns false when the folder already
        // exists.
        if (!folder.exists() && !folder.mkdirs()) {
            Debug.error("CDL", "Could not create " + folder);
            return;
        }
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Debug.error("CDL", "Could not save " + file, e);
        }
    }

    /**
     * @param encoding a charset name, or CDDecoder.ENCODE_HEX for hex digits
     */
    static String bytesToString(byte[] bytes, String encoding) {
        if (CDDecoder.ENCODE_HEX.equalsIgnoreCase(encoding)) {
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask stops sign extension, so (byte) -1 gives "FF" and not "FFFFFFFF". An
                // empty array gives an empty string.
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        }
        // Charset.forName throws for an unknown or null charset name.
        return new String(bytes, Charset.forName(encoding));
    }

    /**
     * Joins four bytes, the most significant first.
     */
    static int bytesToInt(byte b3, byte b2, byte b1, byte b0) {
        // For example, 0x12, 0x34, 0x56, 0x78 gives 0x12345678. The masks stop a negative byte
        // from setting the higher bits.
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    /**
     * The decoder's symbology code is the position in CDSymbologyType; 0 and unknown codes give
     * undefined.
     */
    static CDSymbology.CDSymbologyType symbologyTypeFromCode(int code) {
        CDSymbology.CDSymbologyType[] types = CDSymbology.CDSymbologyType.values();
        // Negative codes and codes from types.length upward also give undefined.
        return (code > 0 && code < types.length) ? types[code] : CDSymbology.CDSymbologyType.undefined;
    }

    static String toVersionString(byte[] bytes) {
        // trim also strips NUL padding, because it removes every char up to U+0020.
        return new String(bytes, StandardCharsets.US_ASCII).trim();
    }

    static Size getSizeForResolution(CDCamera.CDResolution resolution) {
        switch (resolution) {
            case res3840x2160:
                return new Size(3840, 2160);
            case res1920x1080:
                return new Size(1920, 1080);
            case res640x480:
                return new Size(640, 480);
            case res1280x720:
            // Any other value falls back to 1280x720. A null resolution throws in the switch.
            default:
                return new Size(1280, 720);
        }
    }

    static Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height, double aspectRatio) {
        int[][] candidates = new int[sizes.size()][];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = new int[]{sizes.get(i).width, sizes.get(i).height};
        }
        return closestSize(candidates, height, aspectRatio);
    }

    static Size getOptimalOutputSize(android.util.Size[] sizes, int width, int height, double aspectRatio) {
        int[][] candidates = new int[sizes.length][];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = new int[]{sizes[i].getWidth(), sizes[i].getHeight()};
        }
        return closestSize(candidates, height, aspectRatio);
    }

    static Size getBestPreviewSize(Camera camera, int width, int height) {
        // The ratio is height over width, so a 1280x720 request asks for 0.5625.
        return getOptimalPreviewSize(camera.getParameters().getSupportedPreviewSizes(), width, height,
                (double) height / width);
    }

    /**
     * The size closest in height to the requested one among those of the requested aspect ratio
     * (height over width), or among all sizes when none has that ratio.
     */
    private static Size closestSize(int[][] sizes, int height, double aspectRatio) {
        int[] best = null;
        // The first pass considers only sizes within ASPECT_TOLERANCE of the ratio. The second
        // pass, over all sizes, runs only if the first found none.
        for (boolean matchRatio : new boolean[]{true, false}) {
            for (int[] size : sizes) {
                // The tolerance is absolute. Against 0.5625, a 640x480 size (0.75) is off by
                // 0.1875 and is skipped.
                if (matchRatio && Math.abs((double) size[1] / size[0] - aspectRatio) > ASPECT_TOLERANCE) continue;
                // The comparison is strict, so of two sizes equally close in height the earlier
                // one wins.
                if (best == null || Math.abs(size[1] - height) < Math.abs(best[1] - height)) best = size;
            }
            if (best != null) break;
        }
        // An empty size list gives null.
        return best == null ? null : new Size(best[0], best[1]);
    }

    static ByteBuffer toByteBuffer(char[] chars) {
        return NativeStringEncoder.encode(new String(chars));
    }

    /**
     * Stores the settings of a configuration code, "key=value" separated by spaces, in the
     * settings file: whole numbers as ints, anything else as text.
     */
    static void applyConfigCode(Context context, String code) {
        for (String setting : code.trim().split("\\s+")) {
            int equals = setting.indexOf('=');
            // This skips tokens with no '=' (-1) and tokens that start with '=' (0).
            if (equals <= 0) continue;
            String key = setting.substring(0, equals);
            // Only the first '=' splits, so the value may itself contain '='.
            String value = setting.substring(equals + 1);
            try {
                // Values such as "3.5" or numbers beyond int range fail to parse and are stored as
                // text instead.
                PrefUtil.storeSettingsToPreferences(context, key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                PrefUtil.storeSettingsToPreferences(context, key, value);
            }
            Debug.debug("CDL", "applyConfigCode: " + key + "=" + value);
        }
    }

    /**
     * @return the license key that a license code holds between quotes after its marker, or "".
     */
    static String licenseKeyFromCode(Context context, String code) {
        int start = code.indexOf(CDDecoder.QRCONFIGLIC);
        if (start < 0) return "";
        start += CDDecoder.QRCONFIGLIC.length();
        // This uses the first marker found. A missing closing quote gives "".
        int end = code.indexOf('"', start);
        return end < 0 ? "" : code.substring(start, end);
    }
}
