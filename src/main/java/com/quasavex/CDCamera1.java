/*
 * Drives an Android legacy Camera device for a barcode-style decoder: it opens a camera whose
 * facing matches the owner's requested position, configures preview size, focus, torch, zoom,
 * exposure and device-specific parameters, and shows the preview in the inner CameraPreview
 * SurfaceView. Preview frames arrive in onPreviewFrame and are processed under cameraLock. The
 * first width*height bytes of each frame (the luminance plane of the default NV21 format) are
 * copied into a direct buffer and posted to the decoder's handler whenever owner.frameRequested is
 * 1. Settings are mirrored in the shared CDCamera owner (camera, torch, focus, zoom, resolution,
 * previewing), so they can be reapplied each time preview starts. openCamera runs the real open on
 * decoder.cameraThread and waits on a latch. releaseCamera closes owner.openCondition until the
 * release has finished, so an open blocks until then.
 */
package com.quasavex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.quasavex.internal.Debug;
import com.quasavex.utils.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements CameraControl on the legacy Camera API and is also its own PreviewCallback, so frame
 * delivery and camera control share the fields below.
 */
class CDCamera1 implements CameraControl, Camera.PreviewCallback {

	private final CDCamera owner;
	private final CDDecoder decoder;

	/**
	 * Index passed to Camera.open; getPreviewRotation reads orientation from it, so it must match
	 * the open camera. It stays 0 until the first open.
	 */
	private int cameraId;
	/**
	 * Null while closed; most methods check it or catch the NullPointerException. The open paths
	 * assign it, and releaseCameraSynchronous clears it under cameraLock.
	 */
	private Camera camera;

	/**
	 * Both lists are cached at open time. Null means not yet loaded for the current position,
	 * which is why setCameraPosition resets them. The flash list can also stay null after an open,
	 * because getSupportedFlashModes returns null on devices without a flash setting.
	 */
	private List<String> supportedFlashModes;
	private List<String> supportedFocusModes = null;

	/**
	 * The length of frameBytes records the size the buffers were last allocated for; frameBuffer
	 * is the direct buffer handed to the decoder.
	 */
	private byte[] frameBytes;
	private ByteBuffer frameBuffer;

	/**
	 * Set only after a successful autoFocus call, and cleared by the callback or by a preview
	 * stop, so stopCameraPreview cancels only a cycle that is still running.
	 */
	private boolean autoFocusInProgress = false;
	/**
	 * Set by startCameraPreview and cleared by stopCameraPreview; a requested but unstarted
	 * preview is started when the surface is created.
	 */
	private boolean previewRequested = false;
	/**
	 * True only after camera.startPreview ran with a surface; it gates auto-focus and makes
	 * repeated start calls return early.
	 */
	private boolean previewStarted = false;

	private CameraPreview cameraPreview;

	/**
	 * Pixels cropped off the left and top by onMeasure's centring; passed to
	 * updateRegionOfInterest with each decoded frame.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Serialises camera calls made from the main, camera and decoder threads. It is a separate
	 * monitor from the one openCamera synchronises on, and it is reentrant, so processPreviewFrame
	 * can call setFocusModeInternal while holding it.
	 */
	private final Object cameraLock = new Object();

	public CDCamera1(CDCamera owner, CDDecoder decoder) {
		this.owner = owner;
		this.decoder = decoder;
		// Registering here routes the owner's camera calls to this instance; setFocus calls
		// openCamera back through this reference.
		owner.cameraController = this;
	}

	@Override
	public boolean hasTorch() {
		Debug.debug("CDL.Camera1", "hasTorch()");
		boolean result = false;

		// Flash modes are loaded only by an open, so a null list triggers openCamera first. A
		// failed open reports no torch.
		if (supportedFlashModes == null) {
			if (!openCamera())
				return false;    // camera not available
		}
		// don't display button if flash isn't supported.
		if (supportedFlashModes == null)
			return false;

		try {
			// True only when FLASH_MODE_TORCH is listed; an exception while scanning leaves the
			// result false.
			for (String fm : supportedFlashModes) {
				if (fm.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					result = true;
					break;
				}
			}
		} catch (RuntimeException e) {
			Debug.debug("CDL.Camera1", "Error in retreiving supported flash modes");
		}

		return result;
	}

	@Override
	public void setTorch(CDCamera.CDTorch setting) {
		Debug.debug("CDL.Camera1", "setTorch(" + setting + ")");
		if (camera == null)
			return;

		try {
			Camera.Parameters parameters = camera.getParameters();
			String value = null;
			// The owner's torch setting changes before the parameters are applied, so it is kept
			// even if the apply fails, and startCameraPreview reapplies it later. Other enum
			// values write the parameters back unchanged.
			owner.torch = setting;
			switch (setting) {
				case on:
					Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
					value = Camera.Parameters.FLASH_MODE_TORCH;
					parameters.setFlashMode(value);
					break;
				case off:
					Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
					value = Camera.Parameters.FLASH_MODE_OFF;
					parameters.setFlashMode(value);
					break;
				default:
					break;
			}
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Debug.error("CDL.Camera1", "Could not set flash mode to " + setting + ":" + e);
		}
	}

