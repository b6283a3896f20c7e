package com.quasavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.quasavex.callbacks.CDDecoderLibraryCallback;
import com.quasavex.internal.Debug;
import com.quasavex.utils.PrefUtil;
import com.quasavex.utils.Size;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Barcode decoding library which receives images either from the device's camera
 * or from calls to decode().
 * </p>
 * <p>
 * CDDecoder is implemented as a singleton. Therefore, CDDecoder cannot be
 * subclassed and it will always return the same shared instance.
 * </p>
 */
public class CDDecoder {

    /**
     * Exposure stops for MODE2 AGC, each double the one before; applyAgcGain moves at most one
     * step per call.
     */
    private static final double[] exposureStops = new double[]{1.0d, 2.0d, 4.0d, 8.0d, 16.0d, 32.0d, 64.0d, 128.0d};
    /**
     * Static, so it is shared across instances. The count timer resets it every minute.
     */
    private static int decodesPerMinute = 0;
    public static final String QRCONFIGLIC = "CDSDKLIC\"";
    public static final String ENCODE_HEX = "HEX";
    static final String IMAGE_FOLDER = "CortexDecoder";
    HandlerThread cameraThread;
    HandlerThread decoderThread;
    Handler backgroundHandler;
    Handler decoderHandler;
    private Handler decodeCountHandler;
    private ByteBuffer frameBuffer;
    private ByteBuffer scaledBuffer;
    private ByteBuffer roiBuffer;
    private ByteBuffer previewBuffer;
    private ByteBuffer debugBuffer;
    private ByteBuffer resultBuffer;
    private ByteBuffer calibrationBuffer;
    private LicenseManager cacheHelper;
    private NativeLib nativeLib;
    private ByteBuffer pendingBuffer;
    private CDDevice device;
    private CDLicense license;
    private CDResult currentResult;
    private CDCamera camera;
    private List<CDResult> decodeResults;
    private CDPerformanceFeatures performanceFeatures;
    private LinkedHashSet<CDResult> multiFrameResultSet;
    private CDCustomMode customModeValue;
    private CDDecoderLibraryCallback decoderCallback;
    private int[] pixelBuffer;
    private HandlerThread saveThread;
    private Handler saveHandler;
    private boolean saveImages;
    private Bitmap decodedImage;
    private Bitmap debugImage;
    private Bitmap currentImage;
    private long lastDecodeDuration;
    private boolean decoding = true;
    /**
     * Views added by drawHighlights and removed by removeOverlays, both on the main thread.
     */
    private ArrayList<BarcodeOverlayView> overlayViews = new ArrayList<>();
    private int executionCount = 0;
    private String encoding = "UTF-8";
    private int barcodeCount = 1;
    /**
     * -1 means no explicit limit, in which case decode() uses its resolution default.
     */
    private int timeLimit = -1;
    private boolean codewordsEnabled = false;
    private boolean multiCodeByPriority = false;
    private CDImageSaving imageSaving = CDImageSaving.disable;
    private int savedImageCount = 0;
    /**
     * Range 0 to 10; image capture needs 2 or more.
     */
    private int picklistMode = 10;
    /**
     * Starts open so closeSharedObject() does not wait when no decode is running; decode() closes
     * it only around the native call.
     */
    private ConditionVariable decodeLock = new ConditionVariable(true);
    private boolean autoFocusByInterval = false;
    private boolean autoFocusByCount = false;
    private boolean decodeAllAtOnce = true;
    private boolean duplicateCheckEnabled = false;
    /**
     * Keys of reported barcodes for isDuplicateBarcode(); the set grows until the check runs while
     * disabled.
     */
    private HashSet<String> seenBarcodeKeys = new HashSet<>(2000);
    /**
     * Compared by reference in decode(), so a frame passed as this exact buffer is never captured
     * as an image.
     */
    private ByteBuffer emptyBuffer = ByteBuffer.allocateDirect(100);
    private boolean multiFrameEnabled = false;
    private List<CDSymbology.CDSymbologyType> multiFrameSymbologies = new ArrayList<>();
    private LinkedHashSet<String> multiFrameData = new LinkedHashSet<>();
    /**
     * Stays 0 until setBarcodesToDecode() runs with multi-frame mode on; at 0 no results are
     * collected.
     */
    private int multiFrameLimit = 0;
    private int securityLevelValue = 0;
    private List<Integer> decodeTimes = new ArrayList<>();
    private List<List<PointF>> barcodeCorners = new ArrayList<>();
    private CDDecodeMode decodeSource = CDDecodeMode.camera;
    private String lastBarcodeData = "";
    private long lastDecodeMillis = 0;
    private long duplicateDelayMillis = 0;
    /**
     * 0 selects the first-frame gain property in runAgcDecode.
     */
    private int agcSequenceNumber = 0;
    int agcIsoCount = 0;
    private int agcIsoDelay = 20;
    int agcExposureCount = 0;
    private int agcExposureDelay = 20;
    CDAGCMode agcMode = CDAGCMode.DISABLE;
    /**
     * -1 marks an initial value not yet recorded; setAGC(AUTO) skips those.
     */
    int initialIso = -1;
    long initialExposureTime = -1;
    int initialExposureCompensation = -1;
    /**
     * The default and also the lowest allowed target; setAGCTargetBrightness clamps to 115 to 255.
     */
    private int agcTargetBrightness = 115;
    private long fixedExposureTime = -1;
    private float fixedIso = -1;
    private CompoundGainMethod agcMethod = CompoundGainMethod.METHOD1;
    private static CDDecoder sharedInstance;
    private static Context appContext;
    private DisplayMetrics displayMetrics;
    private SharedPreferences sharedPreferences;
    private WindowManager windowManager;
    Handler mainHandler;

