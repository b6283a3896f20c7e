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

	boolean hasTorch2();

	void setTorch2(CDCamera.CDTorch setting);

	boolean isFocusModeSupported(CDCamera.CDFocus setting);

	boolean isCameraPositionSupported(CDCamera.CDPosition position);

	void setCameraPosition(CDCamera.CDPosition position);

	void setCameraId(int id);

	boolean setFocus2(CDCamera.CDFocus setting);

	boolean setFixedFocusRange(float setting);

	void setFocusRange(float setting);

	void setZoom(float setting);

	void setSensitivityBoost();

	CDCamera.CDPosition getCameraPosition();

	CDCamera.CDTorch getTorch();

	CDCamera.CDFocus getFocusSetting();

	CDCamera.CDResolution getResolution();

	boolean isSensitivityBoostSupported();

	ArrayList<String> getIsoValues();

	String getSensitivityBoostValue();

	void setDecoderResolution2(CDCamera.CDResolution resolution);

	void releaseCamera2(boolean synchronous);

	float getZoom();

	int[] getExposureCompensationRange2();

	float getExposureValue2();

	void setExposureCompensation2();

	List<Size> getSupportedPreviewSizes2();

	long[] getFrameRates();

	long getExposureDuration();

	boolean openCamera2();

	void startCamera2();

	void setVideoCapturing(boolean videoCapturing);

	Size getPreviewSize2();

	View getCameraPreview3();

	float[] getZoomRatios2();

	float[] getFixedFocusRanges();

	void stopCameraPreview2(boolean immediate);

	View startCameraPreview2();

	String[] getCameraIds();

	int getPreviewRotation();

	void reset();
}