	private String getFocusMode() {
		try {
			// Any failure, including a closed camera, yields null, and startAutoFocus then treats
			// the mode as not auto.
			return camera.getParameters().getFocusMode();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Finds out whether the camera supports the given focus mode.
	 *
	 * @return true if the focus mode is in the list of supported focus modes
	 */
	private boolean hasFocusMode(String s) {
		try {
			// Opens the camera when the focus list is not loaded. Any exception, including one
			// from a null list, is logged and the method returns false.
			if (supportedFocusModes == null && !openCamera())
				return false;    // camera not available

			for (String fm : supportedFocusModes) {
				if (fm.equals(s))
					return true;
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in hasFocusMode(" + s + "): " + e);
		}
		return false;
	}

	/**
	 * Starts an auto-focus cycle.
	 */
	private Runnable autoFocusRunnable = new Runnable() {
		// Run directly from processPreviewFrame and posted with a delay from autoFocusCallback, so
		// every cycle goes through startAutoFocus's checks.
		public void run() {
			Debug.debug("CDL.Camera1", "doAutoFocus.run()");
			startAutoFocus();
		}
	};

	/**
	 * Auto-focus callback that clears the in-progress flag and, if enabled,
	 * schedules the next auto-focus cycle.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera1) {
			// The flag is cleared before anything else so a later stop does not cancel a cycle
			// that has already ended. A new cycle is posted only while owner.flashEnabled is set,
			// delayed by owner.decoderTimeLimit, so the cycles repeat for as long as that flag
			// stays on.
			autoFocusInProgress = false;
			Debug.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");
			// If enabled, schedule another request.
			if (owner.flashEnabled) {
				decoder.postToBackgroundDelayed(autoFocusRunnable, owner.decoderTimeLimit);
			}
		}
	};

	/**
	 * Applies the mode and then tries a focus cycle, which startAutoFocus runs only in
	 * FOCUS_MODE_AUTO with preview running; continuous modes get no explicit cycle. Returns false
	 * if reading or applying the parameters throws.
	 */
	private boolean setFocusModeInternal(String focusMode) {
		try {
			synchronized (cameraLock) {
				Camera.Parameters p = camera.getParameters();
				p.setFocusMode(focusMode);
				camera.setParameters(p);

				startAutoFocus();
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setFocusMode(" + focusMode + "): " + e);
			return false;
		}
		return true;
	}

	private void startAutoFocus() {
		Debug.debug("CDL.Camera1", "startAutoFocus() mCamera=" + camera + " mFocusMode=" + owner.focus + " mPreviewStarted=" + previewStarted);
		// A cycle is requested only when the camera is open, its current mode is FOCUS_MODE_AUTO
		// and preview has started; anything else is only logged.
		if (camera != null && Camera.Parameters.FOCUS_MODE_AUTO.equals(getFocusMode()) && previewStarted) {
			try {
				Debug.debug("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
				camera.autoFocus(autoFocusCallback);
				// Set after the call, so a throwing autoFocus leaves the flag false.
				autoFocusInProgress = true;
			} catch (Exception e) {
				Debug.error("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
			}
		} else {
			Debug.debug("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
		}
	}


	/**
	 * Internal immediate version of {@link #stopCameraPreview(boolean)}
	 */
	private void stopCameraPreviewSynchronous() {
		Debug.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
		try {
			synchronized (cameraLock) {
				if (camera == null) {
					Debug.error("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
					return;
				}

				// When CDDevice.setCallbackInOpen() is false, the callback is attached by each
				// startCameraPreview, so it is detached here. Otherwise it stays attached until
				// releaseCameraSynchronous.
				if (!CDDevice.setCallbackInOpen()) {
					Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
					camera.setPreviewCallback(null);
				}
				Debug.debug("CDL.Camera1", "mCamera.stopPreview()");
				camera.stopPreview();
				// Cleared because stopping preview ends the cycle; this prevents a later stop from
				// calling cancelAutoFocus.
				autoFocusInProgress = false;

			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
		}
	}

	/**
	 * Helper that allocates frame buffers corresponding to the specified preview
	 * frame size.
	 *
	 * @param w The frame width.
	 * @param h The frame height.
	 */
	private void allocateBuffers(int w, int h) {
		// One byte per pixel, only enough for the luminance plane. Both buffers are reallocated
		// only when the size changes. For example, 1280x720 gives 921600 bytes, and later frames
		// of the same size reuse both buffers.
		int size = w * h;
		long start = System.currentTimeMillis();
		if (frameBytes == null || frameBytes.length != size) {
			frameBytes = new byte[size];
			frameBuffer = ByteBuffer.allocateDirect(size);
		}
		Debug.verbose("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - start)
				+ " ms");
	}

	/**
	 * Sets the video stabilization on or off, if the camera supports it.
	 *
	 * @param on set to true for on and false for off
	 */
	private void setElectronicStabilization(boolean on) {
		try {
			Camera.Parameters p = camera.getParameters();
			// The parameters are written back even when stabilisation is unsupported; a closed
			// camera throws, and the error is logged.
			if (p.isVideoStabilizationSupported())
				p.setVideoStabilization(on);
			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setEIS(" + on + "): " + e);
		}
	}

	private void setOpticalStabilization(boolean on) {
		try {
			Camera.Parameters p = camera.getParameters();
			// Uses vendor keys. If "ois-supported" is absent, get returns null and equals throws,
			// so the catch logs it and nothing is written. Note that "off" is written as the
			// integer 0.
			if (p.get("ois-supported").equals("true")) {
				if (on)
					p.set("ois", "still");
				else p.set("ois", 0);
			}

			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setOIS(" + on + "): " + e);
		}
	}

	/**
	 * Sets the zero shutter lag feature on or off, if the camera reports it.
	 *
	 * @param on true if ZSL on
	 */
	private void setZeroShutterLag(boolean on) {
		try {
			Camera.Parameters p = camera.getParameters();
			// ZSL is set only on cameras that list "zsl-values".
			if (p.get("zsl-values") != null)
				p.set("zsl", (on) ? "on" : "off");
			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setZSL(" + on + "): " + e);
		}
	}

	private void setCenterFocusArea() {
		ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
		// Area coordinates run from -1000 to 1000 across the field of view, so this rectangle is
		// the centre quarter of the width and of the height, with the lowest weight, 1.
		Rect f = new Rect(-250, -250, 250, 250);
		focusAreas.add(new Camera.Area(f, 1));
		try {
			Camera.Parameters p = camera.getParameters();
			// Cameras reporting zero focus areas keep their default areas.
			if (p.getMaxNumFocusAreas() > 0)
				p.setFocusAreas(focusAreas);
			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setCenterFocus(): " + e);
		}
	}

	private void setCenterMeteringArea() {
		ArrayList<Camera.Area> meteringRegion = new ArrayList<Camera.Area>();
		Rect f = new Rect(-250, -250, 250, 250);
		meteringRegion.add(new Camera.Area(f, 1));

		try {
			Camera.Parameters p = camera.getParameters();
			// As with focus areas, cameras reporting no metering areas keep their own.
			if (p.getMaxNumMeteringAreas() > 0)
				p.setMeteringAreas(meteringRegion);
			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setCenterMetering(): " + e);
		}
	}

	/**
	 * Overriding camera parameters specifics for Galaxy S6 to S9.
	 */
	private void setGalaxyParameters() {
		try {
			Camera.Parameters p = camera.getParameters();

			// Each vendor key is changed only if the camera lists its "-values" key. If the listed
			// key exists but the current key is absent, equals throws, and the rest of the method,
			// including the final write, is skipped.
			if (p.get("phase-af-values") != null) {
				if (!p.get("phase-af").equals("on")) {
					// Phase detection autofocus.
					p.set("phase-af", "on");
				}
			}

			// Spot metering is chosen when either the metering list or the auto-exposure list is
			// non-empty.
			if ((p.get("metering-values") != null && !p.get("metering-values").isEmpty())
					|| (p.get("auto-exposure-values") != null && !p.get("auto-exposure-values").isEmpty())) {
				if (!p.get("metering").equals("spot")) {
					// Spot metering.
					p.set("metering", "spot");
				}
			}

			if (p.get("denoise-values") != null && !p.get("denoise-values").isEmpty()) {
				if (!p.get("denoise").equals("denoise-off")) {
					// Denoising off.
					p.set("denoise", "denoise-off");
				}
			}

			// EIS is switched off; OIS is switched on except on Galaxy S7.
			if (!CDDevice.isGalaxyS7()) {
				setElectronicStabilization(false);
				setOpticalStabilization(true);
			} else {
				setElectronicStabilization(false);
				setOpticalStabilization(false);
			}

			setZeroShutterLag(true);

			// The helpers above read and write their own parameter objects; p holds the changes
			// made in this method.
			camera.setParameters(p);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setGalaxyParameters(): " + e);
		}
	}

	/**
	 * Internal immediate version of {@link #releaseCamera(boolean)}
	 */
	void releaseCameraSynchronous() {

		Debug.debug("CDL.Camera1", "releaseCameraSynchronous()");
		try {
			// Runs before taking cameraLock; it takes the lock itself and leaves the camera
			// stopped before release.
			stopCameraPreviewSynchronous();

			synchronized (cameraLock) {
				// releaseCamera closed the condition before calling here, so it is reopened even
				// when there is nothing to release; otherwise openCamera would wait out its
				// timeout.
				if (camera == null) {
					Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
					owner.openCondition.open();
					return;
				}
				owner.openCondition.close();
				// The callback is cleared here only when it was set at open; otherwise
				// stopCameraPreviewSynchronous clears it.
				if (CDDevice.setCallbackInOpen()) {
					Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
					camera.setPreviewCallback(null);
				}
				Debug.debug("CDL.Camera1", "mCamera.release()");
				// Both the local and owner references are cleared after release so later calls see
				// the camera as closed. If release throws, the catch below leaves the condition
				// closed, and openCamera then continues after its 5000 ms wait.
				camera.release();
				camera = null;
				owner.camera = null;
				owner.openCondition.open();
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in releaseCameraSynchronous(): " + e);
		}
	}

	@Override
	public boolean isFocusModeSupported(CDCamera.CDFocus setting) {
		// For auto, the three modes are checked in the order setFocus tries them. Any other enum
		// value reports false. Each check may open the camera.
		switch (setting) {
			case auto:
				if (this.hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					return true;
				}
				if (this.hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					return true;
				}
				return this.hasFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			case fixed:
				return this.hasFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);

		}
		return false;
	}

	@Override
	public boolean isCameraPositionSupported(CDCamera.CDPosition position) {
		// Scans every camera without opening any; returns true at the first one whose facing
		// matches the requested position.
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && position == CDCamera.CDPosition.back) {
				return true;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && position == CDCamera.CDPosition.front) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCameraPosition(CDCamera.CDPosition position) {
		if (!isCameraPositionSupported(position)) {
			System.out.println(position + " position not supported");
			return;
		}
		if (owner.cameraPosition != position) {
			// The decoding, preview and open state is captured before teardown so the same state
			// can be restored on the newly opened camera.
			boolean decoding = decoder.getDecoding();
			boolean restartPreview = previewRequested || previewStarted;
			boolean cameraOpen = camera != null;
			if (cameraOpen) {
				decoder.stopDecoding();
				stopCameraPreview(true);
				// The release is synchronous because openCamera returns at once while camera is
				// still non-null; a posted release would let the old camera be reused.
				releaseCamera(true);
			}
			owner.cameraPosition = position;
			// Clearing the caches makes hasTorch and hasFocusMode re-query the camera for the new
			// position.
			supportedFlashModes = null;
			supportedFocusModes = null;
			// If no camera was open, only the new position is recorded, and the next openCamera
			// uses it.
			if (cameraOpen) {
				if (!openCamera()) {
					return;
				}
				if (restartPreview) {
					startCameraPreview();
				}
				if (decoding) {
					decoder.startDecoding();
				}
			}
			return;
		}
		owner.cameraPosition = position;
	}

	@Override
	public void setCameraId(int id) {
		// The current camera is released before the new one is opened here directly.
		stopCameraPreview(true);
		releaseCamera(true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		// The stored position is moved to the chosen camera's facing, so later reopens and
		// rotation follow the same camera.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && owner.cameraPosition != CDCamera.CDPosition.back) {
			owner.cameraPosition = CDCamera.CDPosition.back;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && owner.cameraPosition != CDCamera.CDPosition.front) {
			owner.cameraPosition = CDCamera.CDPosition.front;
		}
		Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + id + ")");
		try {
			// Runtime permission applies from Android M; the SecurityException is caught below,
			// and camera stays null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(CDCamera.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Requires camera permission to be granted.");
			}
			camera = Camera.open(id);
			if (camera == null) {
				Debug.error("CDL.Camera1", "Could not open camera!");
				return;
			}
			cameraId = id;
			owner.camera = camera;

			// Initialize the camera.
			Camera.Parameters p = camera.getParameters();
			supportedFlashModes = p.getSupportedFlashModes();
			supportedFocusModes = p.getSupportedFocusModes();

			if (CDDevice.setCallbackInOpen()) {
				Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
				camera.setPreviewCallback(this);
			}
			setDecoderResolution(owner.resolution);

			// Posted to the main handler because it touches the preview view, which is UI work.
			decoder.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Debug.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
					startCameraPreview().requestLayout();
				}
			});
			setCenterFocusArea();
			setCenterMeteringArea();

			if (CDDevice.isGalaxyS6_S7_S8_S9()) {
				setGalaxyParameters();
			} else {
				setElectronicStabilization(true);
			}
			// camera is already set, so openCamera returns true at once.
			openCamera();
			// Preview is started here directly, even before the posted layout runnable runs.
			startCameraPreview();
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error at setting camera: " + id + " \nException: " + e.getMessage());
		}
	}

	@Override
	public boolean setFocus(CDCamera.CDFocus setting) {
		Debug.debug("CDL.Camera1", "cameraV1 setFocus(" + setting + ")");
		// owner.cameraController is this object, set in the constructor.
		if (!owner.cameraController.openCamera()) {
			return false;
		}
		try {
			// When owner.flashEnabled is set, FOCUS_MODE_AUTO is used whatever the setting, and
			// owner.focus records the requested setting even if applying the mode fails.
			if (owner.flashEnabled) {
				Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
				setFocusModeInternal(Camera.Parameters.FOCUS_MODE_AUTO);
				owner.focus = setting;
				return true;
			}
			// Modes are tried in order and the first that applies wins. For example, a camera
			// listing only auto and fixed with setting auto skips both continuous modes and uses
			// FOCUS_MODE_AUTO. owner.focus changes only on success. A null mode list throws, and
			// the catch returns false.
			switch (setting) {
				case auto:
					if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
						if (setFocusModeInternal(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							owner.focus = setting;
							return true;
						}
					}
					if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
						if (setFocusModeInternal(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
							owner.focus = setting;
							return true;
						}
					}
					if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
						if (setFocusModeInternal(Camera.Parameters.FOCUS_MODE_AUTO)) {
							owner.focus = setting;
							return true;
						}
					}
					break;
				case fixed:
					if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
						Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_FIXED)");
						if (setFocusModeInternal(Camera.Parameters.FOCUS_MODE_FIXED)) {
							owner.focus = setting;
							return true;
						}
					}
					break;
				default:
					break;
			}
			return false;
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "setFocus: " + e);
			return false;
		}
	}

