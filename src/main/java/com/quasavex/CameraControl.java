/*
 * Abstracts the camera backend behind one set of calls: opening, starting, previewing and
 * releasing the device, plus torch, focus, zoom, exposure, ISO and camera selection. The
 * isFocusModeSupported, isCameraPositionSupported and isFixedFocusRangeSupported queries let a
 * caller test a setting before passing it to the matching setter.
 */
package com.quasavex;

import android.view.View;

import com.quasavex.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera controller that CDCamera drives: CDCamera1 with the Camera1 API, CDCamera2 with the
 * Camera2 API.
 */
interface CameraControl {

	boolean hasTorch();

	void setTorch(CDCamera.CDTorch setting);

	boolean isFocusModeSupported(CDCamera.CDFocus setting);

	boolean isCameraPositionSupported(CDCamera.CDPosition position);

	void setCameraPosition(CDCamera.CDPosition position);

	void setCameraId(int id);

	boolean setFocus(CDCamera.CDFocus setting);

	boolean isFixedFocusRangeSupported(float setting);

	void setFixedFocusRange(float setting);

	void setZoom(float setting);

	void setSensitivityBoost();

	CDCamera.CDPosition getCameraPosition();

	CDCamera.CDTorch getTorch();

	CDCamera.CDFocus getFocusSetting();

	CDCamera.CDResolution getResolution();

	boolean isFixedExposureModeSupported();

	ArrayList<String> getIsoValues();

	String getSensitivityBoostValue();

	void setDecoderResolution(CDCamera.CDResolution resolution);

	void releaseCamera(boolean synchronous);

	float getZoom();

	int[] getExposureCompensationRange();

	float getExposureValue();

	void setExposureCompensation();

	/**
	 * Sizes use the SDK's own Size type, so callers stay independent of which camera API an
	 * implementation wraps.
	 */
	List<Size> getSupportedPreviewSizes();

	long[] getFixedExposureTimeRange();

	long getExposureDuration();

	boolean openCamera();

	void startCamera();

	void setVideoCapturing(boolean videoCapturing);

	Size getPreviewSize();

	View getCameraPreview();

	float[] getZoomRatios();

	float[] getFixedFocusRanges();

	void stopCameraPreview(boolean immediate);

	View startCameraPreview();

	String[] getCameraIds();

	int getPreviewRotation();

	void setFixedExposureTime();
}