    /**
     * The order matters. initDependencies() fills nativeLib, license, camera, device and
     * performanceFeatures before any of them is used below. The camera thread starts before
     * setSource() can create a camera controller. The native handle is created in
     * loadNativeDecoder() before initNativeSettings() writes to it. Only shared() calls this
     * constructor.
     */
    private CDDecoder(Context context) {
        appContext = context;

        // Init dependencies
        initDependencies();

        // Context is required
        if (appContext == null) {
            Debug.error("CDL", "Context must not be null:", new Throwable());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Debug.ferror("CDL", "camera permission not granted! Camera API set to camera1");
        }

        // Ensure the external files directory exists
        File root = appContext.getExternalFilesDir(null);
        if (!root.exists()) {
            root.mkdirs();
        }

        mainHandler = new Handler(Looper.getMainLooper());

        startBackgroundThread();

        // Set default values
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        sharedPreferences.edit();
        emptyBuffer.rewind();
        barcodeCorners.clear();
        decodeTimes.clear();
        device.setVibration(false);

        // For Highlight Barcode
        windowManager = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Prepare the device's beep and vibration
        if (device.beepPlayer == null) {
            device.beepPlayer = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        if (device.vibrator == null) {
            device.vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }

        //Init license
        license.isLicenseActivated();
        loadNativeDecoder();
        initNativeSettings();
        
        // Default decode source is camera
        if (!isNoCamera()) {
            // Image mode is left as it is; otherwise the camera source is set up, which also
            // starts the bitmap save thread.
            setSource(CDDecodeMode.camera);
        }
    }

    /**
     * The count is zeroed even when no timer is running.
     */
    private void stopDecodeCountTimer() {

        decodesPerMinute = 0;

        if (decodeCountHandler == null)
            return;

        Debug.debug("CDL", "stopDecodeCountPerMinHandler()");
        decodeCountHandler.removeCallbacksAndMessages(null);
        decodeCountHandler = null;
    }

    /**
     * Vibrates for 300 ms only when vibration is enabled on the device, which the constructor
     * turns off.
     */
    private void vibrate() {

        if (device.getVibration()) {

            Vibrator v = device.vibrator;
            if (v != null) {
                v.vibrate(300);
            }
        }
    }

    private int createHandle() {
        return getNativeLib().CRD_CREATE();
    }

    /**
     * Returns the index of the stop closest to the given time. Ties go to the lower stop because
     * only a strictly smaller difference wins: 3 lies midway between 2 and 4 and gives index 1.
     * Values above 128 give 7 and values below 1 give 0.
     */
    private int nearestExposureIndex(double exposureTimeMillis) {
        int bestIndex = 0;
        double minDiff = Math.abs(exposureStops[0] - exposureTimeMillis);

        for (int i = 0; i < exposureStops.length; i++) {
            double diff = Math.abs(exposureStops[i] - exposureTimeMillis);
            if (diff < minDiff) {
                minDiff = diff;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    private int decodeMulti(int maxResults) {
        return getNativeLib().CRD_DECODE_MULTI(maxResults);
    }

    private int getNativeValue(int propId, int index) {
        return getNativeLib().CRD_GET(propId, index);
    }

    private int setNativeBuffer(int propId, ByteBuffer buffer) {
        return getNativeLib().CRD_SET(propId, buffer);
    }

    private int setNativeFlag(int propId, boolean flag) {
        return getNativeLib().CRD_SET(propId, (flag ? 1 : 0));
    }

    /**
     * Maps the verifier to the value sent as property 35 on each decode: ISO15415 gives 1, AIMDPM
     * 2, and NONE or anything else 0.
     */
    private int verifierCode(CDPerformanceFeatures.CDVerifier verifier) {

        switch (verifier) {
            case ISO15415:
                return 1;
            case AIMDPM:
                return 2;
            default:
                return 0;
        }
    }

    private Bitmap createScannedBitmap(ByteBuffer buffer, int width, int height, long decodeDuration) {
        return createLabeledBitmap(buffer, width, height, decodeDuration, null, null);
    }

    /**
     * Builds an opaque ARGB_8888 copy of an 8-bit grey frame with the native ROI outlined in red.
     * It reads one byte per pixel from position 0, so the buffer needs at least width × height
     * bytes whatever the channel count. A grey value of 0x80 becomes 0xFF808080. pixelBuffer is
     * reused as long as the pixel count stays the same.
     */
    private Bitmap createLabeledBitmap(ByteBuffer buffer, int width, int height, long decodeDuration,
                                       String barcodeData, String symbology) {

        Debug.debug("CDL", "CAB" + " - width=" + width + " height=" + height);

        long start = System.currentTimeMillis();

        // Grayscale frame to ARGB_8888 bitmap
        buffer.rewind();
        int numPixels = width * height;
        if (pixelBuffer == null || pixelBuffer.length != numPixels) {
            pixelBuffer = new int[numPixels];
        }

        for (int i = 0; i < numPixels; i++) {
            int y = buffer.get() & 0xFF;
            int color = 0xFF000000 | (y << 16) | (y << 8) | y;
            pixelBuffer[i] = color;
        }

        Bitmap thisBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        thisBitmap.setPixels(pixelBuffer, 0, width, 0, 0, width, height);

        // Overlay bitmap with the ROI
        final Canvas canvas = new Canvas(thisBitmap);
        final Paint linePaint = new Paint();
        final Paint textPaint = new Paint();

        // Draw ROI rectangle
        Rect roi = getRegionOfInterest();
        // The native ROI is zero-sized when ROI decoding is off, and then no outline is drawn. The
        // stroke is 2 dp, converted with the screen density, while the rectangle is in frame
        // pixels.
        if (roi != null && roi.height() != 0 && roi.width() != 0) {
            linePaint.setColor(Color.RED);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(appContext.getResources().getDisplayMetrics().density * 2);
            Debug.debug("CDL", "CAB" + " - ROI " + roi);
            canvas.drawRect(roi.left, roi.top, roi.right, roi.bottom, linePaint);
        }

        textPaint.setColor(Color.WHITE);

        long paintTime = System.currentTimeMillis() - start;

        Debug.verbose("CDL", "Bitmap paint time " + paintTime + " ms");
        return thisBitmap;
    }

    /**
     * Turns the native compound gain into a new ISO and, in MODE2, a new exposure stop. METHOD1
     * scales the ISO by the squared gain ratio, METHOD2 by the plain ratio, and METHOD3 by g² /
     * ((g + 100) × 50). With ISO 100 and gain 150 these give 225, 150 and 180. addedISO is the new
     * total ISO, not an increment.
     */
    private void applyAgcGain(float compoundGain) {
        float addedISO = 0;
        float currentIso = Float.parseFloat(camera.getSensitivityBoostValue());
        // The camera's exposure time is divided by 1E06 to match the stop table and snapped to the
        // nearest stop. The chosen stop is multiplied back by 1,000,000 when written. For example,
        // 8,000,000 maps to index 3.
        int currentExposureStopIndex = nearestExposureIndex(camera.getFixedExposureTime() / 1E06);
        Log.e("CDL", "agc compoundGain:" + compoundGain + " curISO:" + currentIso + " mAGCSequenceNumber:" + agcSequenceNumber);

        if (agcMethod == CompoundGainMethod.METHOD1) {
            addedISO = currentIso * (compoundGain / 100.0f) * (compoundGain / 100.0f);
        } else if (agcMethod == CompoundGainMethod.METHOD2) {
            addedISO = currentIso * (compoundGain / 100.0f);
        } else if (agcMethod == CompoundGainMethod.METHOD3) {
            addedISO = (compoundGain * compoundGain * currentIso) / ((compoundGain + 100.0f) * 50.0f);
        }

        // The first and last entries of the sensitivity list are taken as the minimum and maximum
        // ISO, so the list must not be empty.
        List<String> isoList = camera.getSensitivityBoost();
        final float maxISO = Float.parseFloat(isoList.get(isoList.size() - 1));
        final float minISO = Float.parseFloat(isoList.get(0));
        // Modes other than MODE1 and MODE2 keep the computed ISO
        float newISO = addedISO;

        if (agcMode == CDAGCMode.MODE1) {
            if (newISO < minISO)
                newISO = minISO;
            else if (newISO > maxISO)
                newISO = maxISO;
        } else if (agcMode == CDAGCMode.MODE2) {
            // Each MODE2 step moves at most one stop, trading a doubled ISO for a halved exposure
            // or the reverse. With a range of 100 to 800 at index 2: 300 becomes ISO 600 at index
            // 1; 1200 becomes index 3 with ISO 600; 40 becomes index 1 with 80 raised to 100. At
            // index 0 an in-range ISO is kept unchanged.
            if (addedISO >= minISO && addedISO <= maxISO) {
                if ((addedISO * 2) <= maxISO && currentExposureStopIndex > 0) {
                    newISO = addedISO * 2;
                    currentExposureStopIndex--;
                }
            } else if (addedISO > maxISO) {
                if (currentExposureStopIndex < (exposureStops.length - 1)) {
                    // increasing exposure time
                    currentExposureStopIndex++;
                    addedISO = (addedISO / 2);
                    if (addedISO > maxISO)
                        newISO = maxISO;
                    else
                        newISO = addedISO;
                } else
                    newISO = maxISO;
            } else if (addedISO < minISO) {
                if (currentExposureStopIndex > 0) {
                    // decreasing exposure time
                    currentExposureStopIndex--;
                    newISO = addedISO * 2;
                    if (newISO < minISO)
                        newISO = minISO;
                } else
                    newISO = minISO;
            }
        }

        // Pass the new ISO setting to the camera
        camera.setExposureSensitivity(String.valueOf((int) newISO));
        // The ISO was sent truncated to an int, so 225.9 becomes "225". Only MODE2 writes the
        // exposure back, as stop × 1,000,000; index 3 gives 8,000,000.
        if (agcMode == CDAGCMode.MODE2) {
            camera.setFixedExposureTime((long) (exposureStops[currentExposureStopIndex] * 1_000_000));
        }
    }

    /**
     * Measures gain on the centre of the frame through its own buffer properties, 50 to 53, so the
     * decode settings are left alone. The window starts a quarter in and covers half of each side:
     * 1280×720 gives left 320, top 180, width 640 and height 360. The first call after setAGC()
     * reads property 28 and later calls read 29, since agcSequenceNumber goes back to 0 only in
     * setAGC().
     */
    private void runAgcDecode(ByteBuffer buffer, int width, int height, int nbChannels) {
        agcIsoCount = 0;
        agcExposureCount = 0;

        setNativeBuffer(50, buffer);
        setNativeValue(51, width);
        setNativeValue(52, height);
        setNativeValue(53, nbChannels);
        setNativeValue(302, width / 4);
        setNativeValue(303, height / 4);
        setNativeValue(304, width / 2);
        setNativeValue(305, height / 2);

        int prop = (agcSequenceNumber == 0) ? 28 : 29;
        int compoundGain = getNativeValue(prop, 0);
        agcSequenceNumber++;

        applyAgcGain(compoundGain);
    }

    /**
     * Adds one red outline view for a barcode's four corners on top of the camera preview. It
     * touches views, so it must run on the main thread; processResults posts it through
     * mainHandler. Each view is kept in overlayViews so removeOverlays() can take it off again.
     */
    private void drawHighlights(final List<PointF> list) {

        RelativeLayout layout = ((RelativeLayout) camera.getCameraPreview());

        int width = layout.getChildAt(0).getWidth();
        int height = layout.getChildAt(0).getHeight();

        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // If getSize() throws, the older width and height getters fill the point.
        try {
            display.getSize(size);
        } catch (Exception e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int cameraHeight = size.y;

        RelativeLayout layout2 = ((RelativeLayout) camera.getCameraPreview());
        int layoutHeight = layout2.getMeasuredHeight();
        int diffHeight = cameraHeight - layoutHeight;
        // cameraHeight - diffHeight equals the preview layout's measured height, so offSet is half
        // the amount by which the first child is taller. A 2000 px child in an 1800 px layout
        // gives 100.
        int y = cameraHeight - diffHeight;

        Size previewSize = camera.size;

        BarcodeOverlayView view = null;
        ViewGroup.LayoutParams params = null;
        int offSet = 0;

        if (height > y) {
            offSet = (int) ((height - y) * 0.5);
        }

        // In portrait the preview's height maps to the view's width. A 1080 px wide view over a
        // 1920×1080 preview gives a scaleX of 1.0. BarcodeOverlayView scales both corner axes by
        // scaleX only.
        if (width <= height) {

            float scaleX = (float) width / previewSize.height;
            float scaleY = (float) height / previewSize.width;

            if (list == null) {
                return;
            }

            view = new BarcodeOverlayView(appContext, list, width, height, offSet, scaleX, scaleY);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {

            float scaleX = (float) height / previewSize.height;
            float scaleY = (float) width / previewSize.width;

            if (list == null) {
                return;
            }

            view = new BarcodeOverlayView(appContext, list, width, height, offSet, scaleX, scaleY);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        view.setLayoutParams(params);

        overlayViews.add(view);

        layout2.addView(view);
        layout2.invalidate();

    }

    /**
     * Set-based check used when duplicateCheckEnabled is on. The key joins the data and the
     * symbology name, so the same data read as two symbologies is reported twice. Keys stay until
     * the check is made while disabled, which empties the set.
     */
    private boolean isDuplicateBarcode(String barcodeData, CDSymbology.CDSymbologyType symbologyType) {

        if (!duplicateCheckEnabled) {
            // Feature is disabled — return false and ensure set is cleared
            seenBarcodeKeys.clear();
            return false;
        }
        Debug.info("Size: ", "" + seenBarcodeKeys.size());
        // Generate a unique key for barcode + symbology
        String key = barcodeData + stringFromSymbologyType(symbologyType);

        if (seenBarcodeKeys.contains(key)) {
            return true; // duplicate found
        } else {
            seenBarcodeKeys.add(key); // add new barcode to set
            return false; // not a duplicate
        }
    }

    private byte[] getNativeBytesMulti(int propId, int size, int index) {
        return getNativeLib().CRD_GET_MULTI2(propId, size, index);
    }

    private int destroyHandle() {
        return getNativeLib().CRD_DESTROY();
    }

    private int initMulti(int maxResults) {
        return getNativeLib().CRD_INIT_MULTI(maxResults);
    }

    /**
     * Reads numResults results from the native decoder into separate CDResult copies and delivers
     * them. Each per-result property is read by index 0 to numResults - 1, so this must follow a
     * decode that returned that count. Returns true when the frame counts as handled, including
     * when every read was dropped by the duplicate delay or the duplicate check. decode() then
     * requests a new frame.
     */
    private boolean processResults(ByteBuffer buffer, int width, int height, int numResults) {
        // Prepare result
        currentResult.rawSymbology = CDUtilities.symbologyTypeFromCode(0);
        currentResult.barcodeData = "";

        ArrayList<String> results = new ArrayList<>();
        ArrayList<CDSymbology.CDSymbologyType> rawSymbology = new ArrayList<>();

        currentResult.codewords = null;
        currentResult.verification = null;
        currentResult.licenseResult = null;

        currentResult.barcodeCoordinates = new ArrayList<>();
        // Stop decoding when image saving is enabled
        if (saveImages) {
            stopDecoding();
        }
        if (barcodeCorners.size() > 0) {
            barcodeCorners.clear();
        }
        if (decodeTimes.size() > 0) {
            decodeTimes.clear();
        }

        // Set once the fallback symbology property is used; kept across results
        boolean isRawSymbologyInvalid = false;

        // Process multiple
        for (int i = 0; i < numResults; i++) {
            // A new list is needed for each result because the copy below shares this list by
            // reference. Reusing one list would give every result the last barcode's corners.
            currentResult.barcodeCoordinates = new ArrayList<>();
            // get raw data length
            int len = getNativeValueMulti(403, i);
            Debug.verbose("CDL", "Barcode result length " + len);

            // get raw data
            currentResult.rawData = getNativeBytesMulti(404, len, i);
            currentResult.barcodeData = CDUtilities.bytesToString(currentResult.rawData, encoding);

            // The duplicate delay applies only to single-barcode mode. A repeat of the last data
            // inside the delay is skipped completely: it is added to neither results,
            // decodeResults nor barcodeCorners. The timer restarts on every reported read. With a
            // 1000 ms delay, reads of the same code at 0, 500 and 1200 ms are reported at 0 and
            // 1200 only.
            if (duplicateDelayMillis > 0 && barcodeCount == 1) {
                if (TextUtils.equals(lastBarcodeData, currentResult.barcodeData)) {
                    if (System.currentTimeMillis() - lastDecodeMillis <= duplicateDelayMillis)
                        continue;
                    Debug.verbose("CDL", "update mResult.barcodeData time:" + currentResult.barcodeData);
                } else {
                    lastBarcodeData = currentResult.barcodeData;
                }
                lastDecodeMillis = System.currentTimeMillis();
            }
            results.add(currentResult.barcodeData);

            int decodeTime = getNativeValueMulti(411, i);
            Debug.verbose("CDL", "mResult.barcodeData decodeTimeArray[" + i + "]: " + decodeTime);
            decodeTimes.add(decodeTime);
            // The coordinates are 32 bytes: four corners of 8 bytes each. x comes from bytes x to
            // x+3 and y from x+4 to x+7, each handed to bytesToInt from the highest index down.
            // Corners are stored at positions 0 to 3 in this order, and
            // BarcodeOverlayView.setCorners reads them that way.
            byte[] nativeCoordinates = getNativeBytesMulti(400, 32, i);
            for (int j = 0, x = 0; j < 4; j++, x = x + 8) {
                int x1 = CDUtilities.bytesToInt(nativeCoordinates[x + 3],
                        nativeCoordinates[x + 2],
                        nativeCoordinates[x + 1],
                        nativeCoordinates[x]);

                int y1 = CDUtilities.bytesToInt(nativeCoordinates[x + 7],
                        nativeCoordinates[x + 6],
                        nativeCoordinates[x + 5],
                        nativeCoordinates[x + 4]);
                currentResult.barcodeCoordinates.add(j, new PointF(x1, y1));
            }

            // get symbology type
            int sym = getNativeValueMulti(402, i);
            if (sym == 0) {
                sym = getNativeValueMulti(412, i);
                isRawSymbologyInvalid = true;
            }

            currentResult.rawSymbology = CDUtilities.symbologyTypeFromCode(sym);
            if (isRawSymbologyInvalid && isNoCamera()) {
                isRawSymbologyInvalid = false;
            }
            currentResult.symbology = currentResult.rawSymbology.name();

            // Codewords
            if (codewordsEnabled) {

                // Get data
                int count = getNativeValueMulti(421, i);
                Debug.verbose("CDL", "numCodewords " + count);
                int shortBlocks = getNativeValueMulti(424, i);
                Debug.verbose("CDL", "numCwBlocks Short " + shortBlocks);
                int longBlocks = getNativeValueMulti(425, i);
                Debug.verbose("CDL", "numCwBlocks Long " + longBlocks);
                int rawDataBlocks = getNativeValueMulti(426, i);
                Debug.verbose("CDL", "numCwBlocks mResult.rawData " + rawDataBlocks);
                int eccBlocks = getNativeValueMulti(427, i);
                Debug.verbose("CDL", "numCwBlocks ec " + eccBlocks);

                byte[] before = null, after = null;
                if (count > 0) {
                    before = getNativeBytesMulti(422, count, i);
                    Debug.verbose("CDL", "eccBefore " + CDUtilities.bytesToString(before, encoding));
                    after = getNativeBytesMulti(423, count, i);
                    Debug.verbose("CDL", "eccAfter " + CDUtilities.bytesToString(after, encoding));
                }

                currentResult.codewords = new CDResult.CDCodewords(count, shortBlocks, longBlocks, rawDataBlocks, eccBlocks, before, after);
            }

            // Verification grading
            CDPerformanceFeatures.CDVerifier verificationType = performanceFeatures.getVerification();
            Debug.debug("CDL", "p_result verificationType: " + verificationType);
            if (verificationType != CDPerformanceFeatures.CDVerifier.NONE) {

                // Get data
                int[] data = new int[14];
                // Every grading value is read with index 0, not i, so all results of one call
                // carry the same grades.
                data[0] = getNativeValue(470, 0); //P_RESULT_GRADE_FINAL 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_FINAL 0~4: " + data[0]);
                data[1] = getNativeValue(471, 0); //P_RESULT_GRADE_REFERENCE_DECODE 0 or 4;
                Debug.debug("CDL", "P_RESULT_GRADE_REFERENCE_DECODE 0 or 4: " + data[1]);
                data[2] = getNativeValue(472, 0); //P_RESULT_GRADE_CONTRAST 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_CONTRAST 0~4: " + data[2]);
                data[3] = getNativeValue(473, 0); //P_RESULT_SCORE_CONTRAST 0~100;
                Debug.debug("CDL", "P_RESULT_SCORE_CONTRAST 0~100: " + data[3]);
                data[4] = getNativeValue(474, 0); //P_RESULT_GRADE_MODULATION 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_MODULATION 0~4: " + data[4]);
                data[5] = getNativeValue(475, 0); //P_RESULT_GRADE_REFLECTANCE_MARGIN 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_REFLECTANCE_MARGIN 0~4: " + data[5]);
                data[6] = getNativeValue(476, 0); //P_RESULT_GRADE_FIXED_PATTERN_DAMAGE 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_FIXED_PATTERN_DAMAGE 0~4: " + data[6]);
                data[7] = getNativeValue(477, 0); //P_RESULT_GRADE_AXIAL_NONUNIFORMITY 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_AXIAL_NONUNIFORMITY 0~4: " + data[7]);
                data[8] = getNativeValue(478, 0); //P_RESULT_SCORE_AXIAL_NONUNIFORMITY >=0;
                Debug.debug("CDL", "P_RESULT_SCORE_AXIAL_NONUNIFORMITY >=0: " + data[8]);
                data[9] = getNativeValue(479, 0); //P_RESULT_GRADE_GRID_NONUNIFORMITY 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_GRID_NONUNIFORMITY 0~4: " + data[9]);
                data[10] = getNativeValue(480, 0); //P_RESULT_SCORE_GRID_NONUNIFORMITY >=0;
                Debug.debug("CDL", "P_RESULT_SCORE_GRID_NONUNIFORMITY >=0: " + data[10]);
                data[11] = getNativeValue(481, 0); //P_RESULT_GRADE_UNUSED_ERROR_CORRECT 0~4;
                Debug.debug("CDL", "P_RESULT_GRADE_UNUSED_ERROR_CORRECT 0~4: " + data[11]);
                data[12] = getNativeValue(482, 0); //P_RESULT_SCORE_UNUSED_ERROR_CORRECT 0~100;
                Debug.debug("CDL", "P_RESULT_SCORE_UNUSED_ERROR_CORRECT 0~100: " + data[12]);
                data[13] = getNativeValue(483, 0); //P_RESULT_APERTURE_SIZE_USED 50 or 80;
                Debug.debug("CDL", "P_RESULT_APERTURE_SIZE_USED 50 or 80: " + data[13]);

                currentResult.verification = new CDResult.CDVerification(data[0], data[1], data[2], data[3],
                        data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11],
                        data[12], data[13]);
            }

            // decodedImage is rebuilt for each result, so with several results it holds the last
            // one. It is written to disk only later, by captureDecodedImage().
            if (!isNoCamera() && saveImages && picklistMode >= 2) {
                decodedImage = createLabeledBitmap(buffer, width, height, lastDecodeDuration, currentResult.barcodeData, CDDecoder.stringFromSymbologyType(currentResult.rawSymbology));
            }

            // The values are copied into a new CDResult because currentResult is reused by the
            // next pass and by decode(). For configuration codes the status and license result are
            // set on both objects below.
            CDResult result = new CDResult();
            result.rawSymbology = currentResult.rawSymbology;
            result.verification = currentResult.verification;
            result.barcodeCoordinates = currentResult.barcodeCoordinates;
            result.status = currentResult.status;
            result.rawData = currentResult.rawData;
            result.barcodeData = currentResult.barcodeData;
            result.codewords = currentResult.codewords;
            result.symbology = currentResult.symbology;
            result.licenseResult = currentResult.licenseResult;

            if (decodeResults == null) {
                decodeResults = new ArrayList<>();
            }

            if (multiFrameResultSet == null) {
                multiFrameResultSet = new LinkedHashSet<>();
            }

            Debug.debug("CDL", "Calling receivedDecodedData(\n" +
                    " Barcode Data: " + currentResult.barcodeData + "\n" +
                    " Raw Sym: " + currentResult.rawSymbology + "\n" +
                    " )");
            rawSymbology.add(currentResult.rawSymbology);

            // Check for a configuration QR code
            int readQRConfig = getNativeValueMulti(420, i);
            // Property 420 returns 101 for a configuration QR code. Data containing a space is
            // applied as settings. Otherwise, data containing QRCONFIGLIC starts license
            // activation and stops decoding, and anything else is reported as failedQRConfigCode.
            // The space test comes first, so data with both a space and QRCONFIGLIC is treated as
            // settings. Configuration codes always go into barcodeCorners, even in multi-frame
            // mode.
            if (readQRConfig == 101) {
                if (currentResult.barcodeData.contains(" ")) {
                    // configuration QR code
                    CDUtilities.applyConfigCode(appContext, currentResult.barcodeData);
                    currentResult.status = CDResult.CDDecodeStatus.decodedQRConfigCode;
                    result.status = currentResult.status;
                } else if (currentResult.barcodeData.contains(QRCONFIGLIC)) {
                    stopDecoding();
                    currentResult.status = CDResult.CDDecodeStatus.decodedQRConfigCode;
                    result.status = CDResult.CDDecodeStatus.decodedQRConfigCode;

                    //license activate QR code
                    license.skipKeyCheck = true;
                    license.activateLicense(CDUtilities.licenseKeyFromCode(appContext, currentResult.barcodeData),
                            license.resultCallback);
                    currentResult.licenseResult = license.lastResult;
                    result.licenseResult = currentResult.licenseResult;
                } else {
                    currentResult.status = CDResult.CDDecodeStatus.failedQRConfigCode;
                    result.status = currentResult.status;
                }
                barcodeCorners.add(currentResult.barcodeCoordinates);
            } else {
                // Multi-frame mode keeps only data not seen since the set was last cleared, up to
                // multiFrameLimit entries. Results enter multiFrameResultSet only while a callback
                // is set. Without one, multiFrameData still fills, and once it reaches the limit
                // nothing more is collected until it is cleared.
                if (multiFrameEnabled) {

                    if (isNoCamera()) {
                        // multi-frame collection is not used for images
                    } else if (multiFrameSymbologies.size() < multiFrameLimit && multiFrameData.size() < multiFrameLimit) {
                        if (multiFrameData.add(currentResult.barcodeData)) {
                            multiFrameSymbologies.add(currentResult.rawSymbology);
                            if (decoderCallback != null) {
                                multiFrameResultSet.add(result);
                            }
                        }
                    }
                } else {
                    barcodeCorners.add(currentResult.barcodeCoordinates);
                }
            }
            // In multi-frame mode results are delivered only through multiFrameResultSet, never
            // through decodeResults.
            if (!multiFrameEnabled) {
                decodeResults.add(result);
            }
        }

        // Highlight Barcode
        if (!isNoCamera() && camera.getHighlightBarcodes() && barcodeCorners != null) {
            Log.d("HighlightBarCode", "Decoded Data: - " + barcodeCorners.size());
            // The main thread draws from a copy, as the next frame clears and fills the list
            final List<List<PointF>> corners = new ArrayList<>(barcodeCorners);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (List<PointF> barcodes : corners) {
                        drawHighlights(barcodes);
                    }
                }
            });
        }

        // Get total decode time
        int decodeTime = getNativeValue(411, 0);
        // The total time, read at index 0, is appended after the per-result times. For two results
        // getDecodeTime() returns [t0, t1, total].
        Debug.verbose("CDL", "mResult.barcodeData decodeTime totalTime: " + decodeTime);
        decodeTimes.add(decodeTime);

        if (multiFrameEnabled) {
            // The batch is posted once the set holds exactly multiFrameLimit results. With a limit
            // of 3, frames reading A, then A and B, then C give one callback with A, B and C.
            // Setting the set to null is undone by the null check in the next call's loop.
            if (!isNoCamera() && multiFrameResultSet.size() == multiFrameLimit) {
                // Post result
                playBeep();
                vibrate();
                if (decoderCallback != null) {
                    // Posting result
                    decoderCallback.getCDResult(multiFrameResultSet.toArray(new CDResult[multiFrameResultSet.size()]));
                    // Clear results
                    multiFrameResultSet = null;
                    multiFrameData.clear();
                    multiFrameSymbologies.clear();
                }
            }
        } else {
            // The duplicate check uses currentResult, which after the loop holds only the last
            // result. A repeat returns before the beep and the callback, so decode() just requests
            // the next frame.
            if (!isNoCamera() && isDuplicateBarcode(currentResult.barcodeData, currentResult.rawSymbology)) {
                return true;
            }

            // Post result
            if (results.isEmpty()) {
                // results is empty when every read in the frame was skipped by the duplicate
                // delay; the frame still counts as handled.
                return true;
            }

            playBeep();
            vibrate();

            // The decoded image is saved before the callback runs, and only in camera mode.
            // captureDecodedImage() acts only under CDImageSaving.firstDecoded.
            if (decoderCallback != null && !isNoCamera()) {
                captureDecodedImage();
            }

            // decodeResults is set to null after delivery and recreated on the next call, so each
            // callback gets only this frame's results. Without a callback, results accumulate
            // across frames.
            if (decoderCallback != null) {
                // Posting result
                decoderCallback.getCDResult(decodeResults.toArray(new CDResult[decodeResults.size()]));
                // Clear results
                decodeResults = null;
            }
        }

        return numResults > 0;
    }

    private byte[] getNativeBytesAt(int propId, int size) {
        return getNativeLib().CRD_GET2(propId, size);
    }

    private int freeVerifier() {
        return getNativeLib().CRD_FREE_VERIFIER();
    }

    private int getNativeValueMulti(int propId, int index) {
        return getNativeLib().CRD_GET_MULTI(propId, index);
    }

    private int setNativeValue(int propId, int value) {
        return getNativeLib().CRD_SET(propId, value);
    }

    /**
     * An explicit limit from setTimeLimit(), meaning anything above -1, takes precedence over the
     * default passed in. Either one is multiplied by barcodeCount except in multi-frame mode: a
     * limit of 40 with 5 barcodes gives 200.
     */
    private void setTimeLimitScaled(int timeLimit) {
        int timeFactor = (multiFrameEnabled ? 1 : barcodeCount);
        if (this.timeLimit > -1) {
            setNativeValue(310, this.timeLimit * timeFactor);
        } else {
            setNativeValue(310, timeLimit * timeFactor);
        }
    }

    private void setLicenseMode(int mode) {
        license.licenseState = mode;
    }

    /**
     * Returns null on API levels below 21, where no instance is made. The context is used only on
     * first creation; later calls return the same instance until closeSharedObject() clears it.
     */
    static public CDDecoder shared(Context context) {
        if (sharedInstance == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedInstance = new CDDecoder(context);
        }
        return sharedInstance;
    }

    /**
     * Saves only under CDImageSaving.firstDecoded, with picklist mode 2 or more, and when
     * processResults has built a decodedImage. It uses the same background pattern as
     * captureCurrentImageInBuffer().
     */
    private void captureDecodedImage() {
        Debug.verbose("CDL", "captureDecodedImageInBuffer()");
        checkNotClosed();
        if (saveImages && picklistMode >= 2 && imageSaving == CDImageSaving.firstDecoded
                && decodedImage != null) {

            // Store image in background
            CharSequence formatted = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            final String name = String.format(Locale.getDefault(),
                    "%s-%d-" + "Decoded Image", formatted, CDUtilities.imageCounter++);
            final Bitmap bitmap = decodedImage;
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    CDUtilities.saveBitmap(appContext, name, bitmap);
                    decodedImage = null;
                }
            });
        }
    }