	@Override
	public boolean isFixedFocusRangeSupported(float setting) {
		// This controller never supports a fixed focus range; every call is logged as an error.
		Debug.error("CDL.Camera1", "Since using Camera1, Could not support fixed focus range: " + setting);
		return false;
	}

	@Override
	public void setFixedFocusRange(float setting) {
		Debug.error("CDL.Camera1", "Since using Camera1, Could not set fixed focus range to " + setting);
	}

	@Override
	public void setZoom(float setting) {
		try {
			// Holds the first and last ratios divided by 100, e.g. [1.0, 4.0]. A null result
			// throws on indexing, and the catch logs it.
			float[] zoomRatios = getZoomRatios();
			// Check if the given Zoom Ratio is in supported range
			if ((setting > zoomRatios[1]) || setting < zoomRatios[0]) {
				Debug.error("CDL.Camera1", "Passed zoom value in setZoom is not in the supported range");
				return;
			}
			Camera.Parameters p = camera.getParameters();
			// Camera zoom ratios are in hundredths, so a setting of 2.5 becomes 250. The cast
			// truncates, so 2.555 gives 255.
			int deviceZoom = (int) (setting * 100);
			// Recorded before the index lookup, so the stored zoom changes even if the range check
			// below returns.
			owner.zoom = setting;
			List<Integer> mZoomRatios = p.getZoomRatios();
			float[] mZoomRatioList = new float[mZoomRatios.size()];

			for (int i = 0; i < mZoomRatios.size(); i++) {
				// Copied into a float array so Arrays.binarySearch can search it; the API lists
				// the ratios in ascending order.
				mZoomRatioList[i] = mZoomRatios.get(i).intValue();
			}

			// A miss returns -(insertionPoint) - 1.
			int indexMatch = Arrays.binarySearch(mZoomRatioList, deviceZoom);

			// abs(-(p) - 1) - 1 equals p, the first ratio above the target, so zoom rounds up.
			// With ratios [100,150,200,300] and a target of 250, the search returns -4, which
			// becomes index 3 (300); an exact 200 gives index 2.
			if (indexMatch < 0) {
				// Getting only positive value
				indexMatch = (Math.abs(indexMatch)) - 1;
			}


			// setZoom takes an index from 0 to getMaxZoom.
			if (indexMatch > p.getMaxZoom() || indexMatch < 0) {
				return;
			}

			p.setZoom(indexMatch);
			camera.setParameters(p);

		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setting Camera Zoom: " + e);
		}
	}

