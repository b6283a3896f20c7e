/*
 * Process-wide singleton that holds barcode-camera settings and passes most of them to a
 * CameraControl held in cameraController, while talking to the native decoding library through
 * NativeLib. shared(context) must be called first; it builds the instance, loads the native
 * library and performance features, and opens the default shared preferences. Exposure settings
 * are written to those preferences, and the chosen preference key depends on fixedExposureMode.
 * updateRegionOfInterest maps a view-space rectangle into image coordinates through the camera's
 * supported sizes. setPreviewSize re-creates the native verifier whenever the preview size
 * changes. After release(), the setters guarded by ensureOpen throw IllegalStateException.
 */
package com.quasavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.ConditionVariable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.quasavex.internal.Debug;
import com.quasavex.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CDCamera  {
    /**
     * Static, and set from the context given to the first shared() call; preferences, performance
     * features and preview layouts are all built from it.
     */
    static Context appContext;
    /**
     * Null before the first shared() call and again after release(); ensureOpen checks this
     * reference.
     */
    private static CDCamera sharedInstance = null;
    private NativeLib nativeLib;
    private CDPerformanceFeatures performanceFeatures;
    /**
     * Created once in initialize(); the editor is reused for every exposure value that gets
     * committed.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    boolean isReady;
    //holds current state of torch
    CDTorch torch;
    //holds current focus state
    CDFocus focus;
    CameraControl cameraController;
    boolean previewing;
    SurfaceHolder surfaceHolder;
    Size size;
    CDPosition cameraPosition;
    /**
     * View-space rectangle that updateRegionOfInterest reads; while it is null, that method
     * changes nothing.
     */
    Rect regionOfInterest;
    boolean highlightBarcodes = false;
    Bitmap previousFrame;
    Bitmap frameBuffer;
    Bitmap lastFrame;
    int frameIndex;
    long timestamp;
    /**
     * Created lazily by setDefaultRegionOfInterest and reused on later calls.
     */
    Rect defaultRegionOfInterest = null;
    /**
     * Decides which exposure value is persisted: the compensation when false, the fixed exposure
     * time when true.
     */
    boolean fixedExposureMode = false;
    CDResolution resolution = CDResolution.res1280x720;
    /**
     * Last size the verifier was set up for; both start at zero, so the first non-zero size passed
     * to setPreviewSize counts as a change.
     */
    int previewWidth=0;
    int previewHeight=0;
    /**
     * Passed as crBase and cdBase from setPreviewSize into applyVerification.
     */
    int verifierParamA = 177;
    int verifierParamB = 177;
    ConditionVariable openCondition = new ConditionVariable(true);
    boolean paused = false;
    int frameRequested = 1;
    boolean flashEnabled = false;
    boolean autoFocusEnabled = false;
    int decoderTimeLimit = 500;
    boolean fixedFocusEnabled = false;
    float fixedFocusRange = 10;
    String exposureSensitivity = "";
    Long fixedExposureTime = 0l;
    int exposureCompensation = 0;
    float zoom = 1.0f;
    boolean lowContrastDecoding = false;
    String sensitivityBoost = "auto";
    int exposureIndex = 0;
    Camera camera = null;
    StreamConfigurationMap streamConfigurationMap = null;
    /**
     * Used by updateRegionOfInterest to pick a supported image size; while both are zero, the
     * aspect ratio computed from them is NaN in double arithmetic, not an exception.
     */
    int requestedHeight = 0;
    int requestedWidth = 0;
    /**
     * Image-space region of interest, written only through the ensureOpen-guarded setters.
     */
    int regionOfInterestTop = 0;
    int regionOfInterestLeft = 0;
    int regionOfInterestHeight = 0;
    int regionOfInterestWidth = 0;
    boolean roiDecodingEnabled = false;
    boolean initialized = false;
    boolean regionOfInterestEnabled = true;
    boolean videoCapturing = false;
    /**
     * Picks the camera1 or camera2 path in getSupportedPreviewSize; autoSelect and noCamera give
     * null there.
     */
    CDCameraAPI cameraAPI = CDCameraAPI.autoSelect;
    /**
     * Wrapper around the controller's preview view; getCameraPreview or startPreview create it,
     * and stopPreview discards it.
     */
    RelativeLayout previewLayout = null;
    /**
     * Private, so shared() is the only way to create an instance.
     */
    private CDCamera(Context context)
    {
        appContext = context;
        initialize();

    }

    //Free Verifier
    private int freeVerifier() {
        // All three native calls below pass 1 as their first argument.
        return nativeLib.CRD_FreeVerifier(1);
    }

    //Init Verifier
    private int initVerifier(int captureWidth, int captureHeight, int crBase, int cdBase) {
        return nativeLib.CRD_InitVerifier(1, captureWidth, captureHeight, crBase, cdBase);
    }

    private int setNativeOption(int id, boolean value) {
        // Sends the boolean to the native layer as 1 or 0.
        return nativeLib.CRD_Set(1, id, value ? 1 : 0);
    }

    /**
     * Clamps to the inclusive range from range[0] to range[1]; for example 50 with {100, 3200}
     * gives 100, and 5000 gives 3200. range needs at least two entries.
     */
    int clampToRange(int value, int[] range) {
        if (value < range[0]) return range[0];
        if (value > range[1]) return range[1];
        return value;
    }

    private CDPerformanceFeatures getPerformanceFeatures() {
        if(performanceFeatures == null) {
            performanceFeatures = CDPerformanceFeatures.shared(appContext);
        }
        return performanceFeatures;
    }

    /**
     * Uses the aspect ratio height/width, so 1280x720 gives 0.5625. Returns null when the chosen
     * API has no open camera or stream map, when the device is older than Lollipop on camera2, or
     * when the API is autoSelect or noCamera.
     */
    private Size getSupportedPreviewSize(int requestedWidth, int requestedHeight) {
        if (this.getCameraAPI().equals(CDCameraAPI.camera1)) {
            Debug.error("CDL", "mCameraObjROI:"+this.camera);
            if (this.camera == null) return null;
            Camera.Parameters cameraParameters = this.camera.getParameters();
            List<Camera.Size> supportedSizes = cameraParameters.getSupportedPreviewSizes();
            double aspectRatio = (double) requestedHeight / (double) requestedWidth;
            return CDUtilities.getOptimalPreviewSize(supportedSizes, requestedWidth, requestedHeight, aspectRatio);

        } else if (this.getCameraAPI().equals(CDCameraAPI.camera2)) {
            // StreamConfigurationMap is a camera2 class that needs API 21 or later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
            Debug.error("CDL", "mStreamConfigurationMapObjROi:"+this.streamConfigurationMap);
            if (this.streamConfigurationMap == null) return null;

            android.util.Size[] supportedSizes = this.streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888);
            double aspectRatio = (double) requestedHeight / (double) requestedWidth;
            return CDUtilities.getOptimalOutputSize(supportedSizes, requestedWidth, requestedHeight, aspectRatio);
        }
        return null;
    }

    /**
     * Loads the native library and performance features before opening preferences; the single
     * editor created here is shared by every later write.
     */
    private void initialize() {
        getNativeLib();
        getPerformanceFeatures();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.preferencesEditor = this.preferences.edit();
    }

    private boolean isNoCamera() {
        return this.getCameraAPI().equals(CDCameraAPI.noCamera);
    }

    private NativeLib getNativeLib() {
        if(nativeLib == null) {
            nativeLib = NativeLib.getSharedObject();
        }
        return nativeLib;
    }


    public enum CDTorch{
        off, //torch mode as off
        on //torch mode as on
    }

    public enum CDFocus{
        auto,
        fixed,
        far
    }

    public enum CDPosition {
        back, front
    }

    public enum CDCameraAPI {
        camera1, camera2, autoSelect, noCamera
    }

    public enum CDResolution{
        res3840x2160, res1920x1080, res1280x720, res640x480
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static CDCamera shared(Context context){
        if(sharedInstance == null){
            sharedInstance = new CDCamera(context);
        }
        return sharedInstance;
    }

    /**
     * Each region setter logs first, then calls ensureOpen, which throws once the instance has
     * been released.
     */
    void setRegionOfInterestHeight(int roiHeight) {
        Debug.debug("CDL", "regionOfInterestHeight(" + roiHeight + ")");
        ensureOpen();
        this.regionOfInterestHeight = roiHeight;
    }


    /**
     * Acts only when the size differs from the stored one. The stored size is updated only while
     * verification is on, so with verification off every call with a new size repeats the check.
     * Example: the stored size is 0x0 and the call is for 1280x720 with verification on, so the
     * verifier is built for 1280x720 with 177/177, and an identical later call does nothing.
     */
    void setPreviewSize(int currentWidth, int currentHeight) {
        if(currentWidth != this.previewWidth || currentHeight != this.previewHeight) {
            if(this.performanceFeatures.verification > 0) {
                applyVerification(this.performanceFeatures.getVerification(), currentWidth, currentHeight,
                        this.verifierParamA, this.verifierParamB);
                this.previewWidth = currentWidth;
                this.previewHeight = currentHeight;
            }
        }
    }

    /**
     * Worked example in portrait: image 1280 wide by 720 high, view 1080x1920, region left 100 top
     * 200 width 300 height 600. The scale is min(720/1080, 1280/1920) ≈ 0.667, giving width 200,
     * height 400, left 67, top 133. Then x = max(720-200-67, 0) = 453, and the stored values are
     * left 133, top 453, width 400, height 200.
     */
    void updateRegionOfInterest(View sourceView, int offsetX, int offsetY) {
        if(!this.regionOfInterestEnabled) return;

        if(this.regionOfInterest == null) return;

        int width = this.regionOfInterest.width();
        int height = this.regionOfInterest.height();
        int left = this.regionOfInterest.left + offsetX;
        int top = this.regionOfInterest.top + offsetY;
        // Offsets can push left or top below zero; in that case the stored region is left
        // unchanged.
        if (width < 0 || height < 0 || left < 0 || top < 0) return;

        int canvasWidth = sourceView.getWidth();
        int canvasHeight = sourceView.getHeight();
        // Null while no camera or stream map is open for the chosen API.
        Size processedImageSize = this.getSupportedPreviewSize(this.requestedWidth, this.requestedHeight);
        // Landscape stores the view-space values, offsets included, without any scaling.
        int orientation = appContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Without an image size to map to, the stored region keeps its earlier values.
            if (processedImageSize == null) return;
            // Portrait: the view is rotated relative to the image, so swap axes
            float scale = Math.min((float) processedImageSize.height / canvasWidth,
                    (float) processedImageSize.width / canvasHeight);
            width = (int) Math.round(width * scale);
            height = (int) Math.round(height * scale);
            left = (int) Math.round(left * scale);
            top = (int) Math.round(top * scale);
            // Measured from the far edge of the image height, and held at 0 when the scaled region
            // would run past it.
            int x = Math.max(processedImageSize.height - width - left, 0);
            int y = top;
            // Axes are swapped: the view's top becomes the image's left, and width and height
            // trade places.
            this.setRegionOfInterestLeft(y);
            this.setRegionOfInterestTop(x);
            this.setRegionOfInterestWidth(height);
            this.setRegionOfInterestHeight(width);
        } else {
            this.setRegionOfInterestLeft(left);
            this.setRegionOfInterestTop(top);
            this.setRegionOfInterestWidth(width);
            this.setRegionOfInterestHeight(height);
        }
    }

    //Apply Verification
    void applyVerification(CDPerformanceFeatures.CDVerifier verifier, int captureWidth, int captureHeight, int crBase, int cdBase) {
        this.freeVerifier();
        Debug.error("CDL", "free CRD_InitVerifier Resolution:("+this.resolution+")");
        CDPerformanceFeatures.shared(appContext).setVerification(verifier);
        if(verifier != CDPerformanceFeatures.CDVerifier.NONE) {
            if(!isNoCamera()) {
                this.initVerifier(captureWidth, captureHeight, crBase, cdBase);

                Debug.error("CDL", "init CRD_InitVerifier:("+captureWidth+","+captureHeight+")");

            } else {
                if(captureWidth > 2560) captureWidth = 2560;
                if(captureHeight > 2048) captureHeight = 2048;
                if(crBase > 177) crBase = 177;
                if(cdBase > 177) cdBase = 177;

                this.initVerifier(captureWidth, captureHeight, crBase, cdBase);

                Debug.error("CDL", "init CRD_InitVerifier:("+captureWidth+","+captureHeight+")");
            }
        }
    }


    void setRegionOfInterestLeft(int roiLeft) {
        Debug.debug("CDL", "regionOfInterestLeft(" + roiLeft + ")");
        ensureOpen();
        this.regionOfInterestLeft = roiLeft;
    }

    /**
     * Stores the region as a Rect edge by edge; (10, 20, 100, 50) becomes left 10, top 20, right
     * 110, bottom 70.
     */
    void setDefaultRegionOfInterest(int left, int top, int width, int height){
        Debug.debug("CDL", String.format(Locale.getDefault(),"setDefaultRegionOfInterest(%d, %d, %d, %d)", left, top, width, height));
        if (this.defaultRegionOfInterest == null) this.defaultRegionOfInterest = new Rect();
        this.defaultRegionOfInterest.left = left;
        this.defaultRegionOfInterest.right = left + width;
        this.defaultRegionOfInterest.top = top;
        this.defaultRegionOfInterest.bottom = top + height;
    }

    /**
     * Guards the setters and camera calls against use after release().
     */
    void ensureOpen() {
        if (sharedInstance == null) {
            Debug.error("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    void setRegionOfInterestTop(int roiTop) {
        Debug.debug("CDL", "regionOfInterestTop(" + roiTop + ")");
        ensureOpen();
        this.regionOfInterestTop = roiTop;
    }

    /**
     * Clears only the static reference, and the next shared() call builds a new instance; this
     * object's fields stay as they are.
     */
    void release() {
        if(sharedInstance != null) {
            sharedInstance = null;
        }
    }

    void setRegionOfInterestWidth(int roiWidth) {
        Debug.debug("CDL", "regionOfInterestWidth(" + roiWidth + ")");
        ensureOpen();
        this.regionOfInterestWidth = roiWidth;
    }

    public void decoderTimeLimitInMilliseconds(int decoderTimeLimit) {
        return;
    }


    /**
     * Derived from the resolution field, which defaults to res1280x720, not from the controller.
     */
    Size getCurrentDecoderVideoSize() {
        Debug.debug("CDL", "currentSizeOfDecoderVideo()");
        ensureOpen();
        return CDUtilities.getSizeForResolution(this.resolution);
    }



        public void enableFixedExposureMode ( boolean enabled){
            this.fixedExposureMode = enabled;

        }


        /**
         * Asks the controller for its view before checking the singleton. The layout wraps the
         * first view it receives, and later calls return that same layout until stopPreview clears
         * it.
         */
        View getCameraPreview () {
            Debug.debug("CDL", "getCameraPreview()");
            View cameraPreview = this.cameraController.getCameraPreview();
            if (sharedInstance == null) return null;
            if (cameraPreview == null) return null;
            if (this.previewLayout == null) {
                this.previewLayout = new RelativeLayout(appContext);
                this.previewLayout.addView(cameraPreview);
            }
            return this.previewLayout;
        }

        public CDCameraAPI getCameraAPI () {
            return this.cameraAPI;
        }



    public CDPosition getCameraPosition(){
        CDPosition cdPosition = this.cameraController.getCameraPosition();
        return cdPosition;
    }


    public String[] getConnectedCameras(){
        return cameraController.getCameraIds();
    }


    public int[] getExposureCompensationRange(){
        return cameraController.getExposureCompensationRange();
    }

    public float getExposureStep(){
        return cameraController.getExposureValue();
    }

    public float getExposureValue(){
        return  cameraController.getExposureValue();
    }

    public long getFixedExposureTime(){
        return cameraController.getExposureDuration();
    }

    public long[] getFixedExposureTimeRange(){
        return cameraController.getFixedExposureTimeRange();
    }

    public float getFixedFocusRange(){
        return fixedFocusRange;
    }

    public CDFocus getFocus(){
        return cameraController.getFocusSetting();
    }

    public boolean getHighlightBarcodes(){
        return highlightBarcodes;
    }

    public CDResolution getResolution(){
        return cameraController.getResolution();
    }

    public ArrayList<String> getSensitivityBoost(){
        return cameraController.getIsoValues();
    }

    public String getSensitivityBoostValue(){
        return cameraController.getSensitivityBoostValue();
    }

    public float[] getSupportedFixedFocusRange(){
        return cameraController.getFixedFocusRanges();
    }

    /**
     * Tests the enum values in declared order (auto, fixed, far), so the result keeps that order;
     * it is empty when none is supported.
     */
    public CDFocus[] getSupportedFocusModes() {
        Debug.debug("CDL", "getSupportedFocusModes()");
        ensureOpen();
        List<CDFocus> supportedFocusModes = new ArrayList<>();
        for (CDFocus kFocus : CDFocus.values()) if (cameraController.isFocusModeSupported(kFocus)) supportedFocusModes.add(kFocus);
        return supportedFocusModes.toArray(new CDFocus[0]);
    }

    public float[] getSupportedZoomRange(){
        return cameraController.getZoomRatios();
    }

    public CDTorch getTorch(){
        return cameraController.getTorch();
    }

    public boolean getVideoCapturing(){
        return videoCapturing;
    }

    public float getZoom(){
        return cameraController.getZoom();
    }

    public boolean isFixedExposureModeSupported(){
        return cameraController.isFixedExposureModeSupported();
    }

    public boolean isFixedFocusRangeSupported(float range){
        return cameraController.isFixedFocusRangeSupported(range);
    }

    public boolean isFocusSupported(CDFocus type){
        return cameraController.isFocusModeSupported(type);
    }

    /**
     * Checks membership with contains, so the answer depends on how the list entries compare with
     * the Size given for the resolution.
     */
    public boolean isResolutionSupported(CDResolution kResolution) {
        List<?> kSupportedSizes = cameraController.getSupportedPreviewSizes();
        if(kSupportedSizes.contains(CDUtilities.getSizeForResolution(kResolution))) return true;
        return false;
    }

    public boolean isTorchSupported(){
        return cameraController.hasTorch();
    }

    public void lowContrastDecodingEnabled(boolean enabled){
        this.setNativeOption(355, enabled);
    }

    /**
     * -1 releases the camera, passing the paused flag; any other index must appear in the
     * connected ids as its string form, so 1 must match "1". Unknown ids are logged and ignored,
     * and exceptions are logged, not rethrown.
     */
    public void setCamera(int cameraIndex) {
        if(cameraIndex == -1) { // Stop the camera
            Debug.debug("CDL", "closeCamera()");
            this.ensureOpen();
            this.cameraController.releaseCamera(this.paused);
            Debug.error("CDL", "Camera Stopped");
        } else{
            try {
                List<String> connectedCameraIds = Arrays.asList(getConnectedCameras());
                if (cameraIndex == -1 || !connectedCameraIds.contains(String.valueOf(cameraIndex))) {
                    //log and exit
                    Debug.error("CDL", "Invalid Camera Device ID: " + cameraIndex);
                    return;
                }
                cameraController.setCameraId(cameraIndex);
            } catch (Exception e) {
                //log exception
                Debug.error("CDL", "Error at setting camera: " + cameraIndex +" \nException: " + e.getMessage());
            }
        }
    }

    /**
     * The API field is assigned before the decoder source is switched to camera, so it keeps the
     * new value even if that switch throws.
     */
    public void setCameraAPI(CDCameraAPI apiType) {
        try {
            this.cameraAPI = apiType;
            CDDecoder.shared(appContext).setSource(CDDecoder.CDDecodeMode.camera);
        } catch (Exception e) {
            //log exception
            Debug.error("CDL", "unable to setCameraAPI: " + e.getMessage());
        }
    }

    public void setCameraPosition(CDPosition kCameraPostion) {

      cameraController.setCameraPosition(kCameraPostion);
    }

    public void setExposureCompensation(){

        cameraController.setExposureCompensation();

    }

    /**
     * Persists under "custom_exposure_comp_val" only outside fixed exposure mode; commit() writes
     * synchronously before the controller is asked to apply the value.
     */
    public void setExposureCompensation(int exposureTime){

        this.exposureCompensation = exposureTime;
        if (!this.fixedExposureMode) {
            preferencesEditor.putInt("custom_exposure_comp_val", exposureTime);
            preferencesEditor.commit();
        }

        cameraController.setExposureCompensation();

    }
    /**
     * The first and last ISO strings serve as the minimum and maximum, so the list must be numeric
     * and in ascending order. With ["100","200","400","800"], "1600" is stored as "800". A null
     * list returns "", an empty list throws on get(0), and non-numeric input throws
     * NumberFormatException.
     */
    public String setExposureSensitivity(String value) {
        ArrayList<String> sensitivityValues = this.getSensitivityBoost();
        if (sensitivityValues == null) return "";
        int[] range = {Integer.parseInt(sensitivityValues.get(0)),
                Integer.parseInt(sensitivityValues.get(sensitivityValues.size() - 1))};
        value = String.valueOf(
                clampToRange(Integer.parseInt(value), range)
        );

       String exposure= this.exposureSensitivity = value;

       cameraController.setSensitivityBoost();

       return exposure;

    }

    public void setFixedExposureTime()
    {
        cameraController.setFixedExposureTime();
    }

    /**
     * Persists under "custom_exposure_val" only in fixed exposure mode; in that mode a null value
     * makes putLong's unboxing throw NullPointerException.
     */
    public void setFixedExposureTime(Long value){
        this.fixedExposureTime = value;
        if (this.fixedExposureMode) {
            preferencesEditor.putLong("custom_exposure_val", value);
            preferencesEditor.commit();
        }

        cameraController.setFixedExposureTime();
    }

    public void setFixedFocusRange(float value){
        this.fixedFocusRange = value;
        cameraController.setFixedFocusRange(value);
    }

    public boolean setFocus(CDFocus kFocus){
     return    cameraController.setFocus(kFocus);
    }

    /**
     * Only the flag changes; nothing is passed on to the controller.
     */
    public void setHighLightBarcodes(boolean kHighlightBarcodes) {
        if(kHighlightBarcodes != this.highlightBarcodes) {
            this.highlightBarcodes = kHighlightBarcodes;
        }
    }

    public void setResolution(CDResolution kResolution)
    {

        cameraController.setDecoderResolution(kResolution);
    }

    public void setSensitivityBoost(){
        cameraController.setSensitivityBoost();
    }

      public void setTorch(CDTorch cdTorch)
      {
          cameraController.setTorch(cdTorch);
      }
    public void setVideoCapturing(boolean capturing){

        this.cameraController.setVideoCapturing(capturing);
    }

    public void setZoom(float value){

       this.cameraController.setZoom(value);
    }

    public void startCamera()
    {
        cameraController.startCamera();
    }

    /**
     * Inserts the preview at child index 0, so views added to the layout later are drawn above it.
     */
    public View startPreview() {
        Debug.debug("CDL", "startCameraPreview()");
        View cameraPreview = this.cameraController.startCameraPreview();
        if (sharedInstance == null) return null;
        if (cameraPreview == null) return null;
        if (this.previewLayout == null) {
            this.previewLayout = new RelativeLayout(appContext);
            this.previewLayout.addView(cameraPreview, 0);
        }
        return this.previewLayout;
    }

    /**
     * Same release as setCamera(-1), but any failure, including the IllegalStateException from
     * ensureOpen, is caught and logged.
     */
    public void stopCamera() {
        // Stop the Camera
        try {
            Debug.debug("CDL", "stopCamera()");
            this.ensureOpen();
            cameraController.releaseCamera(this.paused);
            Debug.error("CDL", "Camera Stopped");
        } catch(Exception e){
            Log.e("stopCamera()","Unable to stop camera");
        }
    }

    /**
     * Returns early once released; dropping the layout makes the next preview call wrap a fresh
     * view.
     */
    public void stopPreview() {
        //Stop the preview
        Debug.debug("CDL", "stopCameraPreview()");
        if (sharedInstance == null) return;
        cameraController.stopCameraPreview(paused);
        if (this.previewLayout != null) {
            this.previewLayout.removeAllViewsInLayout();
            this.previewLayout.invalidate();
            this.previewLayout = null;
        }
    }
}
