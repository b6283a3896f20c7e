/*
 * Drives one Camera2 device for its CDCamera owner, which holds every setting; each setter stores
 * its value there and rebuilds the repeating request, which waits until a session exists and the
 * preview is requested. openCamera registers an OpenCallback, whose onOpened records the device
 * and makes a session, and onConfigured starts the request; pendingOpen and pendingSession let
 * late callbacks recognise they are stale. An ImageReader delivers frames, whose grey plane
 * processImage copies and posts to the decoder handler. cameraLock guards the shared camera state,
 * and releaseCamera detaches it, keeping owner.openCondition closed until the closing is done.
 */
package com.quasavex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Rational;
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
import java.util.List;

/**
 * The Camera2 controller. Queries read the characteristics of the camera chosen for the owner's
 * position without opening it. Device, capture session and repeating request are made
 * asynchronously, their callbacks coming on the decoder's camera thread; settings are kept in the
 * owner and every change rebuilds the repeating request from them.
 */
class CDCamera2 implements CameraControl {

	// 1/60 s, the exposure time reported while none is fixed.
	private static final long DEFAULT_EXPOSURE_TIME = 16_666_666L;

	/**
	 * The owner holds torch, focus, zoom, exposure, resolution and position, plus the surface
	 * holder and the frameRequested flag shared with the preview and the decoder.
	 */
	private final CDCamera owner;
	/**
	 * Supplies backgroundHandler for camera callbacks and image delivery, decoderHandler for
	 * decoding and mainHandler for layout.
	 */
	private final CDDecoder decoder;
	/**
	 * Guards the camera id, characteristics, device, session and image reader, which are changed
	 * both from callers and from camera callbacks.
	 */
	private final Object cameraLock = new Object();

	/**
	 * Null means the camera for owner.cameraPosition is chosen on the next getCharacteristics
	 * call; switchCamera sets it to the new id or to null.
	 */
	private String cameraId;
	private CameraCharacteristics characteristics;
	/**
	 * Both the image reader size and the preview surface size; null until setDecoderResolution
	 * runs, which getPreviewSize and onOpened trigger on demand.
	 */
	private volatile Size previewSize;

	/**
	 * Volatile because closeIfCurrent and surfaceCreated read it without holding cameraLock.
	 */
	private volatile CameraDevice cameraDevice;
	// The callbacks of the open and the session in progress; a callback from any other is stale.
	private CameraDevice.StateCallback pendingOpen;
	/**
	 * Cleared by closeSession and releaseCamera, which makes the callback of a session still being
	 * configured close that session when it arrives.
	 */
	private CameraCaptureSession.StateCallback pendingSession;
	private CameraCaptureSession captureSession;
	/**
	 * The preview surface the current session was made with, or null when the session has only the
	 * reader; buildRequest targets exactly these surfaces.
	 */
	private Surface sessionPreviewSurface;
	private ImageReader imageReader;
	/**
	 * Reused copy of the Y plane, reallocated only when a frame's width times height changes.
	 */
	private ByteBuffer frameBuffer;

	/**
	 * previewRequested says whether a repeating request should run, and previewStarted whether one
	 * has been set and not yet stopped.
	 */
	private volatile boolean previewRequested = false;
	private volatile boolean previewStarted = false;
	/**
	 * When true, buildRequest turns auto-exposure off if the camera has the manual sensor
	 * capability.
	 */
	private volatile boolean manualExposure = false;