	public void setWhiteBalance(boolean enable, String wb) {

		try {
			Camera.Parameters params = camera.getParameters();
			// check if null
			if (params != null) {
				// set parameter and save
				if (enable) {
					// On enable, the mode is applied and recorded in owner.lowContrastDecoding and
					// owner.sensitivityBoost. On disable, only the flag is cleared and the camera
					// keeps its current white balance.
					params.setWhiteBalance(wb);
					camera.setParameters(params);
					owner.lowContrastDecoding = true;
					owner.sensitivityBoost = wb;
				} else
					owner.lowContrastDecoding = false;
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Could not set White Balance mode to " + wb + ":" + e);
		}
	}

	@Override
	public void setSensitivityBoost() {
		try {
			Camera.Parameters params = camera.getParameters();
			// Writes owner.exposureSensitivity under the vendor "iso" key; getIsoValues reads the
			// accepted values from "iso-values".
			params.set("iso", owner.exposureSensitivity);
			camera.setParameters(params);
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setting Sensitivity Boost(ISO): " + e);
		}
	}


	@Override
	public CDCamera.CDPosition getCameraPosition() {
		return owner.cameraPosition;
	}

	@Override
	public CDCamera.CDTorch getTorch() {
		return owner.torch;
	}

	@Override
	public CDCamera.CDFocus getFocusSetting() {
		return owner.focus;
	}

	@Override
	public CDCamera.CDResolution getResolution() {
		return owner.resolution;
	}

	@Override
	public boolean isFixedExposureModeSupported() {
		return false;
	}

	@Override
	public ArrayList<String> getIsoValues() {

		try {
			Camera.Parameters params = camera.getParameters();
			// Comma-separated list with no trimming, so spaces stay in the entries. Returns an
			// empty list when the key is absent or empty, and null when reading the camera throws.
			String isoVals = params.get("iso-values");
			if (isoVals != null && !isoVals.equals("")) {
				String[] parsedIsoList = isoVals.split(",");
				ArrayList<String> parsedList = new ArrayList<String>();
				for (String iso : parsedIsoList)
					parsedList.add(iso);

				return parsedList;
			} else
				return new ArrayList<String>();
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in retrieving ISO values: " + e);
			return null;
		}
	}

	@Override
	public String getSensitivityBoostValue() {
		try {
			Camera.Parameters p = camera.getParameters();
			// Null when the camera has no "iso" key; an empty string when reading fails.
			return p.get("iso");
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in getSensitivityBoostValue: " + e);
			return "";
		}
	}

	@Override
	public void setDecoderResolution(CDCamera.CDResolution resolution) {

		Debug.debug("CDL.Camera1", "setDecoderResolution(" + resolution + ")");
		// Stored first so the open paths, which call this with owner.resolution, apply it later
		// when the camera is closed now.
		owner.resolution = resolution;
		if (camera == null)
			return;

		try {
			Size sizeRequested = CDUtilities.getSizeForResolution(resolution);
			Size size = CDUtilities.getBestPreviewSize(camera, sizeRequested.width, sizeRequested.height);
			// With no best size, the requested dimensions are recorded as they are and the preview
			// size is left unchanged.
			if (size == null) {
				Debug.debug("CDL.Camera1", "Could not retreive best size in setDecoderResolution");
				owner.requestedHeight = sizeRequested.height;
				owner.requestedWidth = sizeRequested.width;
				return;
			}
			owner.requestedWidth = size.width;
			owner.requestedHeight = size.height;
			Camera.Parameters p = camera.getParameters();
			Debug.debug("CDL.Camera1", "p.setPreviewSize(" + size.width + ", " + size.height + ")");
			p.setPreviewSize(size.width, size.height);
			owner.size = size;
			// The preview size is committed before the picture size is tried, so a rejected
			// picture size, caught below, does not undo it.
			camera.setParameters(p);
			try {
				p.setPictureSize(size.width, size.height);
				camera.setParameters(p);
			} catch (Exception e) {
				Debug.error("CDL.Camera1", "Could not set picture size to match preview size: " + e);
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "setDecoderResolution(" + resolution + "):" + e);
		}
	}

	@Override
	public void releaseCamera(boolean synchronous) {
		Debug.debug("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
		// With no camera, the open condition is opened so waiters in openCamera are not left
		// blocked.
		if (camera == null) {
			Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
			owner.openCondition.open();
			return;
		}
		// Waits at most 1 ms. A false result means the condition is still closed by an earlier
		// release that has not finished, so this call does nothing.
		if (!owner.openCondition.block(1)) {
			Debug.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
			return;
		}
		// Closed here and opened again by releaseCameraSynchronous, so openCamera waits for the
		// release to finish.
		owner.openCondition.close();
		// The synchronous path releases on the calling thread; the other posts the release to the
		// decoder's background thread.
		if (synchronous) {
			releaseCameraSynchronous();
		} else {
			decoder.postToBackground(new Runnable() {
				public void run() {
					releaseCameraSynchronous();
				}
			});
		}
	}


	@Override
	public float getZoom() {
		return owner.zoom;
	}


	void processPreviewFrame(byte[] data) {
		Debug.verbose("CDL.Camera1", "cameraV1 onPreviewFrame2()");
		if (!decoder.getDecoding()) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disable");
			return;
		}
		final long startTime = System.currentTimeMillis();
		// The preview size is read for every frame so the buffers follow resolution changes made
		// by setDecoderResolution.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		allocateBuffers(width, height);
		// Only when frameRequested is 1 is the frame copied and decoded; it is reset to 0 below, so
		// frames arriving before it is set to 1 again are dropped.
		if (owner.frameRequested == 1) {
			((Buffer) frameBuffer).rewind();
			// The buffer is rewound before the put so the copy starts at index 0, and again after
			// it so the decoder reads from index 0.
			frameBuffer.put(data, 0, width * height);
			((Buffer) frameBuffer).rewind();
		}


		Debug.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (System
				.currentTimeMillis() - startTime) + " ms");
		// Decoding is checked again after the copy, so a frame is neither counted nor posted once
		// decoding has stopped meanwhile.
		if (!decoder.getDecoding()) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disable");
			return;
		}