    /**
     * Saves debugImage, which decode() builds from the first frame after saving was enabled or
     * after a successful read.
     */
    private void captureFirstImage() {
        Debug.verbose("CDL", "captureFirstImageInBuffer()");
        checkNotClosed();
        if (saveImages && picklistMode >= 2 && debugImage != null) {

            // Store image in background
            CharSequence formatted = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            final String name = String.format(Locale.getDefault(),
                    "%s-%d-" + "Debug Image", formatted, CDUtilities.imageCounter++);
            final Bitmap bitmap = debugImage;
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    CDUtilities.saveBitmap(appContext, name, bitmap);
                    debugImage = null;
                }
            });
        }
    }

    /**
     * <p>Returns the shared camera instance, creating it on first use.</p>
     *
     * @return The shared camera instance.
     */
    private CDCamera getCamera() {
        if (camera == null) {
            camera = CDCamera.shared(appContext);
        }
        return camera;
    }

    /**
     * <p>Returns the shared device instance, creating it on first use.</p>
     *
     * @return The shared device instance.
     */
    private CDDevice getDevice() {
        if (device == null) {
            device = CDDevice.shared();
        }
        return device;
    }

    /**
     * <p>Returns the shared license instance, creating it on first use.</p>
     *
     * @return The shared license instance.
     */
    private CDLicense getLicense() {
        if (license == null) {
            license = CDLicense.shared(appContext);
        }
        return license;
    }

    /**
     * <p>Returns the shared performance features instance, creating it on first use.</p>
     *
     * @return The shared performance features instance.
     */
    private CDPerformanceFeatures getPerformanceFeatures() {
        if (performanceFeatures == null) {
            performanceFeatures = CDPerformanceFeatures.shared(appContext);
        }
        return performanceFeatures;
    }

    private void releaseBuffers() {

        if (frameBuffer != null) {
            frameBuffer.clear();
        }
        frameBuffer = null;

        if (scaledBuffer != null) {
            scaledBuffer.clear();
        }
        scaledBuffer = null;

        if (previewBuffer != null) {
            previewBuffer.clear();
        }
        previewBuffer = null;

        if (debugBuffer != null) {
            debugBuffer.clear();
        }
        debugBuffer = null;

        if (resultBuffer != null) {
            resultBuffer.clear();
        }
        resultBuffer = null;

        if (roiBuffer != null) {
            roiBuffer.clear();
        }
        roiBuffer = null;

        if (calibrationBuffer != null) {
            calibrationBuffer.clear();
        }
        calibrationBuffer = null;
    }

    private void initCacheHelper() {

        if (cacheHelper == null) {
            cacheHelper = LicenseManager.create(appContext);
        }
    }

    private void resetNativeCounters() {
        setNativeValue(359, 0);
        setNativeValue(360, 0);
        setNativeValue(361, 0);
        setNativeValue(362, 0);
    }

    // Init
    private void initDependencies() {

        // Init native lib
        getNativeLib();

        // Init license and set context
        getLicense();

        // Init camera and set context
        getCamera();

        // Init device
        getDevice();

        // Init performance features
        getPerformanceFeatures();

        // Init license cache helper
        initCacheHelper();
    }

    // Load
    private void loadNativeDecoder() {
        // An existing handle is destroyed before a new one is created, so recreating CDDecoder
        // after closeSharedObject() starts from a fresh handle. CRD_CREATE returns 1 on success;
        // any other value is only logged and construction carries on.
        nativeLib.loadNativeDecoderLibrary();
        destroyHandle();
        int createHandleVal = createHandle();

        if (createHandleVal != 1) {
            Debug.error("CDL", "Error creating CRD handle------------------------------");
        }

        resetNativeCounters();
    }

    // Camera2
    private boolean isCamera2Supported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CDCamera2 camera2 = new CDCamera2(camera, false, this);
            return camera2.hasFocusCapableCamera();
        }
        return false;
    }

    /**
     * <p>Returns a boolean indicating whether the camera API is noCamera.
     * </p>
     *
     * @return true if the camera API is noCamera
     */
    private boolean isNoCamera() {
        // Image mode is represented by the camera API being noCamera, which setSource(image) sets.
        return camera.getCameraAPI().equals(CDCamera.CDCameraAPI.noCamera);
    }


    /**
     * <p>Returns the string representation of a symbology type.</p>
     *
     * @param type Symbology type
     * @return The string representation of a symbology type.
     */
    static public String stringFromSymbologyType(CDSymbology.CDSymbologyType type) {
        return CDSymbology.stringFromSymbologyType(type);
    }

    private NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = NativeLib.getSharedObject();
        }
        return nativeLib;
    }

    private void setNoDecodeStatus() {
        if (decoderCallback != null) {
            currentResult.status = CDResult.CDDecodeStatus.noDecode;
        }
    }

    /**
     * The tone lasts 50 ms. closeSharedObject() releases the player and sets it to null, after
     * which no beep plays.
     */
    private void playBeep() {
        if (device.getAudio()) {
            ToneGenerator beepPlayer = device.beepPlayer;
            if (beepPlayer != null) {
                beepPlayer.startTone(device.beepSound, 50);
            }
        }
    }

    /**
     * Must run on the main thread because it removes views; decode() posts it there. Each view is
     * taken out of overlayViews before it is detached from the preview.
     */
    private void removeOverlays() {
        for (Iterator<BarcodeOverlayView> iterator = overlayViews.listIterator(); iterator.hasNext(); ) {
            BarcodeOverlayView view = iterator.next();
            iterator.remove();
            ((RelativeLayout) camera.getCameraPreview()).removeView(view);
        }
    }

    private void initNativeSettings() {
        setNativeValue(99, 1782480773);
        setNativeValue(8, 0);
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one. The first run is immediate; after that it repeats every 60000 ms and zeroes the count
     * each time, so every logged value covers the previous minute. A second call while the timer
     * runs does nothing.
     */
    private void startDecodeCountTimer() {

        if (decodeCountHandler == null) {
            Debug.debug("CDL", "startDecodeCountPerMinHandler()");
            decodeCountHandler = new Handler();
            decodeCountHandler.post(new Runnable() {
                @Override
                public void run() {
                    Debug.debug("CDL", "Decode Count per minute: " + decodesPerMinute);
                    decodesPerMinute = 0;
                    decodeCountHandler.postDelayed(this, 60000); // Runs every minute
                }
            });
        }
    }

    /**
     * Creates and starts the decoderThread and decoderHandler, an
     * additional thread used to decode frames.
     */
    synchronized void startDecodeThread() {

        Debug.debug("CDL", "startDoDecodeBackgroundThread()");

        if (decoderThread != null) {
            Debug.error("CDL", "The DeDecode thread already started!");
            return;
        }

        decoderThread = new HandlerThread("DecodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
        decoderThread.start();
        decoderHandler = new Handler(decoderThread.getLooper());
    }

    /**
     * Starts decoding and starts the decoder thread if it is not running.
     */
    synchronized void startDecoding() {

        // Resets the camera's frame index and asks for a frame. The decoder thread is created on
        // first use, or again after stopDecoding() has torn it down.
        Debug.debug("CDL", "startDecoding()");
        checkNotClosed();

        camera.frameIndex = 0;
        decoding = true;
        camera.frameRequested = 1;

        if (decoderHandler == null) {
            startDecodeThread();
        }
    }

    /**
     * Stops and releases the camera thread and background handler if they exist.
     */
    synchronized void stopBackgroundThread() {

        // quit() is queued on the thread's own queue, so tasks already queued still run before it
        // stops. The fields are cleared at once, so postToBackground() logs and drops any new
        // work.
        Debug.debug("CDL", "stopBackgroundThread()");

        if (backgroundHandler == null)
            return;

        if (cameraThread != null) {
            final HandlerThread thread = cameraThread;
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }

        cameraThread = null;
        backgroundHandler = null;
    }

    /**
     * Stops and releases the decoderThread and decoderHandler if they
     * exist.
     */
    synchronized void stopDecoderThread() {

        // Pending frames are removed first and quit() is queued after them. Only a decode already
        // running finishes, and then the thread ends.
        Debug.debug("CDL", "stopDecoderThread()");

        if (decoderHandler == null)
            return;

        decoderHandler.removeCallbacksAndMessages(null);

        if (decoderThread != null) {
            final HandlerThread thread = decoderThread;
            decoderHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }

        decoderThread = null;
        decoderHandler = null;
    }

    /**
     * Stops the decoding, but does not end the current preview.
     */
    synchronized void stopDecoding() {

        // With decoding cleared, a decode still inside the native call drops its results, and
        // frameRequested 0 stops the camera from asking for frames. The preview keeps running.
        Debug.debug("CDL", "stopDecoding()");

        camera.frameRequested = 0;
        decoding = false;

        if (decoderHandler != null) {
            decoderHandler.removeCallbacksAndMessages(null);
        }
        stopDecoderThread();
    }

    void postToBackground(Runnable runnable) {
        if (backgroundHandler != null) {
            backgroundHandler.post(runnable);
        } else {
            Debug.error("CDL", "mBackgroundHandler is null!");
        }
    }

    void postToBackgroundDelayed(Runnable runnable, int delay) {
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(runnable, delay);
        } else {
            Debug.error("CDL", "mBackgroundHandler is null!");
        }
    }

    /**
     * <p>
     * Saves the current image in the background.
     * </p>
     *
     * <p>
     * Image saving must be enabled and the picklist mode must be at least 2.
     * </p>
     */
    public void captureCurrentImageInBuffer() {
        // The bitmap is captured in a final local so the next frame can replace currentImage while
        // the save runs; the field is cleared on the save thread afterwards. File names take the
        // form timestamp-counter-"Current Image", and the counter is shared by all three image
        // kinds. saveHandler exists only after setSource(camera) has run.
        Debug.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();
        if (saveImages && picklistMode >= 2) {

            if (currentImage != null) {

                // Store image in background
                CharSequence formatted = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                final String name = String.format(Locale.getDefault(),
                        "%s-%d-" + "Current Image", formatted, CDUtilities.imageCounter++);
                final Bitmap bitmap = currentImage;
                saveHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CDUtilities.saveBitmap(appContext, name, bitmap);
                        currentImage = null;
                    }
                });
            }
        } else {
            Debug.error("CDL", "enableScannedImageCapture(2) must be called before " +
                    "captureCurrentImageInBuffer().");
        }
    }

    /**
     * <p>
     * Closes the SDK (and releases the shared object); before making any calls to SDK
     * APIs, a new CDDecoder instance must be created.
     * </p>
     */
    public void closeSharedObject() {

        Debug.debug("CDL", "closeSharedObject()");
        checkNotClosed();

        if (!isNoCamera()) {

            // Stop camera and threads
            camera.setCamera(-1);
            decodedImage = null;
            debugImage = null;
            currentImage = null;
            savedImageCount = 0;
            lastDecodeDuration = 0;
            if (saveThread != null) {
                saveThread.quit();
                saveThread = null;
                saveHandler = null;
            }
            // Waits until decode() reopens decodeLock, for at most 2000 ms, so the native handle
            // is not destroyed below while a frame is still inside the native decode. After the
            // timeout, teardown goes on regardless.
            decodeLock.block(2000);
            stopDecoderThread();
        }

        // Free license if license exists
        if (license.isLicenseActivated()) {
            freeVerifier();
            destroyHandle();
            license.licenseActivated = false;
            setLicenseMode(-1);
        }

        // Clear multiFrameSettings
        if (multiFrameEnabled) {
            multiFrameEnabled = false;
            multiFrameData.clear();
            multiFrameSymbologies.clear();
            multiFrameLimit = 0;
        }

        // Free device resources
        if (device.beepPlayer != null) {
            device.beepPlayer.release();
            device.beepPlayer = null;
        }

        barcodeCorners.clear();
        decodeTimes.clear();

        // Free buffers
        if (pendingBuffer != null) {
            pendingBuffer.clear();
            pendingBuffer = null;
        }

        // Free callback
        if (decoderCallback != null) {
            decoderCallback = null;
        }

        // Reset mSharedObject
        sharedInstance = null;
        camera.roiDecodingEnabled = false;

        camera.initialized = false;
        camera.regionOfInterestWidth = 0;
        camera.regionOfInterestTop = 0;
        camera.regionOfInterestLeft = 0;
        camera.regionOfInterestHeight = 0;
        windowManager = null;
        displayMetrics = null;
        camera.regionOfInterest = null;
        lastBarcodeData = "";
        lastDecodeMillis = 0;
        lastBarcodeData = null;

        // Release all other buffers
        releaseBuffers();

        // Stops Decode Count delayed task per min
        stopDecodeCountTimer();

        // Release any camera remnants
        stopBackgroundThread();

        // Release camera
        camera.release();
    }

    /**
     * <p>Returns the size of the decoder video.</p>
     *
     * @return The size of the decoder video.
     */
    public Size currentSizeOfDecoderVideo() {
        Debug.debug("CDL", "currentSizeOfDecoderVideo()");
        checkNotClosed();
        return CDUtilities.getSizeForResolution(camera.resolution);
    }

    /**
     * <p>
     * Pass a buffer for barcodes to decode. Results will be delivered to the callback.
     * The buffer must be formatted as a grayscale 8-bit buffer.
     * </p>
     *
     * @param bytes    Raw data to be processed.
     * @param width    Width of the image.
     * @param height   Height of the image.
     * @param channels Channel count.
     */
    public void decode(ByteBuffer bytes, int width, int height, int channels) {

        // currentResult is replaced before the early returns, so a call that returns here still
        // leaves a fresh, empty result.
        currentResult = new CDResult();

        if (sharedInstance == null) return;

        if (bytes == null) return;

        // In camera mode frames are decoded only while decoding is on; in image mode every call
        // decodes.
        if (getDecoding() || isNoCamera()) {

            int decodeResult = -100;

            cacheHelper.setMode(0);

            // Get timestamp
            long timestamp = System.currentTimeMillis();
            // In image mode the license state is checked on each call.
            if (isNoCamera()) {
                license.isLicenseActivated();
            }

            // rewind() sets the position to 0 without touching the content, so a buffer filled
            // with put(), as in decode(byte[], ...), is read from its first byte.
            bytes.rewind();

            // For AGC, run a partial decode to get the compound gain and adjust ISO and
            // exposure time for the following frames, once the configured frame delays have passed
            if (agcMode != CDAGCMode.DISABLE) {
                if (agcMode == CDAGCMode.MODE1) {
                    Log.e("CDL", "agc decode iso count:" + agcIsoCount);
                    Log.e("CDL", "agc decode iso count delay:" + agcIsoDelay);

                    // MODE1 waits only for the ISO frame count to reach its delay; MODE2 also
                    // needs the exposure count. runAgcDecode resets both counts to 0, so every AGC
                    // step waits out the delays again. The gain is measured on this frame before
                    // the same buffer is handed to the decoder below.
                    if (agcIsoCount >= agcIsoDelay) {
                        runAgcDecode(bytes, width, height, channels);
                    }
                } else if (agcMode == CDAGCMode.MODE2) {
                    if (agcIsoCount >= agcIsoDelay && agcExposureCount >= agcExposureDelay) {
                        runAgcDecode(bytes, width, height, channels);
                    }
                }
            }

            // Set values for decoding
            setNativeBuffer(0, bytes);
            setNativeValue(1, width);
            setNativeValue(2, height);
            setNativeValue(3, channels);

            // These settings are pushed on every frame, so changes take effect on the next decode.
            // The crop centre, set a few lines below, packs half the width into the upper 16 bits
            // and half the height into the lower: 1280×720 gives (640 << 16) | 360 = 41943400. The
            // picklist mode is sent times 100, so 10 becomes 1000.
            setNativeValue(311, securityLevelValue);
            setNativeValue(35, verifierCode(performanceFeatures.getVerification()));

            // Set region of interest
            if (camera.roiDecodingEnabled) {
                setNativeValue(306, camera.regionOfInterestLeft);
                setNativeValue(307, camera.regionOfInterestTop);
                setNativeValue(308, camera.regionOfInterestWidth);
                setNativeValue(309, camera.regionOfInterestHeight);
                setNativeFlag(350, camera.initialized);
            }

            // Set codewords
            setNativeValue(268, codewordsEnabled ? 1 : 0);

            // Set crop center
            setNativeValue(314, (width / 2) << 16 | (height / 2));

            // Set best picklist mode
            setNativeValue(313, picklistMode * 100);

            // Camera source
            if (!isNoCamera()) {
                // Use a longer time limit for 1080p and 2160p resolutions
                Debug.verbose("CDL", "Starting decode");

                // The default is 100 for 1080p and 2160p and 50 otherwise. It is scaled by
                // barcodeCount outside multi-frame mode, so 5 barcodes at 1080p get 500. A limit
                // set by setTimeLimit() replaces the default.
                if (camera.resolution == CDCamera.CDResolution.res1920x1080 ||
                        camera.resolution == CDCamera.CDResolution.res3840x2160) {
                    setTimeLimitScaled(100);
                } else {
                    setTimeLimitScaled(50);
                }

                // Scaled image capture
                if (saveImages && picklistMode >= 2 && bytes != emptyBuffer) {
                    // currentImage is rebuilt on every frame for captureCurrentImageInBuffer(). It
                    // is cleared when capture is off, or when the frame is emptyBuffer itself.
                    currentImage = createScannedBitmap(bytes, width, height, 0);
                    if (imageSaving == CDImageSaving.first) {
                        // savedImageCount counts frames since saving was enabled or since the last
                        // successful read, so only the first of them is saved under
                        // CDImageSaving.first.
                        if (++savedImageCount == 1) {
                            debugImage = createScannedBitmap(bytes, width, height, 0);
                            captureFirstImage();
                        }
                    }
                } else {
                    currentImage = null;
                }

                // Decode barcodes
                decodeLock.close();

                // decodeLock is closed around the native call so that closeSharedObject() can wait
                // up to 2000 ms for a decode still in progress before it stops the thread and
                // destroys the handle. With decodeAllAtOnce false, the decoder is still
                // initialised for barcodeCount results, but decodeMulti is called with 0. With
                // true, barcodeCount is passed to both calls.
                if (!decodeAllAtOnce) {
                    initMulti(barcodeCount);
                    decodeResult = decodeMulti(0);
                } else {
                    initMulti(barcodeCount);
                    decodeResult = decodeMulti(barcodeCount);
                }
                decodeLock.open();

                Debug.debug("CDL", "CRD_DecodeMulti returns - " + decodeResult);

            }
            // Image source
            if (isNoCamera()) {
                setTimeLimitScaled(100);
                decodeLock.close();
                if (!decodeAllAtOnce) {
                    initMulti(barcodeCount);
                    decodeResult = decodeMulti(0);
                } else {
                    initMulti(barcodeCount);
                    decodeResult = decodeMulti(barcodeCount);
                }
                decodeLock.open();
            }
            // Stop if decoding was turned off meanwhile
            if (!getDecoding() && !isNoCamera()) {
                return;
            }

            // Get decode duration
            long decodeDuration = System.currentTimeMillis() - timestamp;
            Debug.verbose("CDL", "Decode time " + decodeDuration + " ms");
            Debug.verbose("CDL", "Decode successful status code " + decodeResult);

            // Save decode duration for later
            if (!isNoCamera()) {
                // Only camera decodes update lastDecodeDuration; closeSharedObject() sets it back
                // to 0.
                lastDecodeDuration = decodeDuration;
            }

            // For Highlight Barcode remove all overlays which was showed when the scan occurs
            if (camera.getHighlightBarcodes()) {
                // Overlays are removed on the main thread. processResults posts the new highlights
                // to the same mainHandler afterwards, and a Handler runs its posts in order, so
                // the old outlines go before the new ones are drawn.
                if (isNoCamera() || !getDecoding()) {
                    // Do Nothing
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeOverlays();
                        }
                    });
                }
            }

            // Return values 1 to 899 are the number of results and are passed to processResults as
            // numResults. 0 means the search finished without a read, 999 a quit, and 900 and up
            // are the error codes logged below. In image mode each failure branch then calls
            // setNoDecodeStatus(), which acts only when a callback is set. In that case noDecode
            // overwrites the status chosen in the branch.
            if (decodeResult > 0 && decodeResult < 900) {
                Debug.verbose("CDL", "Decode successful");
                currentResult.status = CDResult.CDDecodeStatus.success;

                decodesPerMinute++;
                executionCount++;
                Debug.error("ExecutionCount: ", "" + executionCount);

                // On true, the first-image frame count restarts, so under CDImageSaving.first the
                // next frame after a successful read is saved again. The camera is also asked for
                // another frame before returning.
                if (processResults(bytes, width, height, decodeResult)) {
                    savedImageCount = 0;
                    if (!isNoCamera()) {
                        camera.frameRequested = 1;
                    }
                    return;
                }

            } else {
                if (decodeResult == 999) {
                    Debug.verbose("CDL", "DECODE_QUIT");
                    currentResult.status = CDResult.CDDecodeStatus.noDecode;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 900) {
                    Debug.error("CDL", "ERR_INVALID_HANDLE");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 901) {
                    Debug.error("CDL", "ERR_INSUFFICIENT_MEMORY");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 902) {
                    Debug.error("CDL", "ERR_INVALID_PROPERTY");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 903) {
                    Debug.error("CDL", "ERR_INVALID_VALUE");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 904) {
                    Debug.error("CDL", "ERR_RESERVED_1");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 905) {
                    Debug.error("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
                    currentResult.status = CDResult.CDDecodeStatus.decodingDisabled;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 906) {
                    Debug.error("CDL", "ERR_MULTICODE_UNSUPPORTED");
                    currentResult.status = CDResult.CDDecodeStatus.noUniqueDecode;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 912) {
                    Debug.error("CDL", "ERR_EXECUTION_COUNT_EXCEEDED");
                    currentResult.status = CDResult.CDDecodeStatus.unknown;
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                } else if (decodeResult == 0) {
                    if (isNoCamera() && (width != 10 && height != 10)) {
                        setNoDecodeStatus();
                    }
                    Debug.verbose("CDL", "SEARCH_COMPLETED");
                    currentResult.status = CDResult.CDDecodeStatus.noDecode;
                } else {
                    if (isNoCamera()) {
                        setNoDecodeStatus();
                    }
                }
            }

            // In camera mode every frame that is not cut short above ends by setting
            // frameRequested back to 1, as startDecoding() does.
            if (!isNoCamera())
                camera.frameRequested = 1;

        }


    }

    /**
     * <p>Pass a buffer for barcodes to decode. Results will be delivered to the callback. Refer
     * to decode(ByteBuffer, int, int, int).</p>
     *
     * @param rawData  Raw data to be processed.
     * @param width    Width of the image.
     * @param height   Height of the image.
     * @param channels Channels count.
     * @see CDDecoder#decode(ByteBuffer, int, int, int)
     */
    public void decode(byte[] rawData, int width, int height, int channels) {

        // The array is copied into a direct buffer whose position ends at the end; decode() undoes
        // that with rewind(). A null array throws NullPointerException here, before the null check
        // in the other overload.
        ByteBuffer buffer = ByteBuffer.allocateDirect(rawData.length);
        buffer.put(rawData);
        decode(buffer, width, height, channels);
    }

    /**
     * <p>Returns the version of the barcode recognition engine.</p>
     *
     * @return The version of the barcode recognition engine.
     */
    public String decoderVersion() {

        // Get needed length and call
        int length = getNativeValue(398, 0);

        // Get value and return
        if (length > 0) {
            // The length from property 398 sizes the read of property 399. A length of 0 or less
            // yields "cd(Unknown)".
            byte[] result = getNativeBytesAt(399, length);
            return CDUtilities.toVersionString(result);
        }

        return "cd(Unknown)";
    }

    /**
     * <p>Returns the decoder version level, which is always 1.</p>
     *
     * @return The decoder version level.
     */
    public int decoderVersionLevel() {
        return 1;
    }

    /**
     * <p>Deletes all saved .jpeg, .jpg and .png images from the image directory.</p>
     */
    public void deleteImages() {

        Debug.debug("CDL", "deleteImages() called");

        File root = appContext.getExternalFilesDir(null);
        File folder = new File(root, IMAGE_FOLDER);

        // Only files ending in .jpeg, .jpg or .png, in any letter case, are deleted from the image
        // folder; other files stay.
        if (folder.exists()) {
            // Delete only images
            File[] files = folder.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    String fileExtension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                    if (fileExtension.equalsIgnoreCase(".jpeg") || fileExtension.equalsIgnoreCase(".png") || fileExtension.equalsIgnoreCase(".jpg")) {
                        boolean deleted = file.delete();
                        Log.i("deleteImages()", "Deleted? " + file.getName() + " :" + deleted);
                    }
                }
            }
        }
    }

    /**
     * <p> Enables or disables the decoded barcode count per minute.</p>
     * <p> The count is written to the debug log once a minute as
     * "Decode Count per minute".</p>
     *
     * @param enable A boolean value that indicates whether the decoded barcode
     *               count per minute is enabled (true) or not (false).
     */
    public void enableDecodeCountPerMin(boolean enable) {

        if (enable)
            startDecodeCountTimer();
        else
            stopDecodeCountTimer();
    }

    /**
     * <p>
     * Fixed exposure mode. This currently has no effect.
     * </p>
     *
     * @param enable A boolean value that indicates whether the fixed exposure
     *               mode is enabled (true) or not (false).
     */
    public void enableFixedExposureMode(boolean enable) {
    }

    /**
     * <p>Enables Region of Interest (ROI) decode. Disabling it resets the ROI to zero.</p>
     *
     * @param enable A boolean value that indicates whether the ROI decode is enabled. The value
     *               true indicates that ROI decoding is enabled.
     */
    public void enableROIDecoding(boolean enable) {

        // Disabling zeroes both the camera's ROI and native values 306 to 309.
        // getRegionOfInterest() then returns an empty Rect, and saved images show no outline.
        // Enabling changes nothing else, because decode() sends the camera's ROI on each frame.
        camera.roiDecodingEnabled = enable;

        // Reset the region of interest when disabled
        if(!enable) {
            camera.setRegionOfInterestLeft(0);
            camera.setRegionOfInterestTop(0);
            camera.setRegionOfInterestWidth(0);
            camera.setRegionOfInterestHeight(0);
            setNativeValue(306, 0);
            setNativeValue(307, 0);
            setNativeValue(308, 0);
            setNativeValue(309, 0);
        }
    }

    /**
     * <p>Get the exposure time from the AGCExposureTime enum. The minimum and maximum properties provide the
     * minimum and maximum exposure time supported respectively.</p>
     *
     * @param exposureTime The type of exposure time to be retrieved. Valid values are minimum, maximum, and initial.
     * @return The exposure time supported by the device.
     */
    public long getAGCExposureTime(AGCExposureTime exposureTime) {

        // Get initial value
        if(exposureTime == AGCExposureTime.INITIAL) {
            // -1 means the initial exposure time has not been recorded.
            return initialExposureTime;
        }

        // Get minimum value
        else if(exposureTime == AGCExposureTime.MIN) {
            // The range array holds the minimum at 0 and the maximum at 1; without a range, 0 is
            // returned.
            long[] exposureTimes = camera.getFixedExposureTimeRange();
            return (exposureTimes != null) ? exposureTimes[0] : 0;
        }

        // Get maximum value
        else if(exposureTime == AGCExposureTime.MAX) {
            long[] exposureTimes = camera.getFixedExposureTimeRange();
            return (exposureTimes != null) ? exposureTimes[1] : 0;
        }

        // Return initial exposure time
        return initialExposureTime;
    }

    /**
     * <p>Get the ISO value from the AGCIso enum. The minimum and maximum properties
     * provide the minimum and maximum ISO values supported respectively.</p>
     *
     * @param iso The type of ISO to be retrieved. Valid values are minimum, maximum, and initial.
     * @return The ISO value supported by the device.
     */
    public float getAGCIso(AGCIso iso) {

        // Initial value
        if(iso == AGCIso.INITIAL) {
            return initialIso;
        }

        // Return minimum value
        else if(iso == AGCIso.MIN) {
            return (camera.getSensitivityBoost() != null) ?
                    Float.parseFloat(camera.getSensitivityBoost().get(0)) : 0;
        }

        // Return maximum value
        else if(iso == AGCIso.MAX) {
            float value = 0;
            if(camera.getSensitivityBoost() != null) {
                camera.getSensitivityBoostValue();
                // The last entry of the sensitivity list is taken as the maximum, as in
                // applyAgcGain.
                value = Float.parseFloat(camera.getSensitivityBoost().get(camera.getSensitivityBoost().size() - 1));
            }
            return value;
        }

        return initialIso;
    }

    /**
     * <p>Returns a nested list of barcode coordinates.</p>
     *
     * <p>Each inner list holds the four corner points of one decoded barcode.</p>
     *
     * @return A nested list of barcode coordinates.
     */
    public List<List<PointF>> getBarcodeCornersArray() {
        // Returns the live list, which the next processResults() call empties and refills, so
        // callers must copy it to keep the values. Multi-frame results are not added to it.
        if (barcodeCorners != null) {
            return barcodeCorners;
        }
        return new ArrayList<>();
    }

    /**
     * <p>Returns the status of the codeword feature.</p>
     *
     * @return The status of the codeword feature. True indicates that codeword feature is enabled.
     */
    public boolean getCodewords() {
        return codewordsEnabled;
    }

    /**
     * <p>Returns the stored configuration string for data formatting.</p>
     *
     * @return The stored configuration string, or an empty string if none is stored.
     */
    public String getConfigStringForDataFormatting() {

        return PrefUtil.getStoredSettingsFromPreferencesString(appContext, "CDSDK_PERF_DataFormatting_String", "");
    }

    /**
     * <p>Returns the state of custom modes.</p>
     *
     * @return The state of custom modes.
     */
    public CDCustomMode getCustomMode() {
        // Native values 0 and 1 map directly. Any other value falls back to the last mode passed
        // to setCustomMode(), which is null if none was passed.
        int value = getNativeValue(372, 0);
        if(value == 0) {
            return CDCustomMode.disable;
        } else if (value == 1) {
            return CDCustomMode.shortRange;
        }
        return customModeValue;
    }

    /**
     * <p>Returns the decode time of each result of the last decode, followed by the total decode time.</p>
     *
     * @return A list that contains the decode times.
     */
    public List<Integer> getDecodeTime() {
        // Holds the per-result times followed by the total, and is cleared at the start of each
        // processResults() call.
        if (decodeTimes == null) {
            decodeTimes = new ArrayList<>();
        }
        return decodeTimes;
    }

    /**
     * <p>The current state of decoding.</p>
     *
     * @return The current decoding state. True indicates that decoding is active.
     */
    public boolean getDecoding() {
        return decoding;
    }

    /**
     * <p>Returns the session's display orientation with respect to the camera.</p>
     *
     * @return The session's display orientation.
     */
    public int getDisplayOrientationWrtCamera() {

        Debug.debug("CDL", "getDisplayOrientationWrtCamera()");
        checkNotClosed();
        return camera.cameraController.getPreviewRotation();
    }

    /**
     * <p>Returns the delay in milliseconds before the same barcode is reported again.</p>
     *
     * @return The delay time set for the barcode to be decoded.
     */
    public long getDuplicateDelay() {
        return duplicateDelayMillis;
    }

    /**
     * <p>Returns the image saving state.</p>
     *
     * @return The image saving state.
     */
    public CDImageSaving getImageSaving() {
        return imageSaving;
    }

    /**
     * <p>Returns the licensed performance features.</p>
     *
     * @return The licensed performance features.
     */
    public HashSet<CDPerformanceFeatures.CDPerformanceType> getLicensedPerformanceFeatures() {

        Debug.debug("CDL", "getLicensedPerformanceFeatures()");
        // Never returns null; an empty set stands for no licensed features.
        HashSet<CDPerformanceFeatures.CDPerformanceType> features = license.licensedPerformanceFeatures;
        return features == null ? new HashSet<>() : features;
    }

    /**
     * <p>Returns the multicode output mode.</p>
     *
     * @return The multicode output mode.
     */
    public boolean getMultiCodeOutputByPriority() {
        return multiCodeByPriority;
    }

    /**
     * <p>Returns the picklist mode.</p>
     *
     * @return The picklist mode.
     */
    public int getPicklistMode() {
        return picklistMode;
    }

    /**
     * <p>
     * Returns the preprocess type currently set in the decoder.
     * </p>
     *
     * @return The enum value of the preprocess type.
     */
    public CDPreProcessType getPreprocessType() {
        // Mirrors setPreprocessType(): 0 is NONE, 2 is LOW_PASS_2 and 5 is DEBLUR_1D_METHOD_1. Any
        // other native value is reported as NONE.
        int actualPreprocessType = getNativeValue(43, 0);
        if(actualPreprocessType == 5) {
            return CDPreProcessType.DEBLUR_1D_METHOD_1;
        }
        else if(actualPreprocessType == 2) {
            return CDPreProcessType.LOW_PASS_2;
        }
        else if(actualPreprocessType == 0) {
            return CDPreProcessType.NONE;
        }
        return CDPreProcessType.NONE;
    }

    /**
     * <p>
     * Returns a Rect structure that defines the Region of Interest characteristics
     * in the grey image buffer passed in each call to decode.
     * </p>
     *
     * @return A Rect structure that defines the Region of Interest characteristics. All element
     * values will be set to zero if ROI decoding is not enabled.
     */
    public Rect getRegionOfInterest() {
        // Converts the native left, top, width and height into Rect edges. 100, 50, 200, 80 gives
        // Rect(100, 50, 300, 130).
        int height = getNativeValue(309, 0);
        int width = getNativeValue(308, 0);
        int left = getNativeValue(306, 0);
        int top = getNativeValue(307, 0);
        Rect rect = new Rect(0,0,0,0);
        rect.left = left;
        rect.right = left + width;
        rect.top = top;
        rect.bottom = top + height;
        return rect;
    }

    /**
     * <p>Returns the software version of the SDK.</p>
     *
     * @return The software version of the SDK.
     */
    public String getSdkVersion() {
        return "3.1.1";
    }

    /**
     * <p>Returns the state of security level.</p>
     *
     * @return The state of security level.
     */
    public CDSecurityLevel getSecurityLevel() {

        // Mirrors setSecurityLevel(); an unknown stored value is reported as level0.
        switch(securityLevelValue) {
            case 0:
                return CDSecurityLevel.level0;
            case 1:
                return CDSecurityLevel.level1;
            case 2:
                return CDSecurityLevel.level2;
            case 3:
                return CDSecurityLevel.level3;
            case 11:
                return CDSecurityLevel.level11;
            case 21:
                return CDSecurityLevel.level21;
            case 12:
                return CDSecurityLevel.level12;
            case 61:
                return CDSecurityLevel.level61;
        }
        return CDSecurityLevel.level0;
    }

    /**
     * <p>Returns the size of an image.</p>
     *
     * @return The size of an image.
     */
    public Size getSizeForROI() {
        Debug.debug("CDL", "Image Size(" + camera.size + ")");
        checkNotClosed();
        return camera.size;
    }

    /**
     * <p>Returns the decode source, camera or image.</p>
     *
     * @return The decode source.
     */
    public CDDecodeMode getSource() {
        return decodeSource;
    }

    /**
     * <p>Returns the camera types that are supported by the device.</p>
     *
     * @return The camera types that are supported by the device.
     */
    public CDCamera.CDPosition[] getSupportedCameraTypes() {

        Debug.debug("CDL", "getSupportedCameraTypes()");
        checkNotClosed();

        ArrayList<CDCamera.CDPosition> positions = new ArrayList<>();
        for(CDCamera.CDPosition position : CDCamera.CDPosition.values()) {
            if(camera.cameraController.isCameraPositionSupported(position)) {
                positions.add(position);
            }
        }

        return positions.toArray(new CDCamera.CDPosition[0]);
    }

    /**
     * <p>Returns the symbol modifier output during a barcode decode.</p>
     *
     * @return The symbol modifier output during a barcode decode.
     */
    public String getSymbolModifier() {
        // The native value is taken as a Unicode code point. Values above 0xFFFF give a two-char
        // string, and an invalid code point makes Character.toChars throw
        // IllegalArgumentException.
        return String.valueOf(Character.toChars(getNativeValue(405, 0)));
    }

    /**
     * <p>
     * Returns the time limit for decoding currently set in the decoder.
     * </p>
     *
     * @return The limit to decode a barcode.
     */
    public int getTimeLimit() {
        // Returns the scaled value last sent, not the value passed to setTimeLimit(): 40 with 3
        // barcodes reads back as 120.
        return getNativeValue(310, 0);
    }

    /**
     * <p>
     * Returns the state of autofocus count.
     * </p>
     *
     * @return The state of autofocus.
     */
    public boolean isAutoFocusResetByCount() {
        return autoFocusByCount;
    }

    /**
     * <p>
     * Returns the state of autofocus with interval.
     * </p>
     *
     * @return The state of autofocus with interval.
     */
    public boolean isAutoFocusResetWithInterval() {
        return autoFocusByInterval;
    }

    /**
     * <p>
     * Returns whether the data formatting preference is enabled.
     * It is just a user preference, it does not indicate that the decoding session has imported
     * the format engine configuration string.
     * </p>
     *
     * @return true if native data formatting preference is enabled.
     */
    public boolean isDataFormattingEnabled() {
        return PrefUtil.getStoredSettingsFromPreferencesInt(appContext,
                "CDSDK_PERF_DataFormatting_Enable", 0) == 1;
    }

    /**
     * Throws IllegalStateException once closeSharedObject() has cleared the shared instance.
     * Because of this, a second closeSharedObject() call throws too.
     */
    void checkNotClosed() {

        if (sharedInstance == null) {
            Debug.error("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    /**
     * <p>Returns the current version of the SDK. The version format is:
     * major.minor[.xx], for example: 1.2.1</p>
     *
     * @return The current version of the SDK.
     */
    public String libraryVersion() {
        return "3.1.1";
    }

    /**
     * <p>Sets the automatic gain control (AGC) mode.</p>
     *
     * <p>This API is not applicable to Camera1.</p>
     *
     * @param mode Flag that defines the automatic gain control mode.
     *             <p><b>Disable</b><br />AGC is turned off</p>
     *             <p><b>MODE1</b><br />Adjust only the ISO.</p>
     *             <p><b>MODE2</b><br />Adjust the ISO and the exposure time.</p>
     *             <p><b>AUTO</b><br />Restores the initial ISO, exposure time and
     *             exposure compensation.</p>
     */
    public void setAGC(CDAGCMode mode) {

        // Only applicable to Camera2
        if(camera.getCameraAPI().equals(CDCamera.CDCameraAPI.camera1)) {
            // On Camera1 the call returns before anything changes, so agcMode keeps its old value.
            Log.e("CDL", "Camera1 does not support AGC feature");
            return;
        }

        // Set the AGC mode
        agcMode = mode;
        // The counters restart so the first AGC step waits out the full delays, and the next gain
        // read uses the first-frame property.
        agcSequenceNumber = 0;
        agcIsoCount = 0;
        agcExposureCount = 0;

        // Set auto
        if(mode == CDAGCMode.AUTO) {
            enableFixedExposureMode(false);
            // -1 marks a value that was never recorded, and such values are skipped.
            if(initialIso != -1) {
                camera.setExposureSensitivity(String.valueOf(initialIso));
            }
            if(initialExposureTime != -1) {
                camera.setFixedExposureTime(initialExposureTime);
            }
            if(initialExposureCompensation != -1) {
                camera.setExposureCompensation(initialExposureCompensation);
            }
        }
        else if(mode != CDAGCMode.DISABLE) {
            // Re-sending the stored target keeps the native brightness in step with
            // agcTargetBrightness.
            setAGCTargetBrightness(agcTargetBrightness);
            enableFixedExposureMode(true);
        }
    }

    /**
     * <p>Sets the number of frame delays before AGC functions.</p>
     *
     * @param isoDelay Sets the number of frame ISO delays before AGC can be executed.
     * @param exposureDelay Sets the number of frame exposure delays before
     *                      AGC can be executed.
     */
    public void setAGCDelay(int isoDelay, int exposureDelay) {
        agcIsoCount = 0;
        agcExposureCount = 0;
        // A delay of 0 makes AGC run on every frame, since the counts are compared with >=.
        agcIsoDelay = Math.max(isoDelay, 0);
        agcExposureDelay = Math.max(exposureDelay, 0);
    }

    /**
     * <p>Sets the fixed camera exposure time.</p>
     *
     * @param exposureTime The exposure time.
     */
    public void setAGCExposureTime(long exposureTime) {
        this.fixedExposureTime = exposureTime;
        camera.setFixedExposureTime(exposureTime);
    }

    /**
     * <p>Sets a fixed ISO value.</p>
     *
     * @param iso The ISO value.
     */
    public void setAGCIso(float iso) {
        this.fixedIso = iso;
        camera.setExposureSensitivity(String.valueOf(iso));
    }

    /**
     * <p>Sets the AGC target brightness.</p>
     *
     * <p>The value is limited to the range 115 to 255. The default brightness is 115.</p>
     *
     * @param brightness Sets the target brightness that the AGC module
     *                   tries to achieve.
     */
    public void setAGCTargetBrightness(int brightness) {

        // Cap the brightness
        brightness = brightness >= 255 ? 255 : brightness;
        // For example, 300 becomes 255 and 50 becomes 115.
        brightness = brightness <= 115 ? 115 : brightness;

        // Set the brightness
        this.agcTargetBrightness = brightness;
        setNativeValue(30, brightness);
    }

    /**
     * <p>Sets the status of the autofocus restart by interval.</p>
     *
     * @param auto A Boolean value to determine if the autofocus should be automatically restarted
     *             at timed intervals.
     */
    public void setAutoFocusAndInterval(boolean auto) {
        autoFocusByInterval = auto;
    }

    /**
     * <p>Sets the status of the autofocus restart by interval.</p>
     *
     * @param auto A Boolean value to determine if the autofocus should be automatically restarted
     *             at timed intervals.
     * @param intervalMillisecond The time in milliseconds between restarting autofocus; not used.
     */
    public void setAutoFocusAndInterval(boolean auto, int intervalMillisecond) {
        setAutoFocusAndInterval(auto);
    }

    /**
     * <p>Sets the status of the autofocus restart by count.</p>
     *
     * @param auto A Boolean value to determine if the autofocus should be automatically restarted
     *             after a number of frames.
     */
    public void setAutoFocusResetByCount(boolean auto) {
        autoFocusByCount = auto;
    }

    /**
     * <p>Sets the status of the autofocus restart by count.</p>
     *
     * @param auto A Boolean value to determine if the autofocus should be automatically restarted
     *             after a number of frames.
     * @param countFrames The number of frames; not used.
     */
    public void setAutoFocusResetByCount(boolean auto, int countFrames) {
        setAutoFocusResetByCount(auto);
    }

    /**
     * <p>
     * Specifies the number of barcodes that should be decoded from a passed byte
     * buffer during a call to decode(byte[], int, int, int). The max limit value is 256
     * when the multicode feature is licensed and 20 otherwise.
     * </p>
     *
     * @param barcodeCount Number of barcodes to be decoded.
     * @param decodeAll  Whether all of the barcodes are decoded at once. Always false in
     *                   multi-frame mode.
     * @return The number of barcodes that will be decoded.
     */
    public int setBarcodesToDecode(int barcodeCount, boolean decodeAll) {
        decodeAllAtOnce = decodeAll;
        if(multiFrameEnabled) {
            decodeAllAtOnce = false;
        }

        // Limit the number of barcodes to be decoded to 256 (multicode licensed) or 20
        int maxBarcodeCount = getLicensedPerformanceFeatures().contains(CDPerformanceFeatures.CDPerformanceType.multicode) ? 256 : 20;

        // Set the minimum value of barcodeCount to 1 (single decode)
        if(barcodeCount <= 1) {
            // A count of 1 or less gives 1. Counts at or above the maximum give the maximum, so 25
            // without the multicode feature gives 20.
            this.barcodeCount = 1;
        }

        // barcodeCount is less than the max value
        else if(barcodeCount < maxBarcodeCount) {
            this.barcodeCount = barcodeCount;
        }

        // barcodeCount reaches the max value
        else {
            this.barcodeCount = maxBarcodeCount;
        }

        // multiFrameLimit is set only here, so setMultiFrameDecoding(true) must be called first.
        // If the limit is left at 0, no multi-frame result is collected.
        if(multiFrameEnabled) {
            multiFrameLimit = this.barcodeCount;
        }

        return this.barcodeCount;
    }

    /**
     * <p>Sets a delegate to receive callbacks from the SDK.</p>
     *
     * @param decoderLibraryCallback Callback instance to be notified.
     */
    public void setCallback(CDDecoderLibraryCallback decoderLibraryCallback) {

        Debug.debug("CDL", "setCallback(" + decoderLibraryCallback + ")");
        checkNotClosed();
        decoderCallback = decoderLibraryCallback;
    }

    /**
     * <p>Sets the status of the codeword feature.</p>
     *
     * @param enable Sets the codewords feature.
     */
    public void setCodewords(boolean enable) {
        codewordsEnabled = enable;
    }

    /**
     * <p>Sets a custom mode for the decoder.</p>
     *
     * @param mode The type of the custom mode.
     */
    public void setCustomMode(CDCustomMode mode) {

        // Store the mode
        customModeValue = mode;

        // Disable
        if (mode == CDCustomMode.disable) {
            // Only disable and shortRange have native values; the stored mode is what
            // getCustomMode() falls back to.
            setNativeValue(372, 0);
        }

        // Short range
        else if(mode == CDCustomMode.shortRange) {
            setNativeValue(372, 1);
        }
    }

    /**
     * <p>Passes a customer-specific value to the decoder.</p>
     *
     * @param value An integer value.
     */
    public void setCustomerUnique(int value) {
        setNativeValue(610, value);
    }

    /**
     * <p>Starts or stops decoding.</p>
     *
     * @param decoding True starts decoding, false stops it.
     */
    public void setDecoding(boolean decoding) {

        if (!decoding) {
            stopDecoding();
        } else if (decoding) {
            Debug.debug("CDL", "startDecoding()");
            checkNotClosed();
            startDecoding();
        }
    }

    /**
     * <p>Sets the delay before the same barcode is reported again when a single barcode
     * is decoded.</p>
     *
     * @param delay The delay time to decode a barcode in milliseconds. If 0, the feature will be turned off.
     */
    public void setDuplicateDelay(int delay) {

        // Forgetting the last data means the next read is always reported. A delay of 0 or less
        // turns the feature off.
        lastBarcodeData = "";
        lastDecodeMillis = 0;
        duplicateDelayMillis = (delay <= 0) ? 0 : delay;
    }

    /**
     * <p>Sets the character encoding to be used when decoding barcode data to a string.</p>
     *
     * @param name The name of the character encoding. Examples: HEX, ASCII, UTF-8, etc.
     */
    public void setEncodingCharsetName(String name) {

        Debug.debug("CDL", "setEncodingCharsetName(" + name + ")");
        // HEX is accepted in any letter case. Other names must be supported by the platform,
        // otherwise the current encoding is kept. A syntactically illegal name makes
        // Charset.isSupported throw IllegalCharsetNameException, and null throws
        // NullPointerException.
        if (name.equalsIgnoreCase(ENCODE_HEX) || Charset.isSupported(name)) {
            encoding = name;
        }
    }

    /**
     * <p>Sets the scanned image capture state.
     * Requires permission to write to external storage.</p>
     *
     * @param imageSaving The type of image saving.
     */
    public void setImageSaving(CDImageSaving imageSaving) {

        // Check write permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 all-files access is required, and on API 23 to 29
            // WRITE_EXTERNAL_STORAGE; below 23 no check is made. Without the permission, saving is
            // forced off and the requested mode is ignored. This check runs before
            // checkNotClosed().
            if (!Environment.isExternalStorageManager()) {
                Debug.error("CDL", "Requires External Storage permission to be granted to enable Image Capture mode.");

                Debug.debug("CDL", "enableScannedImageCapture(false)");
                saveImages = false;
                this.imageSaving = CDImageSaving.disable;
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Debug.error("CDL", "Requires External Storage permission to be granted to enable Image Capture mode.");

                Debug.debug("CDL", "enableScannedImageCapture(false)");
                saveImages = false;
                this.imageSaving = CDImageSaving.disable;
                return;
            }
        }

        Debug.debug("CDL", "enableScannedImageCapture(" + imageSaving + ")");
        checkNotClosed();

        // Set image saving
        this.imageSaving = imageSaving;

        // Set save images flag
        if (imageSaving == CDImageSaving.disable) {
            // Saving also needs picklist mode 2 or more and a camera source; see decode().
            saveImages = false;
        } else if (imageSaving == CDImageSaving.first || imageSaving == CDImageSaving.firstDecoded) {
            saveImages = true;
        }
    }

    /**
     * <p>
     * Sets whether multicode output is ordered by priority.</p>
     *
     * @param multiCode the bool set to enabled the multicode priority.
     */
    public void setMultiCodeOutputByPriority(boolean multiCode) {

        multiCodeByPriority = multiCode;
        setNativeValue(607, multiCode ? 1: 0);
    }

    /**
     * <p>Enables multiple frame mode which collects distinct barcode data from multiple
     * frames before sending them to the callback.</p>
     *
     * <p>The number of barcodes to collect is set with setBarcodesToDecode(int, boolean).
     * Duplicate barcode data is discarded.</p>
     *
     * @param enableMultiFrame A boolean value that indicates whether multi-frame mode is enabled
     */
    public void setMultiFrameDecoding(boolean enableMultiFrame) {

        // Collected data, corners and times are cleared both when enabling and when disabling, and
        // enabling forces decodeAllAtOnce off. setBarcodesToDecode() must be called afterwards to
        // set the frame limit.
        multiFrameEnabled = enableMultiFrame;
        multiFrameSymbologies.clear();
        multiFrameData.clear();
        barcodeCorners.clear();
        decodeTimes.clear();

        if(enableMultiFrame) {
            decodeAllAtOnce = false;
        }
    }

    /**
     * <p>Sets the picklist mode, limited to the range 0 to 10.</p>
     *
     * <p>Image capture requires a picklist mode of at least 2.</p>
     *
     * @param mode The picklist mode.
     */
    public void setPicklistMode(int mode) {

        // Values above 10 become 10 and negatives become 0. The mode is sent times 100 on each
        // decode.
        if (mode > 10) {
            picklistMode = 10;
        } else {
            picklistMode = (mode < 0) ? 0 : mode;
        }
    }

    /**
     * <p>
     * Sets the type of pre-processing applied to the captured image.
     * </p>
     *
     * @param type The enum value of preprocess type.
     *             <p><b>None</b><br />
     *             <p><b>Deblur1D</b>
     *             <br />Deblur algorithm optimized for 1D barcodes.</p>
     *             <p><b>LowPass2</b>
     *             <br />Low Pass filter.</p>
     */
    public void setPreprocessType(CDPreProcessType type) {

        if(type == CDPreProcessType.NONE) {
            setNativeValue(43, 0);
        }
        else if(type == CDPreProcessType.LOW_PASS_2) {
            setNativeValue(43, 2);
        }
        else if(type == CDPreProcessType.DEBLUR_1D_METHOD_1) {
            setNativeValue(43, 5);
        }
    }

    /**
     * <p>
     * Sets the region of interest of the buffer that is passed to the decode method.
     * In image mode, the region is applied to the camera immediately.
     * </p>
     *
     * <p>
     * Note: along with setting ROI, users must enable ROI decoding by using enableROIDecoding(boolean).
     * </p>
     *
     * @param frame The ROI frame.
     * @param enable Pass as true if the region of interest should be highlighted.
     */
    public void setRegionOfInterest(Rect frame, boolean enable) {
        camera.regionOfInterest = frame;
        camera.regionOfInterestEnabled = enable;

        // Apply the region in the case of image mode
        if(isNoCamera()) {
            // In image mode the Rect is copied into the camera's ROI fields immediately, so frame
            // must not be null there. In camera mode it is only stored.
            camera.setRegionOfInterestLeft(camera.regionOfInterest.left);
            camera.setRegionOfInterestTop(camera.regionOfInterest.top);
            camera.setRegionOfInterestWidth(camera.regionOfInterest.width());
            camera.setRegionOfInterestHeight(camera.regionOfInterest.height());
        }
    }

    /**
     * <p>Sets the security level.</p>
     *
     * @param level The state of security level.
     */
    public void setSecurityLevel(CDSecurityLevel level) {

        // The level is only stored here; decode() sends it as property 311 on each frame. A null
        // level throws NullPointerException in the switch.
        switch(level) {
            case level0:
                securityLevelValue = 0;
                break;
            case level1:
                securityLevelValue = 1;
                break;
            case level2:
                securityLevelValue = 2;
                break;
            case level3:
                securityLevelValue = 3;
                break;
            case level11:
                securityLevelValue = 11;
                break;
            case level12:
                securityLevelValue = 12;
                break;
            case level21:
                securityLevelValue = 21;
                break;
            case level61:
                securityLevelValue = 61;
                break;
        }
    }

    /**
     * <p>Sets the decode source:</p>
     * <p>camera or image</p>
     *
     * @param mode The type of the decode source.
     */
    public void setSource(CDDecodeMode mode) {

        decodeSource = mode;

        if(mode == CDDecodeMode.image) {

            // Stop camera if exists
            try {
                // Exceptions are logged and not rethrown. The API switch is in the same try, so it
                // happens only when setCamera(-1) returns normally.
                camera.setCamera(-1);
                if (camera.cameraAPI != CDCamera.CDCameraAPI.noCamera) {
                    camera.cameraAPI = CDCamera.CDCameraAPI.noCamera;
                }
            } catch(Exception e) {
                Log.d("setSource()","No Unable To Stop Camera");
            }
        }

        // Start camera
        else if(mode == CDDecodeMode.camera) {

            // Reset camera
            if(camera.cameraAPI == CDCamera.CDCameraAPI.noCamera) {
                // Leaving image mode returns to autoSelect, so the switch below chooses an API
                // again.
                camera.cameraAPI = CDCamera.CDCameraAPI.autoSelect;
            }
            camera.torch = CDCamera.CDTorch.off;
            camera.cameraPosition = CDCamera.CDPosition.back;
            camera.focus = CDCamera.CDFocus.auto;
            camera.isReady = false;
            imageSaving = CDImageSaving.disable;

            // Init camera
            camera.lastFrame = null;
            camera.previousFrame = null;
            camera.frameBuffer = null;
            camera.frameIndex = 0;
            camera.timestamp = 0;

            // Determine which type of API to use for the current device
            switch (camera.getCameraAPI()) {
                // The default label shares the autoSelect branch. Camera2 is chosen only when a
                // focus-capable Camera2 camera exists and none of the CDDevice exclusion checks
                // match; otherwise Camera1 is used.
                default:
                case autoSelect:
                    // Use camera2 on supported devices
                    if (isCamera2Supported() && !CDDevice.isCamera2Broken() && !CDDevice.isGalaxyS6_S7_S8_S9() && !CDDevice.isLGGpad()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            camera.cameraController = new CDCamera2(camera, true, this);
                        }
                        camera.cameraAPI = CDCamera.CDCameraAPI.camera2;
                    } else {
                        camera.cameraController = new CDCamera1(camera, this);
                        camera.cameraAPI = CDCamera.CDCameraAPI.camera1;
                    }
                    break;
                case camera1:
                    camera.cameraController = new CDCamera1(camera, this);
                    break;
                case camera2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        camera.cameraController = new CDCamera2(camera, true, this);
                    }
                    break;
            }

            // Prepare bitmap thread for scanned images, once
            if (saveThread == null) {
                // Created once and kept across source changes; only closeSharedObject() quits it.
                saveThread = new HandlerThread("SaveBitmap");
                saveThread.start();
                saveHandler = new Handler(saveThread.getLooper());
            }
        }
    }

    /**
     * <p>
     * Sets the time limit for decoding. Negative values are set to 0.
     * </p>
     *
     * <p>
     * If the time limit is not set, a default of 50 (camera) or 100 (1080p and higher resolutions
     * or image) is used. The limit is multiplied by the number of barcodes to be decoded, except
     * in multi-frame mode.
     * </p>
     *
     * @param timeLimit The time limit for decoding.
     */
    public void setTimeLimit(int timeLimit) {

        // Limit the timeLimit to positive values
        if(timeLimit < 0) {
            // After clamping, the stored value can no longer be -1, so once this has been called
            // the resolution defaults in decode() no longer apply.
            timeLimit = 0;
        }

        // Set timeLimit internally
        this.timeLimit = timeLimit;

        // Set scaled
        setTimeLimitScaled(timeLimit);
    }

    /**
     * Creates and starts the camera background thread and background handler, an
     * additional thread used to run camera operations. The thread is stopped in
     * closeSharedObject.
     */
    synchronized void startBackgroundThread() {

        Debug.debug("CDL", "startBackgroundThread()");

        if (cameraThread != null) {
            Debug.error("CDL", "Background thread already started!");
            return;
        }

        cameraThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
        cameraThread.start();
        backgroundHandler = new Handler(cameraThread.getLooper());
    }

    // AGC mode
    /**
     * <p>
     * The type of AGC mode.
     * </p>
     * <p><b>Mode1</b><br/>
     * Adjust only the ISO.
     * </p>
     * <p><b>Mode2</b><br/>
     * Adjust the ISO and the exposure time.
     * </p>
     */
    public enum CDAGCMode {
        DISABLE,
        MODE1,
        MODE2,
        AUTO
    }

    // Preprocess types
    /**
     * <p><b>None</b><br />
     *
     * <p><b>LowPass2</b><br />
     * Low Pass filter
     *
     * <p><b>Deblur1D</b><br />
     * Deblur algorithm optimized for 1D barcodes.
     */
    public enum CDPreProcessType {
        NONE,
        LOW_PASS_2,
        DEBLUR_1D_METHOD_1
    }

    /**
     * <p><b>ASCII</b><br>
     *
     * <p><b>ISO8859_1</b><br>
     *
     * <p><b>UTF8</b><br>
     *
     * <p><b>UTF16</b><br>
     *
     * <p><b>UTF16BE</b><br>
     *
     * <p><b>UTF16LE</b><br>
     *
     * <p><b>SHIFTJIS</b><br>
     *
     * <p><b>HEX</b><br>
     */
    public enum CDEncodingCharacter {
        ASCII, ISO8859_1, UTF8, UTF16, UTF16BE, UTF16LE, SHIFTJIS, HEX
    }

    // Image saving options
    /**
     * <p><b>Disable</b><br>
     * Disable the image capture and saving
     *
     * <p><b>First</b><br>
     * Save only the initial image
     *
     * <p><b>firstDecoded</b><br>
     * Save only the initial decoded image
     */
    public enum CDImageSaving {
        disable, first, firstDecoded
    }

    /**
     * <p><b>Camera</b><br>
     * Uses the camera as the source of input for the SDK.
     *
     * <p><b>Image</b><br>
     * The user passes each image to be decoded to the SDK via a decode()
     * call.
     */
    public enum CDDecodeMode {
        camera, image,
    }

    /**
     * <p><b>Disable</b><br />
     * No custom modes are active.
     *
     * <p><b>ShortRange</b><br />
     * Short range mode.
     */

    public enum CDCustomMode {
        disable,
        shortRange
    }

    /**
     * <p>Security levels passed to the decoder. Level0 is disabled.</p>
     */
    public enum CDSecurityLevel {
        level0, level1, level2, level3, level11, level12, level21, level61
    }

    public enum AGCIso {
        INITIAL, MIN, MAX
    }

    public enum AGCExposureTime {
        INITIAL, MIN, MAX
    }

    // Private enum
    private enum CompoundGainMethod {
        METHOD1, METHOD2, METHOD3
    }

    /**
     * Draws one red quadrilateral over the preview from a barcode's four frame corners. In the
     * mappings below, the frame's x feeds the screen's y and the other way round, except for
     * ROTATION_90 and ROTATION_270.
     */
    private class BarcodeOverlayView extends View {

        Context context;
        int frameHeight;
        float originX;
        int originY;
        float cornerX0;
        float cornerY0;
        float cornerX1;
        float cornerY1;
        float cornerX2;
        float cornerY2;
        float cornerX3;
        float cornerY3;

        /**
         * x is the view width and becomes originX; y is the vertical offset from drawHighlights.
         * Only scaleX is applied to the corners, and scaleY is not stored.
         */
        public BarcodeOverlayView(Context context, List<PointF> list, int x, int height, int y, float scaleX, float scaleY) {
            super(context);
            setCorners(list, scaleX);
            originX = x;
            frameHeight = height;
            originY = y;
            this.context = context;
        }

        private void drawFrontOverlay(Canvas canvas) {

            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.RED);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(10);

            Path path = new Path();

            // Each screen point is (originX − cornerY, frameHeight − cornerX − originY). With a
            // 1080 px width, height 2000, offset 100 and corner (500, 300), that gives (780,
            // 1400). The fifth point closes the outline.
            path.moveTo(originX + (cornerY0 * -1), (frameHeight + (cornerX0 * -1)) - originY);
            path.lineTo(originX + (cornerY1 * -1), (frameHeight + (cornerX1 * -1)) - originY);
            path.lineTo(originX + (cornerY2 * -1), (frameHeight + (cornerX2 * -1)) - originY);
            path.lineTo(originX + (cornerY3 * -1), (frameHeight + (cornerX3 * -1)) - originY);
            path.lineTo(originX + (cornerY0 * -1), (frameHeight + (cornerX0 * -1)) - originY);

            canvas.drawPath(path, rectPaint);
        }

        private void drawRotatedOverlay(Canvas canvas, int rotation) {

            // ROTATION_90 draws (cornerX, cornerY − originY). ROTATION_270 negates both axes and
            // shifts them, giving (originX − cornerX, frameHeight − originY − cornerY).
            int offsetX = 0;
            int offsetY = originY;
            int flipX = 1;
            int flipY = 1;

            if (rotation == Surface.ROTATION_270) {
                offsetY = -frameHeight + originY;
                offsetX = (int)originX;
                flipX = -1;
                flipY = -1;
            }

            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.RED);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(10);

            Path path = new Path();

            path.moveTo((cornerX0 * flipX) + offsetX, (cornerY0 * flipY) - offsetY);
            path.lineTo((cornerX1 * flipX) + offsetX, (cornerY1 * flipY) - offsetY);
            path.lineTo((cornerX2 * flipX) + offsetX, (cornerY2 * flipY) - offsetY);
            path.lineTo((cornerX3 * flipX) + offsetX, (cornerY3 * flipY) - offsetY);
            path.lineTo((cornerX0 * flipX) + offsetX, (cornerY0 * flipY) - offsetY);

            canvas.drawPath(path, rectPaint);
        }

        private void drawPathOverlay(Path path, Canvas canvas, Paint rectPaint){

            // Used for ROTATION_180: each point is (cornerY, frameHeight − cornerX − originY).
            path.moveTo(cornerY0, (frameHeight + (cornerX0 * -1)) - originY);
            path.lineTo(cornerY1, (frameHeight + (cornerX1 * -1)) - originY);
            path.lineTo(cornerY2, (frameHeight + (cornerX2 * -1)) - originY);
            path.lineTo(cornerY3, (frameHeight + (cornerX3 * -1)) - originY);
            path.lineTo(cornerY0, (frameHeight + (cornerX0 * -1)) - originY);

            canvas.drawPath(path, rectPaint);
        }

        private void setCorners(List<PointF> list, float scaleX){
            // The list must hold at least four points in corner order; processResults always
            // builds exactly four. Both coordinates are scaled by scaleX.
            cornerX0 = list.get(0).x * scaleX;
            cornerY0 = list.get(0).y * scaleX;
            cornerX1 = list.get(1).x * scaleX;
            cornerY1 = list.get(1).y * scaleX;
            cornerX2 = list.get(2).x * scaleX;
            cornerY2 = list.get(2).y * scaleX;
            cornerX3 = list.get(3).x * scaleX;
            cornerY3 = list.get(3).y * scaleX;
        }

        private void drawBackOverlay(Canvas canvas, int rotation){
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.RED);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(10);

            Path path = new Path();

            if (rotation == Surface.ROTATION_180) {
               this.drawPathOverlay(path, canvas, rectPaint);
            } else {
                // ROTATION_0 maps each point to (originX − cornerY, cornerX − originY).
                path.moveTo(originX + (cornerY0 * -1), cornerX0 - originY);
                path.lineTo(originX + (cornerY1 * -1), cornerX1 - originY);
                path.lineTo(originX + (cornerY2 * -1), cornerX2 - originY);
                path.lineTo(originX + (cornerY3 * -1), cornerX3 - originY);
                path.lineTo(originX + (cornerY0 * -1), cornerX0 - originY - 7);

                canvas.drawPath(path, rectPaint);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Without a WindowManager nothing is drawn. The front camera ignores rotation. For the
            // back camera the mapping is chosen from the current display rotation on every redraw.
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(manager == null) {
                return;
            }

            if(camera.getCameraPosition() == CDCamera.CDPosition.front) {
                drawFrontOverlay(canvas);
            }

            else if(camera.getCameraPosition() == CDCamera.CDPosition.back) {
                int rotation = manager.getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0) {
                    drawBackOverlay(canvas, Surface.ROTATION_0);
                } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    drawRotatedOverlay(canvas, rotation);
                } else if (rotation == Surface.ROTATION_180) {
                    drawBackOverlay(canvas, Surface.ROTATION_180);
                }

            }
        }
    }
}
