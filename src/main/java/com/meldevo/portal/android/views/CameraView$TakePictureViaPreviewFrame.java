/*
 * Preview callback that turns one preview frame into a JPEG picture. It compresses the raw frame
 * with the media service at the view's preview size, detaches itself and stops the preview, then
 * hands the bytes to the wrapped PictureCallback.
 */
package com.meldevo.portal.android.views;

import android.hardware.Camera;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;

class CameraView$TakePictureViaPreviewFrame implements Camera.PreviewCallback {
	CameraView view;
	private Camera.PictureCallback callback;

	CameraView$TakePictureViaPreviewFrame(CameraView view, Camera.PictureCallback callback) {
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		Log.log("CameraView: onPreviewFrame");

		byte[] jpegData = null;
		try {
			jpegData = DeviceController.getInstance().getMediaService().compressFrame(data, view.previewWidth,
				view.previewHeight, "jpeg");

			Log.log("CameraView: onPreviewFrame: compression success: jpegData=", jpegData);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Detaching before stopping means no further frames reach this handler, so the picture
		// callback runs once per registration.
		camera.setPreviewCallback(null);
		camera.stopPreview();

		this.callback.onPictureTaken(jpegData, camera);
	}
}