		// These counters advance for every frame that reaches here while decoding, not only for
		// requested frames; MODE2 advances both.
		if (decoder.agcMode == CDDecoder.CDAGCMode.MODE1) {
			decoder.agcIsoCount++;
		}
		if (decoder.agcMode == CDDecoder.CDAGCMode.MODE2) {
			decoder.agcIsoCount++;
			decoder.agcExposureCount++;
		}
		if (owner.frameRequested == 1) {

			owner.frameRequested = 0;

			// owner.exposureIndex counts requested frames. Frames 0 to 19 trigger no focus; from
			// index 20 on, every requested frame sets FOCUS_MODE_AUTO and runs a cycle. Without
			// auto-focus, flashEnabled does the same on every requested frame.
			if (owner.autoFocusEnabled) {
				if (owner.exposureIndex >= 20) {
					setFocusModeInternal(Camera.Parameters.FOCUS_MODE_AUTO);
					autoFocusRunnable.run();
				}
				owner.exposureIndex++;
			} else if (owner.flashEnabled) {
				setFocusModeInternal(Camera.Parameters.FOCUS_MODE_AUTO);
				autoFocusRunnable.run();
			}

			// Decoding runs on the decoder handler, outside the preview callback and cameraLock.
			// The runnable checks decoding once more before it uses the shared frameBuffer.
			decoder.decoderHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!decoder.getDecoding()) {
						Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disable");
						return;
					}