	private CameraPreview cameraPreview;
	/**
	 * Set by onMeasure: how far the enlarged preview extends past its parent on the left and top,
	 * passed along with the region of interest.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	CDCamera2(CDCamera owner, boolean makeController, CDDecoder decoder) {
		this.owner = owner;
		this.decoder = decoder;
		// With makeController false the instance answers queries, and the owner's current
		// controller stays as it is.
		if (makeController)
			owner.cameraController = this;
	}

	private static CameraManager getManager() {
		// CDCamera.appContext must be set before any call that reaches the camera service.
		return (CameraManager) CDCamera.appContext.getSystemService(Context.CAMERA_SERVICE);
	}

	private static boolean contains(int[] values, int value) {
		// A null array counts as containing nothing, so a camera that reports no modes supports
		// none of them.
		if (values != null)
			for (int v : values)
				if (v == value)
					return true;
		return false;
	}

	private static boolean hasAutoFocus(int[] afModes) {
		// Any of these three modes counts as autofocus; buildRequest picks among them in the same
		// order.
		return contains(afModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
				|| contains(afModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
				|| contains(afModes, CameraMetadata.CONTROL_AF_MODE_AUTO);
	}

	boolean hasFocusCapableCamera() {
		CameraManager manager = getManager();
		try {
			for (String id : manager.getCameraIdList()) {
				// Every camera is checked, not only the chosen one; if listing or reading throws,
				// the method returns false.
				if (hasAutoFocus(manager.getCameraCharacteristics(id).get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)))
					return true;
			}
		} catch (CameraAccessException | RuntimeException e) {
			Debug.error("CDL.Camera2", "hasFocusCapableCamera(): " + e);
		}
		return false;
	}

	// The first camera facing the position; with orNeutral, else the first of no or external
	// facing (CDCamera1 too takes cameras whose facing does not conflict).
	private static String findCamera(CDCamera.CDPosition position, boolean orNeutral) {
		CameraManager manager = getManager();
		// Any position other than front looks for a back lens.
		int wanted = position == CDCamera.CDPosition.front ? CameraMetadata.LENS_FACING_FRONT : CameraMetadata.LENS_FACING_BACK;
		String neutral = null;
		try {
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == wanted)
					return id;
				// Only the first neutral camera is remembered, and it is returned only when no
				// camera faces the wanted way; e.g. ids 0 external and 1 back, asked for front,
				// give 0.
				if (orNeutral && neutral == null && (facing == null || facing == CameraMetadata.LENS_FACING_EXTERNAL))
					neutral = id;
			}
		} catch (CameraAccessException | RuntimeException e) {
			Debug.error("CDL.Camera2", "findCamera(" + position + "): " + e);
		}
		// Also reached after an exception, returning any neutral camera found before it.
		return neutral;
	}

	private CameraCharacteristics getCharacteristics() {
		synchronized (cameraLock) {
			// Characteristics are read once per chosen camera; a failed read leaves them null, so
			// the next call tries again.
			if (characteristics == null) {
				if (cameraId == null)
					cameraId = findCamera(owner.cameraPosition, true);
				// No matching camera: callers get null and every query helper falls back to its
				// default.
				if (cameraId == null)
					return null;
				try {
					characteristics = getManager().getCameraCharacteristics(cameraId);
				} catch (CameraAccessException | RuntimeException e) {
					Debug.error("CDL.Camera2", "getCameraCharacteristics(" + cameraId + "): " + e);
				}
			}
			return characteristics;
		}
	}

	/**
	 * All queries go through here, so with no camera they get null and turn it into false, zero,
	 * an empty array or null.
	 */
	private <T> T get(CameraCharacteristics.Key<T> key) {
		CameraCharacteristics c = getCharacteristics();
		return c == null ? null : c.get(key);
	}

	@Override
	public boolean hasTorch() {
		Boolean available = get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		return available != null && available;
	}

	@Override
	public void setTorch(CDCamera.CDTorch setting) {
		Debug.debug("CDL.Camera2", "setTorch(" + setting + ")");
		owner.torch = setting;
		updateRepeatingRequest();
	}

	@Override
	public boolean isFocusModeSupported(CDCamera.CDFocus setting) {
		int[] modes = get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		if (setting == CDCamera.CDFocus.auto)
			return hasAutoFocus(modes);
		// Fixed focus needs AF mode OFF to be listed; any setting other than auto or fixed is
		// unsupported.
		return setting == CDCamera.CDFocus.fixed && contains(modes, CameraMetadata.CONTROL_AF_MODE_OFF);
	}

	@Override
	public boolean setFocus(CDCamera.CDFocus setting) {
		Debug.debug("CDL.Camera2", "setFocus(" + setting + ")");
		if (!isFocusModeSupported(setting)) {
			Debug.error("CDL.Camera2", "Focus mode " + setting + " is not supported");
			return false;
		}
		owner.focus = setting;
		updateRepeatingRequest();
		return true;
	}

	@Override
	public boolean isFixedFocusRangeSupported(float setting) {
		Float minimum = get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		// Camera2 focus distances are in diopters, from 0 (infinity) up to the minimum focus
		// distance (nearest); e.g. a minimum of 10 accepts 0 to 10.
		return minimum != null && setting >= 0 && setting <= minimum;
	}

	@Override
	public void setFixedFocusRange(float setting) {
		Debug.debug("CDL.Camera2", "setFixedFocusRange(" + setting + ")");
		updateRepeatingRequest();
	}

	@Override
	public float[] getFixedFocusRanges() {
		Float minimum = get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		// An empty array when unknown, in which case buildRequest sets no focus distance.
		return minimum == null ? new float[0] : new float[]{0f, minimum};
	}

	@Override
	public void setZoom(float setting) {
		float[] zoomRatios = getZoomRatios();
		// No camera, or a value outside [1, max], leaves zoom unchanged; e.g. a maximum of 4
		// rejects 5.
		if (zoomRatios == null || setting < zoomRatios[0] || setting > zoomRatios[1]) {
			Debug.error("CDL.Camera2", "Passed zoom value in setZoom is not in the supported range");
			return;
		}
		owner.zoom = setting;
		updateRepeatingRequest();
	}

	@Override
	public float[] getZoomRatios() {
		Float max = get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		// The lower bound is always 1, and a reported maximum below 1 is raised to 1.
		return max == null ? null : new float[]{1f, Math.max(1f, max)};
	}

	@Override
	public int[] getExposureCompensationRange() {
		Range<Integer> range = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
		return range == null ? null : new int[]{range.getLower(), range.getUpper()};
	}

