/*
 * Callback for camera failures; CameraView passes 1 both when opening the camera and when starting
 * the preview fails.
 */
package com.meldevo.portal.android.views;

public interface CameraView$CameraViewListener {

	public abstract void onCameraError(int i);
}