					Debug.verbose("CDL.Camera1", "tranROICoordinate image size:(" + width + " x " + height + ")");
					owner.setPreviewSize(width, height);
					// Keeps the region of interest in sync with the current preview size and offset.
					owner.updateRegionOfInterest((View) cameraPreview.getParent(), offsetX, offsetY);
					// The row stride equals the width because the buffer holds one byte per pixel.
					decoder.decode(frameBuffer, width, height, width);
				}
			});
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera previewCamera) {
		Debug.verbose("CDL.Camera1", "onPreviewFrame()");
		// Ignore frames from a camera other than the current one.
		if (previewCamera != camera) {
			Debug.error("CDL.Camera1", "Got preview frame for wrong camera!");
			return;
		}

		// If decoding is disabled the frame is dropped.
		if (!decoder.getDecoding()) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disable");
			return;
		}

		try {
			// Holding the lock keeps frame handling from interleaving with preview stops, release
			// and focus changes, which take the same lock.
			synchronized (cameraLock) {
				processPreviewFrame(data);

			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in onPreviewFrame:", e);
		}
	}

	@Override
	public int[] getExposureCompensationRange() {
		try {
			Camera.Parameters p = camera.getParameters();
			int[] exposureRange = new int[2];
			// The values are compensation indices, not EV; returns null if reading fails, and
			// callers that index it then throw.
			final int maxExposure = p.getMaxExposureCompensation();
			final int minExposure = p.getMinExposureCompensation();

			exposureRange[0] = minExposure;
			exposureRange[1] = maxExposure;
			return exposureRange;
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in getExposureCompensationRange(): " + e);
			return null;
		}
	}

	@Override
	public float getExposureValue() {
		try {
			Camera.Parameters p = camera.getParameters();
			// Index times step gives EV; for example, index 3 with step 1/3 gives 1.0. Returns 0
			// on failure.
			return p.getExposureCompensation() * p.getExposureCompensationStep();
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in getExposureValue(): " + e);
			return 0;
		}
	}

	@Override
	public void setExposureCompensation() {
		try {
			Camera.Parameters p = camera.getParameters();
			final int minExposure = p.getMinExposureCompensation();
			final int maxExposure = p.getMaxExposureCompensation();
			final float step = p.getExposureCompensationStep();

			// No need to set exposure compensation if min and max are both 0.
			if (maxExposure != 0 || minExposure != 0) {
				// The value is written only when the step is positive. owner.exposureCompensation
				// must already lie within the range; both start paths clamp it first.
				if (step > 0.0f) {
					p.setExposureCompensation(owner.exposureCompensation);
					camera.setParameters(p);
				}
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in setExposureCompensation(): " + e);
		}
	}

	@Override
	public List<Size> getSupportedPreviewSizes() {
		List<Size> availableSizes = new ArrayList<Size>();
		try {
			Camera.Parameters p = camera.getParameters();
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();

			// An empty list is returned when the camera is closed or the query fails.
			for (Camera.Size curSize : sizes) {
				availableSizes.add(new Size(curSize.width, curSize.height));
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Could not retrieve the list of Camera1 preview sizes supported: " + e);
		}
		return availableSizes;
	}

	@Override
	public long[] getFixedExposureTimeRange() {
		return null;
	}

	@Override
	public long getExposureDuration() {
		return 0;
	}

	/**
	 * Opens the camera, on the decoder thread unless already called from it.
	 *
	 * @return true if the camera was opened
	 */
	@Override
	public synchronized boolean openCamera() {
		Debug.debug("CDL.Camera1", "openCamera()");
		// Waits up to 5000 ms for a pending release, because releaseCamera keeps the condition
		// closed until it finishes. A timeout is only logged, and the open continues.
		if (!owner.openCondition.block(5000)) {
			Debug.error("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
		}

		if (camera != null) {
			return true;
		}
		// If we are already called from the camera thread then don't post
		// to the thread but do the open synchronously.
		if (Thread.currentThread() == decoder.cameraThread) {
			Debug.warn("CDL.Camera1", "openCamera() called on background thread!");
			return openCameraSynchronous();
		}
		// The latch and one-element array carry the result back from the background runnable. That
		// runnable does not need this method's monitor, so waiting here while holding it cannot
		// block the open.
		final CountDownLatch latch = new CountDownLatch(1);
		final boolean[] res = new boolean[1];
		decoder.postToBackground(new Runnable() {
			@Override
			public void run() {
				res[0] = CDCamera1.this.openCameraSynchronous();
				latch.countDown();
			}
		});
		Debug.debug("CDL.Camera1", "Waiting for camera to open...");
		try {
			// A timeout is not reported by await here; the result then depends on res[0] and
			// camera, which stay false and null unless the open has finished.
			latch.await(5000, TimeUnit.MILLISECONDS);
			if (res[0] && camera != null) {
				return true;
			}
			return false;
		} catch (InterruptedException e) {
			Debug.error("CDL.Camera1", "Timeout waiting for camera to open");
			return false;
		}
	}

	/**
	 * Actual synchronous camera open and setup.
	 */
	@SuppressWarnings("ConstantConditions")
	private boolean openCameraSynchronous() {
		Debug.debug("CDL.Camera1", "openCameraSynchronous()");
		synchronized (cameraLock) {
			int numCameras = Camera.getNumberOfCameras();
			// The loop ends as soon as a camera opens, so the lowest matching index that opens
			// successfully is used.
			for (int i = 0; i < numCameras && camera == null; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				// A camera matches unless its facing conflicts with the requested position;
				// cameras of other facings always match. The first match that opens is kept.
				if ((info.facing != Camera.CameraInfo.CAMERA_FACING_BACK || owner.cameraPosition == CDCamera.CDPosition.back)
						&& (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT || owner.cameraPosition == CDCamera.CDPosition.front)) {

					Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(CDCamera.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							throw new SecurityException("Requires camera permission to be granted.");
						}
						// Camera.open throws if the device is busy; the catch below logs it and
						// the loop tries the next index.
						camera = Camera.open(i);
						if (camera == null) {
							Debug.error("CDL.Camera1", "Could not open camera!");
							return false;
						}
						cameraId = i;
						owner.camera = camera;

						// Initialize the camera.
						Camera.Parameters p = camera.getParameters();
						supportedFlashModes = p.getSupportedFlashModes();
						supportedFocusModes = p.getSupportedFocusModes();

						// On devices where the callback belongs to the open, it is attached once
						// here; otherwise each startCameraPreview attaches it.
						if (CDDevice.setCallbackInOpen()) {
							Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
							camera.setPreviewCallback(this);
						}
						// The preview size is set before the posted preview start runs, so preview
						// begins at the requested resolution.
						setDecoderResolution(owner.resolution);

						// Posted to the main thread because it may create and lay out the preview
						// view.
						decoder.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Debug.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
								startCameraPreview().requestLayout();
							}
						});
						setCenterFocusArea();
						setCenterMeteringArea();

						if (CDDevice.isGalaxyS6_S7_S8_S9()) {
							setGalaxyParameters();
						} else {
							setElectronicStabilization(true);
						}
					} catch (Exception e) {
						Debug.error("CDL.Camera1", "Camera.open(): " + e);
					}
				}
			}
			return camera != null;
		}
	}


	@Override
	public void startCamera() {
		Debug.debug("CDL.Camera1", "startCamera()");
		// A failed open is retried once before giving up.
		if (!openCamera()) {
			Debug.error("CDL.Camera1", "startCameraPreview(): could not start camera!");
			if (!openCamera())
				return;
		}

		try {
			synchronized (cameraLock) {
				// Applies the same settings as startCameraPreview, but starts no preview and
				// attaches no callback.
				final int rotation = getPreviewRotation();
				Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + rotation + ")");
				camera.setDisplayOrientation(rotation);

				Debug.info("Camera Running", "Camera1");

				setZoom(owner.zoom);
				if (owner.previewing) {
					setTorch(owner.torch);
					setFocus(owner.focus);
					setWhiteBalance(owner.lowContrastDecoding, owner.sensitivityBoost);

					if (!owner.fixedExposureMode) {
						owner.exposureCompensation = owner.preferences.getInt("custom_exposure_comp_val", 0);
						// The stored preference is clamped into [min, max]. With a range of [-12,
						// 12], a stored 20 becomes 12, -15 becomes -12, and 5 is unchanged. Each
						// bound is read from the camera again.
						if (owner.exposureCompensation >= getExposureCompensationRange()[1])
							owner.exposureCompensation = getExposureCompensationRange()[1];
						else if (owner.exposureCompensation <= getExposureCompensationRange()[0]) {
							owner.exposureCompensation = getExposureCompensationRange()[0];
						}
						setExposureCompensation();
					}
				}
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "startCamera: " + e);
		}
	}

	/**
	 * Resizable according to the horizontal or vertical direction.
	 */
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		/**
		 * Registers its holder in the owner and itself as the callback, so surface events drive
		 * preview start and stop.
		 */
		private CameraPreview(Context context) {
			super(context);
			Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
			owner.surfaceHolder = getHolder();
			owner.surfaceHolder.addCallback(this);
			owner.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		private void restartPreview() {
			// Replays a start that was requested before the surface existed; startCameraPreview
			// does not start preview while owner.previewing is false.
			if (previewRequested && !previewStarted)
				startCameraPreview();
		}

		public void surfaceCreated(SurfaceHolder holder) {
			Debug.debug("CDL.CameraPreview", "surfaceCreated()");
			// The Surface has been created, now tell the camera where to draw the preview.
			owner.previewing = true;
			restartPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
			// The flag is cleared first so no start runs without a surface. The stop is immediate
			// when owner.paused is set and posted to the background otherwise.
			owner.previewing = false;
			stopCameraPreview(owner.paused);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			Debug.debug("CDL.CameraPreview", "onMeasure()");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + w + " x " +
					h);
			// Determine size of camera image.
			Size camimg = owner.cameraController.getPreviewSize();

			if (camimg != null) {
				int width = camimg.width;
				int height = camimg.height;
				// Swap dimensions when the preview is rotated by 90 or 270 degrees.
				int rot = getPreviewRotation();
				// Display rotations of 90 or 270 degrees swap the camera image's width and height
				// to match the view.
				if (rot == 90 || rot == 270) {
					int tmp = width;
					width = height;
					height = tmp;
				}
				Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + width + " x " + height);
				// Scale the view to cover the measured area while keeping the camera aspect ratio.
				int finalWidth = w;
				int finalHeight = h;
				// Cross-multiplying compares the aspect ratios without division, and the integer
				// division truncates. For a 1080x2340 view and a 720x1280 image, 1382400 <
				// 1684800, so the width becomes 2340*720/1280 = 1316.
				if (w * height < h * width) {
					finalWidth = h * width / height;
				} else {
					finalHeight = w * height / width;
				}
				setMeasuredDimension(finalWidth, finalHeight);
				Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + finalWidth + " x " + finalHeight);

				// Center the enlarged view.
				float dx = (w - finalWidth) / 2f;
				float dy = (h - finalHeight) / 2f;
				// Stored as the positive amount cropped on each side; in the example, dx =
				// (1080-1316)/2 = -118, so offsetX is 118.
				offsetX = (int) -dx;
				offsetY = (int) -dy;
				Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", dx, dy));
				setTranslationX(dx);
				setTranslationY(dy);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Debug.debug("CDL.CameraPreview", "surfaceChanged(" + w + ", " + h + ")");
			final int rotation = getPreviewRotation();
			try {
				// Only the orientation is updated here. If the camera is closed, the call throws
				// and the error is logged.
				camera.setDisplayOrientation(rotation);
			} catch (Exception e) {
				Debug.error("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
			}
		}
	}


	@Override
	public void setVideoCapturing(boolean videoCapturing) {

		// Turning capture off stops preview with a posted stop. Only when the callback is not
		// bound at open is it also detached, the flag cleared and decoding stopped.
		if (!videoCapturing) {
			stopCameraPreview(false);
			if (!CDDevice.setCallbackInOpen()) {
				Debug.debug("CDL.Camera1", "setVideoCapturing - mCamera.setPreviewCallback(null)");
				camera.setPreviewCallback(null);
				owner.videoCapturing = false;
				decoder.stopDecoding();
			}

		}

		// Turning capture on opens the camera and applies its settings, then starts preview, then
		// reattaches the callback when it is not bound at open.
		if (videoCapturing) {
			startCamera();
			startCameraPreview();
			// The camera stays closed while the camera permission is not granted.
			if (!CDDevice.setCallbackInOpen() && camera != null) {
				Debug.debug("CDL.Camera1", "setVideoCapturing - mCamera.setPreviewCallback(null)");
				camera.setPreviewCallback(this);
				owner.videoCapturing = true;
			}
		}
	}

	@Override
	public Size getPreviewSize() {
		// Opens the camera if needed; returns null when no camera opens or reading fails.
		if (!openCamera())
			return null;
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			return new Size(size.width, size.height);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public View getCameraPreview() {
		// startCameraPreview also creates the view if needed, so the first call starts the
		// preview too.
		if (cameraPreview == null)
			cameraPreview = (CameraPreview) startCameraPreview();
		// The cast is valid because startCameraPreview returns the CameraPreview it created.
		return cameraPreview;


	}

	@Override
	public float[] getZoomRatios() {
		try {
			Camera.Parameters p = camera.getParameters();
			List<Integer> zoomRatios = p.getZoomRatios();
			float[] zoomValues = new float[2];
			// The API lists ratios in hundredths in ascending order, so [100, ..., 400] gives
			// [1.0, 4.0]. Returns null on failure.
			zoomValues[0] = (zoomRatios.get(0)) / 100f;
			zoomValues[1] = (zoomRatios.get(zoomRatios.size() - 1)) / 100f;
			return zoomValues;
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in retrieving Zoom Ratios: " + e);
			return null;
		}
	}

	@Override
	public float[] getFixedFocusRanges() {
		Debug.error("CDL.Camera1", "Since using Camera1, Could not support fixed focus range");
		// Returns an empty array because this controller supports no fixed focus ranges.
		return new float[0];
	}

	@Override
	public void stopCameraPreview(boolean immediate) {
		Debug.debug("CDL.Camera1", "stopCameraPreview(synchronous " + immediate + ")");
		// Cleared even when preview is not running, so a later surfaceCreated does not restart it.
		previewRequested = false;

		if (camera == null || !previewStarted) {
			Debug.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
			return;
		}
		// Cleared before the stop is posted, so startCameraPreview no longer sees the preview as
		// running.
		previewStarted = false;
		// A running cycle is cancelled so its callback does not arrive after the stop.
		if (autoFocusInProgress) {
			camera.cancelAutoFocus();
			Debug.debug("CDL.Camera1", "cancelled auto focus");
		}

		try {
			if (immediate) {
				stopCameraPreviewSynchronous();
			} else {
				decoder.postToBackground(new Runnable() {
					public void run() {
						stopCameraPreviewSynchronous();
					}
				});
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "Error in stopCameraPreview(): " + e);
		}
	}


	@Override
	public View startCameraPreview() {

		Debug.debug("CDL.Camera1", "startCameraPreview()");
		// The request is recorded first so a call made before the surface exists is replayed by
		// surfaceCreated.
		previewRequested = true;

		if (cameraPreview == null)
			cameraPreview = new CameraPreview(CDCamera.appContext);


		// Returns early when preview is already running; the settings are reapplied only when
		// preview actually starts.
		if (previewStarted) {
			Debug.debug("CDL.Camera1", "startPreview() preview already started");
			return cameraPreview;
		}

		try {
			synchronized (cameraLock) {
				Debug.debug("CDL.Camera1", "mHolder " + owner.surfaceHolder);
				Debug.debug("CDL.Camera1", "mSurfaceCreated " + owner.previewing);
				// The display is bound only once the surface exists; a closed camera throws here,
				// and the view is still returned.
				if (owner.surfaceHolder != null && owner.previewing) {
					Debug.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
					camera.setPreviewDisplay(owner.surfaceHolder);
				}


				final int rotation = getPreviewRotation();
				Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + rotation + ")");
				camera.setDisplayOrientation(rotation);

				Debug.info("Camera Running", "Camera1");

				setZoom(owner.zoom);

				if (owner.previewing) {
					Debug.debug("CDL.Camera1", "mCamera.startPreview()");
					// previewStarted becomes true only here. The settings below come after it, so
					// setFocus's auto-focus cycle sees preview as running.
					camera.startPreview();
					previewStarted = true;
					setTorch(owner.torch);
					setFocus(owner.focus);

					setWhiteBalance(owner.lowContrastDecoding, owner.sensitivityBoost);
					if (!owner.fixedExposureMode) {

						owner.exposureCompensation = owner.preferences.getInt("custom_exposure_comp_val", 0);
						// The same clamp as in startCamera keeps the stored compensation within
						// the camera's range.
						if (owner.exposureCompensation >= getExposureCompensationRange()[1])
							owner.exposureCompensation = getExposureCompensationRange()[1];
						else if (owner.exposureCompensation <= getExposureCompensationRange()[0]) {
							owner.exposureCompensation = getExposureCompensationRange()[0];
						}
						setExposureCompensation();
					}
				}
				// Attached on every start because stopCameraPreviewSynchronous detaches it on
				// these devices.
				if (!CDDevice.setCallbackInOpen()) {
					Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
					camera.setPreviewCallback(this);
				}
			}
		} catch (Exception e) {
			Debug.error("CDL.Camera1", "startCameraPreview: " + e);
		}
		return cameraPreview;
	}

	@Override
	public String[] getCameraIds() {
		int n = Camera.getNumberOfCameras();
		String[] s = new String[n];
		for (int i = 0; i < n; i++) {
			// Ids are the 0-based indices that Camera.open takes, as strings.
			s[i] = String.valueOf(i);
		}
		return s;
	}

	@Override
	public int getPreviewRotation() {

		WindowManager wm = (WindowManager) CDCamera.appContext.getSystemService(Context.WINDOW_SERVICE);

		if (wm == null) {
			return 0;
		}
		int rotation = 0;
		// Maps the display's rotation constant to degrees; any other value leaves it 0.
		switch (wm.getDefaultDisplay().getRotation()) {

			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Reads the camera at cameraId, which is 0 before the first open.
		Camera.getCameraInfo(cameraId, info);
		Debug.debug("CDL.Camera1", "Camera rotation " + info.orientation);
		Debug.debug("CDL.Camera1", "Display rotation " + rotation);

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// A front camera's image is mirrored, so the rotation is added and then negated;
			// orientation 270 with display 0 gives (360 - 270) % 360 = 90.
			return (360 - ((info.orientation + rotation) % 360)) % 360;
		} else {  // back-facing
			// For a back camera the display rotation is subtracted; orientation 90 with display 0
			// gives 90, and with display 90 gives 0.
			return (info.orientation - rotation + 360) % 360;
		}
	}

	@Override
	public void setFixedExposureTime() {

	}


}