	@Override
	public float getExposureValue() {
		Rational step = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
		// Compensation is counted in steps; e.g. 2 steps of 1/3 EV give about 0.667 EV.
		return step == null ? 0 : owner.exposureCompensation * step.floatValue();
	}

	@Override
	public void setExposureCompensation() {
		int[] range = getExposureCompensationRange();
		// Without a known range the stored value is used as it is.
		if (range != null)
			owner.exposureCompensation = owner.clampToRange(owner.exposureCompensation, range);
		Debug.debug("CDL.Camera2", "setExposureCompensation(" + owner.exposureCompensation + ")");
		updateRepeatingRequest();
	}

	@Override
	public boolean isFixedExposureModeSupported() {
		return contains(get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
				CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
	}

	// The lower bound, the doublings of 100 inside, the upper bound: 50..2400 gives 50, 100, 200,
	// 400, 800, 1600, 2400.
	@Override
	public ArrayList<String> getIsoValues() {
		Range<Integer> range = get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
		if (range == null)
			return null;
		int lower = range.getLower();
		int upper = range.getUpper();
		ArrayList<String> values = new ArrayList<>();
		values.add(String.valueOf(lower));
		// A long counter keeps the doubling from overflowing before it passes upper; e.g. 100..800
		// gives 100, 200, 400, 800.
		for (long iso = 100; iso < upper; iso *= 2)
			if (iso > lower)
				values.add(String.valueOf(iso));
		// Appended only when it differs from the lower bound, so equal bounds give a single entry.
		if (upper > lower)
			values.add(String.valueOf(upper));
		return values;
	}

	@Override
	public String getSensitivityBoostValue() {
		// A stored sensitivity string takes precedence; otherwise the lowest ISO is used, or ""
		// with no camera, which buildRequest's parseInt then rejects and logs.
		if (owner.exposureSensitivity != null && !owner.exposureSensitivity.isEmpty())
			return owner.exposureSensitivity;
		Range<Integer> range = get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
		return range == null ? "" : String.valueOf(range.getLower());
	}

	// owner.exposureSensitivity becomes manual exposure, with the time of getExposureDuration.
	@Override
	public void setSensitivityBoost() {
		Debug.debug("CDL.Camera2", "setSensitivityBoost(" + owner.exposureSensitivity + ")");
		// Turns manual exposure on unconditionally; with no fixed time set, getExposureDuration
		// supplies 1/60 s.
		manualExposure = true;
		updateRepeatingRequest();
	}

	@Override
	public long[] getFixedExposureTimeRange() {
		Range<Long> range = get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
		return range == null ? null : new long[]{range.getLower(), range.getUpper()};
	}

	@Override
	public long getExposureDuration() {
		Long fixed = owner.fixedExposureTime;
		long time = (fixed != null && fixed > 0) ? fixed : DEFAULT_EXPOSURE_TIME;
		long[] range = getFixedExposureTimeRange();
		// The time is clamped into the sensor range; e.g. 16,666,666 ns in a range up to
		// 10,000,000 gives 10,000,000.
		return range == null ? time : Math.max(range[0], Math.min(range[1], time));
	}

	// owner.fixedExposureTime becomes manual exposure; 0 or less gives auto-exposure back.
	@Override
	public void setFixedExposureTime() {
		Long fixed = owner.fixedExposureTime;
		Debug.debug("CDL.Camera2", "setFixedExposureTime(" + fixed + ")");
		// Null, zero or negative values switch manual exposure off, even after setSensitivityBoost
		// turned it on.
		manualExposure = fixed != null && fixed > 0;
		updateRepeatingRequest();
	}

	@Override
	public CDCamera.CDPosition getCameraPosition() { return owner.cameraPosition; }

	@Override
	public CDCamera.CDTorch getTorch() { return owner.torch; }

	@Override
	public CDCamera.CDFocus getFocusSetting() { return owner.focus; }

	@Override
	public CDCamera.CDResolution getResolution() { return owner.resolution; }

	@Override
	public float getZoom() { return owner.zoom; }

	@Override
	public void setDecoderResolution(CDCamera.CDResolution resolution) {
		Debug.debug("CDL.Camera2", "setDecoderResolution(" + resolution + ")");
		owner.resolution = resolution;
		Size requested = CDUtilities.getSizeForResolution(resolution);
		StreamConfigurationMap map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		owner.streamConfigurationMap = map;
		// The aspect ratio is passed as height over width of the requested size, and the
		// YUV_420_888 sizes are the ones the image reader can produce.
		Size size = map == null ? null : CDUtilities.getOptimalOutputSize(map.getOutputSizes(ImageFormat.YUV_420_888),
				requested.width, requested.height, (double) requested.height / requested.width);
		// Without a stream configuration map the requested size is taken as it is.
		if (size == null)
			size = requested;
		// The owner's requested size is written even when it has not changed.
		owner.requestedWidth = size.width;
		owner.requestedHeight = size.height;
		owner.size = size;
		boolean changed;
		boolean rebuild;
		synchronized (cameraLock) {
			// previewSize is compared and replaced under the lock so that a session built
			// concurrently reads one consistent size.
			changed = !size.equals(previewSize);
			previewSize = size;
			// Also true while a session is being configured, so that session is replaced by one
			// with the new size.
			rebuild = captureSession != null || pendingSession != null;
		}
		if (!changed)
			return;
		// A running session is made again, with an image reader of the new size.
		if (rebuild)
			createSession();
		// Layout runs on the main thread so that onMeasure rescales the preview to the new ratio.
		final CameraPreview preview = cameraPreview;
		if (preview != null)
			decoder.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					preview.requestLayout();
				}
			});
	}

	@Override
	public List<Size> getSupportedPreviewSizes() {
		List<Size> sizes = new ArrayList<>();
		StreamConfigurationMap map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		// Only YUV_420_888 sizes are offered, the format the image reader uses.
		android.util.Size[] outputSizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
		if (outputSizes != null)
			for (android.util.Size s : outputSizes)
				sizes.add(new Size(s.getWidth(), s.getHeight()));
		return sizes;
	}

	@Override
	public Size getPreviewSize() {
		// Computed lazily from the owner's resolution the first time it is needed.
		if (previewSize == null)
			setDecoderResolution(owner.resolution);
		return previewSize;
	}

	@Override
	public String[] getCameraIds() {
		try {
			return getManager().getCameraIdList();
		} catch (CameraAccessException | RuntimeException e) {
			Debug.error("CDL.Camera2", "getCameraIds(): " + e);
		}
		return new String[0];
	}

	/**
	 * Closes the open camera and chooses another: the given id, or with null the camera of the
	 * owner's position. With reopen it is opened, the preview and decoding restored as they were.
	 */
	private void switchCamera(String id, boolean reopen) {
		// Decoding and preview state are captured before releaseCamera clears previewRequested.
		boolean decoding = decoder.getDecoding();
		boolean restartPreview = previewRequested;
		if (reopen) {
			decoder.stopDecoding();
			releaseCamera(true);
		}
		synchronized (cameraLock) {
			cameraId = id;
			// Clearing these makes the next query read the new camera and recompute the size.
			characteristics = null;
			previewSize = null;
		}
		if (reopen) {
			// Restored after the release reset it, so the new session starts its repeating request
			// in onConfigured.
			previewRequested = restartPreview;
			// Decoding restarts only if it ran before and the open succeeded or was requested.
			if (openCamera() && decoding)
				decoder.startDecoding();
		}
	}

	@Override
	public void setCameraId(int id) {
		Debug.debug("CDL.Camera2", "setCameraId(" + id + ")");
		CameraManager manager = getManager();
		try {
			Integer facing = manager.getCameraCharacteristics(String.valueOf(id)).get(CameraCharacteristics.LENS_FACING);
			// The int id is used as the Camera2 id string; an external or unknown facing leaves
			// the position unchanged.
			if (facing != null && facing == CameraMetadata.LENS_FACING_BACK)
				owner.cameraPosition = CDCamera.CDPosition.back;
			else if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT)
				owner.cameraPosition = CDCamera.CDPosition.front;
			// As CDCamera1, the chosen camera is opened and its preview started.
			previewRequested = true;
			switchCamera(String.valueOf(id), true);
		} catch (CameraAccessException | RuntimeException e) {
			Debug.error("CDL.Camera2", "Error at setting camera: " + id + " \nException: " + e.getMessage());
		}
	}

	@Override
	public boolean isCameraPositionSupported(CDCamera.CDPosition position) {
		// There is no neutral fallback here, so a position counts as supported only when some
		// camera faces that way.
		return findCamera(position, false) != null;
	}

	@Override
	public void setCameraPosition(CDCamera.CDPosition position) {
		if (!isCameraPositionSupported(position)) {
			Debug.error("CDL.Camera2", position + " position not supported");
			return;
		}
		if (owner.cameraPosition == position)
			return;
		boolean cameraOpen;
		synchronized (cameraLock) {
			// An open still in progress counts as open, so changing the position during it reopens
			// on the new camera.
			cameraOpen = cameraDevice != null || pendingOpen != null;
		}
		owner.cameraPosition = position;
		// With no camera open, this only resets the choice so the next open picks the new
		// position.
		switchCamera(null, cameraOpen);
	}

	@Override
	public int getPreviewRotation() {
		WindowManager wm = (WindowManager) CDCamera.appContext.getSystemService(Context.WINDOW_SERVICE);
		// Surface.ROTATION_0 .. ROTATION_270 are 0 .. 3.
		int rotation = wm.getDefaultDisplay().getRotation() * 90;
		Integer sensor = get(CameraCharacteristics.SENSOR_ORIENTATION);
		Integer facing = get(CameraCharacteristics.LENS_FACING);
		int orientation = sensor == null ? 0 : sensor;
		Debug.debug("CDL.Camera2", "Camera rotation " + orientation + ", display rotation " + rotation);
		// For a front camera the result is mirrored; e.g. sensor 270 with display 90 gives 0, and
		// a back camera with sensor 90 and display 0 gives 90.
		if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT)
			return (360 - ((orientation + rotation) % 360)) % 360;
		return (orientation - rotation + 360) % 360;
	}

	/**
	 * Requests the open; onOpened, on the camera thread, records the device and creates the
	 * session. Nothing waits for it.
	 *
	 * @return true if the camera is open or its open was requested
	 */
	@Override
	public boolean openCamera() {
		Debug.debug("CDL.Camera2", "openCamera()");
		synchronized (cameraLock) {
			// Already open or opening: nothing more to do.
			if (cameraDevice != null || pendingOpen != null)
				return true;
		}
		// A release posted to the camera thread is waited for, unless this is the camera thread.
		if (Thread.currentThread() != decoder.cameraThread && !owner.openCondition.block(5000))
			Debug.error("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
		// getCharacteristics also chooses cameraId if none is set.
		String id = getCharacteristics() == null ? null : cameraId;
		if (id == null) {
			Debug.error("CDL.Camera2", "openCamera(): no camera");
			return false;
		}
		synchronized (cameraLock) {
			// Checked again because another caller may have opened the camera while this one
			// waited outside the lock.
			if (cameraDevice != null || pendingOpen != null)
				return true;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(CDCamera.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Thrown into the catch below, so a missing permission is logged and returns
					// false like an access error.
					throw new SecurityException("Requires camera permission to be granted.");
				}
				// Stored before the call so that onOpened can recognise itself as the current
				// open.
				pendingOpen = new OpenCallback();
				getManager().openCamera(id, pendingOpen, decoder.backgroundHandler);
				return true;
			} catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
				pendingOpen = null;
				Debug.error("CDL.Camera2", "openCamera(" + id + "): " + e);
				return false;
			}
		}
	}

	private class OpenCallback extends CameraDevice.StateCallback {

		@Override
		public void onOpened(CameraDevice camera) {
			Debug.debug("CDL.Camera2", "onOpened(" + camera.getId() + ")");
			synchronized (cameraLock) {
				// Released meanwhile.
				if (pendingOpen != this) {
					// The device belongs to an open that was abandoned, so it is closed at once
					// and not recorded.
					camera.close();
					return;
				}
				pendingOpen = null;
				cameraDevice = camera;
			}
			// The size is computed on the first open if no query has done so already.
			if (previewSize == null)
				setDecoderResolution(owner.resolution);
			createSession();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			Debug.error("CDL.Camera2", "onDisconnected(" + camera.getId() + ")");
			// Disconnection and error are handled the same way.
			closeIfCurrent(camera);
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			Debug.error("CDL.Camera2", "onError(" + camera.getId() + ", " + error + ")");
			closeIfCurrent(camera);
		}

		private void closeIfCurrent(CameraDevice camera) {
			synchronized (cameraLock) {
				// Clearing pendingOpen makes a later onOpened from this callback stale.
				if (pendingOpen == this)
					pendingOpen = null;
			}
			// A failure of the recorded device releases everything synchronously; any other device
			// is only closed.
			if (cameraDevice == camera)
				releaseCamera(true);
			else
				camera.close();
		}
	}

	private Surface getPreviewSurface() {
		SurfaceHolder holder = owner.surfaceHolder;
		// The surface is used only while the holder still belongs to this preview and
		// surfaceCreated has marked it previewing.
		if (cameraPreview == null || holder != cameraPreview.getHolder() || !owner.previewing)
			return null;
		Surface surface = holder.getSurface();
		return (surface != null && surface.isValid()) ? surface : null;
	}

	/**
	 * Makes a capture session with the preview surface (when there is one) and the surface of an
	 * image reader of the preview size; the repeating request starts once it is configured.
	 */
	@SuppressWarnings("deprecation")
	private void createSession() {
		synchronized (cameraLock) {
			final CameraDevice device = cameraDevice;
			if (device == null)
				return;
			// closeSession also clears pendingSession, so a session still being configured will
			// close itself when its callback arrives.
			closeSession();
			try {
				Size size = previewSize != null ? previewSize : CDUtilities.getSizeForResolution(owner.resolution);
				// The reader is kept across sessions and recreated only when the size changes.
				if (imageReader == null || imageReader.getWidth() != size.width || imageReader.getHeight() != size.height) {
					if (imageReader != null)
						imageReader.close();
					Debug.debug("CDL.Camera2", "ImageReader.newInstance(" + size + ", YUV_420_888)");
					// Two buffers, with acquireLatestImage dropping older frames, so the decoder
					// always works on the newest frame.
					imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2);
					imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
						@Override
						public void onImageAvailable(ImageReader reader) {
							Image image = null;
							try {
								image = reader.acquireLatestImage();
								if (image != null)
									processImage(image);
							} catch (RuntimeException e) {
								Debug.error("CDL.Camera2", "Error in onImageAvailable: " + e);
							} finally {
								// Each image is closed even after an error, or the reader would
								// run out of its two buffers.
								if (image != null)
									image.close();
							}
						}
					}, decoder.backgroundHandler);
				}
				List<Surface> surfaces = new ArrayList<>();
				sessionPreviewSurface = getPreviewSurface();
				// Without a preview surface the session still feeds the reader, so decoding works
				// with no view.
				if (sessionPreviewSurface != null)
					surfaces.add(sessionPreviewSurface);
				surfaces.add(imageReader.getSurface());
				pendingSession = new CameraCaptureSession.StateCallback() {
					@Override
					public void onConfigured(CameraCaptureSession session) {
						Debug.debug("CDL.Camera2", "onConfigured()");
						synchronized (cameraLock) {
							// A changed device also makes the session stale, because it was
							// created on a device that has since been replaced.
							if (pendingSession != this || cameraDevice != device) {
								session.close();
								return;
							}
							pendingSession = null;
							captureSession = session;
						}
						// Called outside the lock; it takes cameraLock itself.
						updateRepeatingRequest();
					}

					@Override
					public void onConfigureFailed(CameraCaptureSession session) {
						Debug.error("CDL.Camera2", "onConfigureFailed()");
						synchronized (cameraLock) {
							// A failed session leaves none until something calls createSession
							// again.
							if (pendingSession == this)
								pendingSession = null;
						}
					}
				};
				device.createCaptureSession(surfaces, pendingSession, decoder.backgroundHandler);
			} catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
				// Cleared so that the next requestRepeating sees no session in progress and tries
				// again.
				pendingSession = null;
				Debug.error("CDL.Camera2", "createSession(): " + e);
			}
		}
	}

	private void closeSession() {
		synchronized (cameraLock) {
			if (captureSession != null)
				captureSession.close();
			captureSession = null;
			pendingSession = null;
			previewStarted = false;
		}
	}

	// The preview request of the current settings, aimed at the session's surfaces.
	private CaptureRequest buildRequest() throws CameraAccessException {
		// Called only from updateRepeatingRequest, with cameraLock held and device and reader
		// present.
		CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
		// Targets must match the session's surfaces, which is why the surface is taken from the
		// session and not looked up again.
		if (sessionPreviewSurface != null)
			builder.addTarget(sessionPreviewSurface);
		builder.addTarget(imageReader.getSurface());
		builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
		builder.set(CaptureRequest.FLASH_MODE, owner.torch == CDCamera.CDTorch.on
				? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
		int[] afModes = get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		// Fixed focus applies only when AF OFF exists; otherwise the first continuous or auto mode
		// available is used.
		if (owner.focus == CDCamera.CDFocus.fixed && contains(afModes, CameraMetadata.CONTROL_AF_MODE_OFF)) {
			builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
			float[] range = getFixedFocusRanges();
			// The owner's focus range is clamped into [0, minimum distance].
			if (range.length == 2)
				builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, Math.max(range[0], Math.min(range[1], owner.fixedFocusRange)));
		} else {
			for (int mode : new int[]{CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
					CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO, CameraMetadata.CONTROL_AF_MODE_AUTO}) {
				if (contains(afModes, mode)) {
					builder.set(CaptureRequest.CONTROL_AF_MODE, mode);
					break;
				}
			}
		}
		// Zoom keeps the centred part of the active array, in active array coordinates.
		Rect active = get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		if (active != null) {
			float zoom = Math.max(1f, owner.zoom);
			// E.g. a 4000x3000 array at zoom 2 gives a 2000x1500 crop at left 1000 and top 750;
			// zoom below 1 counts as 1.
			int width = Math.round(active.width() / zoom);
			int height = Math.round(active.height() / zoom);
			int left = (active.width() - width) / 2;
			int top = (active.height() - height) / 2;
			builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + width, top + height));
		}
		// Without the manual sensor capability, manual exposure falls back to auto-exposure with
		// compensation.
		if (manualExposure && isFixedExposureModeSupported()) {
			builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
			try {
				// A parse failure leaves the template sensitivity in place, while the exposure
				// time is still set.
				builder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(getSensitivityBoostValue()));
			} catch (NumberFormatException e) {
				Debug.error("CDL.Camera2", "No ISO value to apply: " + e);
			}
			builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, getExposureDuration());
		} else {
			builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
			builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, owner.exposureCompensation);
		}
		return builder.build();
	}

	// Sets the repeating request again if the preview is requested and the session is ready;
	// otherwise the settings wait in the owner for the next start.
	private void updateRepeatingRequest() {
		synchronized (cameraLock) {
			// Any missing piece leaves the settings in the owner; onConfigured or requestRepeating
			// applies them later.
			if (captureSession == null || cameraDevice == null || imageReader == null || !previewRequested)
				return;
			try {
				captureSession.setRepeatingRequest(buildRequest(), null, decoder.backgroundHandler);
				// Logged only on the first request after a stop, not on every settings change.
				if (!previewStarted)
					Debug.info("Camera Running", "Camera2");
				previewStarted = true;
			} catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
				Debug.error("CDL.Camera2", "setRepeatingRequest(): " + e);
			}
		}
	}

	// The repeating request starts at once with a session, else once the session is made.
	private void requestRepeating() {
		previewRequested = true;
		boolean needSession;
		synchronized (cameraLock) {
			needSession = cameraDevice != null && captureSession == null && pendingSession == null;
		}
		// With a device but no session one is made, and onConfigured starts the request; while a
		// session is pending, updateRepeatingRequest returns early and onConfigured starts it.
		if (needSession)
			createSession();
		else
			updateRepeatingRequest();
	}

	@Override
	public void startCamera() {
		Debug.debug("CDL.Camera2", "startCamera()");
		if (!openCamera()) {
			Debug.error("CDL.Camera2", "startCamera(): could not start camera!");
			// A second attempt after the first failed; if it fails too, the preview is not
			// requested.
			if (!openCamera())
				return;
		}
		if (!owner.fixedExposureMode) {
			// The stored preference overrides the owner's value.
			owner.exposureCompensation = owner.preferences.getInt("custom_exposure_comp_val", owner.exposureCompensation);
			// The stored compensation is clamped to the camera's range, as CDCamera1 does.
			setExposureCompensation();
		}
		requestRepeating();
	}

	@Override
	public View startCameraPreview() {
		Debug.debug("CDL.Camera2", "startCameraPreview()");
		// The preview view is made once and reused on later calls.
		if (cameraPreview == null)
			cameraPreview = new CameraPreview(CDCamera.appContext);
		requestRepeating();
		return cameraPreview;
	}

	@Override
	public View getCameraPreview() {
		if (cameraPreview == null)
			startCameraPreview();
		return cameraPreview;
	}

	@Override
	public void stopCameraPreview(boolean immediate) {
		Debug.debug("CDL.Camera2", "stopCameraPreview(synchronous " + immediate + ")");
		previewRequested = false;
		// With nothing running, only the flag is cleared.
		if (!previewStarted)
			return;
		previewStarted = false;
		Runnable stop = new Runnable() {
			@Override
			public void run() {
				synchronized (cameraLock) {
					// A start that came after a posted stop keeps its request.
					if (captureSession == null || previewRequested)
						return;
					try {
						captureSession.stopRepeating();
					} catch (CameraAccessException | IllegalStateException e) {
						Debug.error("CDL.Camera2", "stopRepeating(): " + e);
					}
				}
			}
		};
		// surfaceDestroyed stops immediately so the request ends before its surface goes away;
		// other callers post the stop to the camera thread.
		if (immediate)
			stop.run();
		else
			decoder.postToBackground(stop);
	}

	@Override
	public void setVideoCapturing(boolean videoCapturing) {
		Debug.debug("CDL.Camera2", "setVideoCapturing(" + videoCapturing + ")");
		if (videoCapturing) {
			// startCamera runs before the flag is set, and decoding is stopped after the preview
			// on the way down.
			startCamera();
			owner.videoCapturing = true;
		} else {
			stopCameraPreview(false);
			owner.videoCapturing = false;
			decoder.stopDecoding();
		}
	}

	/**
	 * Detaches session, device and image reader at once, so a following open starts afresh, and
	 * closes them here or on the camera thread; openCondition is closed until then.
	 */
	@Override
	public void releaseCamera(boolean synchronous) {
		Debug.debug("CDL.Camera2", "releaseCamera(synchronous " + synchronous + ")");
		final CameraCaptureSession session;
		final CameraDevice device;
		final ImageReader reader;
		synchronized (cameraLock) {
			session = captureSession;
			device = cameraDevice;
			reader = imageReader;
			captureSession = null;
			cameraDevice = null;
			imageReader = null;
			pendingOpen = null;
			pendingSession = null;
			sessionPreviewSurface = null;
			previewRequested = false;
			previewStarted = false;
		}
		// With nothing held, openCondition stays open and a following openCamera does not wait.
		if (session == null && device == null && reader == null)
			return;
		owner.openCondition.close();
		Runnable release = new Runnable() {
			@Override
			public void run() {
				try {
					if (session != null)
						session.close();
					if (device != null)
						device.close();
					if (reader != null)
						reader.close();
				} catch (RuntimeException e) {
					Debug.error("CDL.Camera2", "Error in releaseCameraSynchronous(): " + e);
				}
				// Opened even after an error, so a waiting openCamera is not held for its 5 s
				// timeout.
				owner.openCondition.open();
			}
		};
		// Asynchronous release returns at once, while openCamera on another thread blocks until
		// the posted release has run.
		if (synchronous)
			release.run();
		else
			decoder.postToBackground(release);
	}

	/**
	 * Copies the Y plane (grey) of a frame into frameBuffer without its row padding, so its row
	 * stride is the width, and hands it to the decoder thread as CDCamera1 does with its frames.
	 */
	private void processImage(Image image) {
		// Decoding is checked before the copy and again after it, since it can stop in between.
		if (!decoder.getDecoding())
			return;
		Image.Plane[] planes = image.getPlanes();
		final int width = image.getWidth();
		final int height = image.getHeight();
		// Only when frameRequested is 1 is the frame copied and decoded; the decoder sets it to 1
		// again when it is done, so the buffer is not overwritten while in use.
		if (owner.frameRequested == 1) {
			// E.g. 640x480 needs 307,200 bytes.
			if (frameBuffer == null || frameBuffer.capacity() != width * height)
				frameBuffer = ByteBuffer.allocateDirect(width * height);
			ByteBuffer y = planes[0].getBuffer();
			int rowStride = planes[0].getRowStride();
			((Buffer) frameBuffer).clear();
			// Each row's first width bytes are copied and the padding skipped; e.g. stride 704 and
			// width 640 skip 64 bytes per row.
			for (int row = 0; row < height; row++) {
				((Buffer) y).limit(row * rowStride + width).position(row * rowStride);
				frameBuffer.put(y);
			}
			((Buffer) frameBuffer).rewind();
		}
		if (!decoder.getDecoding())
			return;
		// The AGC counters advance for every frame while decoding, whether or not the frame is
		// copied.
		if (decoder.agcMode == CDDecoder.CDAGCMode.MODE1 || decoder.agcMode == CDDecoder.CDAGCMode.MODE2)
			decoder.agcIsoCount++;
		if (decoder.agcMode == CDDecoder.CDAGCMode.MODE2)
			decoder.agcExposureCount++;
		if (owner.frameRequested == 1) {
			// Cleared before posting, so later frames skip the copy until the decoder has finished
			// with the buffer.
			owner.frameRequested = 0;
			final ByteBuffer buffer = frameBuffer;
			decoder.decoderHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!decoder.getDecoding())
						return;
					// The preview size is set on the decoder thread, before decode uses it.
					owner.setPreviewSize(width, height);
					// Without a preview view the region of interest is not updated.
					CameraPreview preview = cameraPreview;
					if (preview != null)
						owner.updateRegionOfInterest((View) preview.getParent(), offsetX, offsetY);
					// The stride passed is the width, because the copy removed the row padding.
					decoder.decode(buffer, width, height, width);
				}
			});
		}
	}

	// The preview surface, scaled to cover its parent with the camera image's aspect ratio.
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		private CameraPreview(Context context) {
			super(context);
			// getPreviewSurface compares this holder to the preview's holder before using the
			// surface.
			owner.surfaceHolder = getHolder();
			owner.surfaceHolder.addCallback(this);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			Debug.debug("CDL.CameraPreview", "surfaceCreated()");
			owner.previewing = true;
			Size size = getPreviewSize();
			// The surface buffer is fixed to the camera size, and onMeasure scales the view.
			if (size != null)
				holder.setFixedSize(size.width, size.height);
			// The session is made again to include the preview surface.
			if (cameraDevice != null)
				decoder.postToBackground(new Runnable() {
					@Override
					public void run() {
						// Runs on the camera thread so that it does not block the UI thread that
						// delivered surfaceCreated.
						createSession();
					}
				});
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
			owner.previewing = false;
			// The request is stopped synchronously before the surface goes away.
			stopCameraPreview(true);
			// A session aimed at the destroyed surface cannot be used again.
			synchronized (cameraLock) {
				if (sessionPreviewSurface != null) {
					closeSession();
					sessionPreviewSurface = null;
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			Size size = getPreviewSize();
			// With no size yet, the default measurement stands.
			if (size == null || size.width == 0 || size.height == 0)
				return;
			int rotation = getPreviewRotation();
			// At 90 or 270 degrees the camera image is shown on its side, so width and height
			// swap.
			boolean swap = rotation == 90 || rotation == 270;
			int width = swap ? size.height : size.width;
			int height = swap ? size.width : size.height;
			// Grow the view in whichever dimension keeps the camera ratio while covering w x h.
			int finalWidth = w;
			int finalHeight = h;
			// E.g. a 1080x1920 parent, rotation 90 and a 640x480 preview give 480x640, so 1080*640
			// < 1920*480 and the width grows to 1440.
			if (w * height < h * width)
				finalWidth = h * width / height;
			else
				finalHeight = w * height / width;
			setMeasuredDimension(finalWidth, finalHeight);
			// Centre the enlarged view; the offsets map the region of interest onto it.
			float dx = (w - finalWidth) / 2f;
			float dy = (h - finalHeight) / 2f;
			// In that example dx is -180, so offsetX is 180 and the view shifts left to stay
			// centred.
			offsetX = (int) -dx;
			offsetY = (int) -dy;
			setTranslationX(dx);
			setTranslationY(dy);
		}
	}
}
