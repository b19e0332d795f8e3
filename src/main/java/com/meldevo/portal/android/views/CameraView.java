/*
 * SurfaceView that owns an Android camera across the surface lifecycle. surfaceCreated opens a
 * camera, trying the front one if asked and falling back to the back, and picks picture and
 * preview sizes. surfaceChanged applies orientation and JPEG settings, starts the preview, then
 * posts a task that resizes the view to the anchor bounds recorded in onLayout. surfaceDestroyed
 * stops and releases the camera. Failures are reported to the listener with code 1.
 */
package com.meldevo.portal.android.views;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.camera.CameraApiFactory;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Package-visible because the preview-frame capture helper compresses at these dimensions;
	 * configureParameters may replace them with the camera's first supported size.
	 */
	int previewWidth;
	int previewHeight;
	private int targetPictureArea; // in Pixels
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private CameraView$CameraViewListener listener;
	private int pictureWidth;
	private int pictureHeight;
	private boolean useFrontCamera;
	private boolean previewing;
	/**
	 * 90 swaps the 800x480 reference size in fitToContainer. The value goes to
	 * setDisplayOrientation on SDK 8, and a nonzero value applies the portrait parameter before
	 * SDK 9.
	 */
	private int orientation;
	/**
	 * View whose bounds, captured in onLayout, define the area fitToContainer fills.
	 */
	private View anchorView;
	private boolean lockLayout;
	private int previewLeft;
	private int previewTop;
	private int previewRight;
	private int previewBottom;

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

		// Records the anchor's bounds on every layout pass so fitToContainer, run later from the
		// posted task, can read them.
		if (anchorView != null) {
			previewLeft = anchorView.getLeft();
			previewTop = anchorView.getTop();
			previewRight = anchorView.getRight();
			previewBottom = anchorView.getBottom();
		}

		if (lockLayout && changed) {
			super.onLayout(changed, l, t, r, b);
		} else {
			super.onLayout(changed, l, t, r, b);
		}
	}

	public void fitToContainer() {
		Log.log("CameraView: onLayout: left=", previewLeft, ", top=, ", previewTop, ", right=,", previewRight,
			", bottom=", previewBottom);

		// Sets the layout size to the whole container and a minimum size that keeps the camera's
		// aspect ratio within it.
		int width = previewRight - previewLeft;
		int height = previewBottom - previewTop;

		int camWidth = 800;
		int camHeight = 480;
		if (orientation == 90) {
			camWidth = 480;
			camHeight = 800;
		}

		double rectAspect = width / (double) height;
		double camAspect = camWidth / (double) camHeight;

		Log.log("CameraView: scaleCamera: rectAspect: ", rectAspect, ", camAspect=", camAspect);

		int resultWidth;
		int resultHeight;
		// scale camera
		if (rectAspect > camAspect) {
			// scale by width
			resultHeight = height;
			// Container wider than the camera aspect, so height is filled: 1000x500 against
			// 800x480 gives 800*500/480 = 833 after integer division, so 833x500.
			resultWidth = camWidth * resultHeight / camHeight;
		} else {
			// scale by height
			resultWidth = width;
			// Otherwise width is filled: a 600x600 container gives 480*600/800 = 360, so 600x360.
			resultHeight = camHeight * resultWidth / camWidth;
		}

		setMinimumWidth(resultWidth);
		setMinimumHeight(resultHeight);

		// and set camera view to fullscreen
		ViewGroup.LayoutParams layout = getLayoutParams();

		// getLayoutParams must return non-null here, so the view has to be attached to a parent.
		layout.width = width;
		layout.height = height;
		setLayoutParams(layout);

		Log.log("CameraView: scaleCamera: container: ", width, "x", height, ", cam: ", resultWidth, "x", resultHeight);
	}

	private void configureParameters() {
		// Explicitly set demanded picture size (WARNING: params is only valid copy, must set it to camera
		// later with setParameters())
		Camera.Parameters params = camera.getParameters();
		List sizes = CameraApiFactory.getInstance().getPictureSizes(params);
		Camera.Size selectedSize = null;

		// no sizes reported by the camera: use the configured picture size
		if ((sizes == null) || (sizes.size() == 0)) {
			params.setPictureSize(pictureWidth, pictureHeight);
		} else {
			// Strict < keeps the first size on ties; target 1,000,000 picks 1280x720 (diff 78,400)
			// over 1600x1200 (diff 920,000).
			int minDiff = Integer.MAX_VALUE;
			for (Iterator it = sizes.iterator(); it.hasNext();) {
				Camera.Size size = (Camera.Size) it.next();
				Log.log("CameraView: Supported size:    ", size.width, "x", size.height);
				int area = size.width * size.height;
				// TODO: maybe ignore differences up to some sensible value? or just take perfect match?
				int diff = Math.abs(targetPictureArea - area);
				if (diff < minDiff) {
					minDiff = diff;
					selectedSize = size;
				}
			}

			Log.log("CameraView: Size selected:    " + selectedSize.width, "x", selectedSize.height);
			params.setPictureSize(selectedSize.width, selectedSize.height);

		}

		Log.log("CameraView: Size preview size to :    " + previewWidth, "x", previewHeight);
		List sizesP = params.getSupportedPreviewSizes();
		boolean previewSet = false;
		// Only looks for an exact match of the requested preview size and scans the whole list.
		for (Iterator it = sizesP.iterator(); it.hasNext();) {
			Camera.Size sizeP = (Camera.Size) it.next();
			Log.log("CameraView: Preview Size available:  " + sizeP.width, "x", sizeP.height);
			if ((sizeP.width == previewWidth) && (sizeP.height == previewHeight)) {
				previewSet = true;
			}
		}

		// If we could not match the supported preview size, try the first size from the supported sizes.
		// TODO: maybe we shall take the biggest size to get best resolution?
		if (!previewSet && (sizesP.size() > 0)) {
			// The fallback overwrites the shared preview dimensions, which startPreview and frame
			// capture then use.
			Camera.Size size = (Camera.Size) sizesP.get(0);
			previewWidth = size.width;
			previewHeight = size.height;
			Log.log("CameraView: preview size not supported, changing it to ", previewWidth, "x", previewHeight);
		}

		Log.log("CameraView: Size preview size to :    " + previewWidth, "x", previewHeight);
		params.setPreviewSize(previewWidth, previewHeight);

		// note that params are updated with selected picture size!
		camera.setParameters(params);
	}

	private void openCamera() {
		try {
			// Clearing useFrontCamera on the fallback makes startPreview orient for the back
			// camera that was actually opened.
			camera = CameraSwitcher.openCamera(useFrontCamera);
			if ((camera == null) && useFrontCamera) {
				// if front camera not available try back camera
				Log.log("CameraView: initCamera: FAILED TO OPEN FRONT CAMERA, USING BACK CAMERA INSTEAD");
				useFrontCamera = false;
				camera = CameraSwitcher.openCamera(useFrontCamera);
			}

			// An IOException releases the camera and leaves the field null, so startPreview does
			// nothing. If both opens returned null, the resulting NullPointerException reaches the
			// outer catch and is reported as error 1.
			try {
				camera.setPreviewDisplay(surfaceHolder);

				configureParameters();
			} catch (IOException t) {
				camera.release();
				camera = null;
			}
		} catch (Throwable mx) {
			Log.logExceptionDetails(mx, "CameraView: failed to open any camera");
			if (listener != null)
				listener.onCameraError(1);
		}
	}

	private void startPreview() {
		// Local copy so the null check and every later call use the same instance.
		Camera camera = this.camera;
		try {
			if (camera != null) {

				Log.log("CameraView: startCamera: orientation=", orientation, " useFrontCamera=", useFrontCamera);

				// SDK 9 and later orient through CameraSwitcher with the current activity, and SDK
				// 8 uses the raw orientation value. Earlier versions rely only on the portrait
				// parameter below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					CameraSwitcher.setCameraDisplayOrientation(UIController.getCurrentActivity(), useFrontCamera,
						camera);
				} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					camera.setDisplayOrientation(orientation);
				}

				Camera.Parameters params = camera.getParameters();

				Log.log("CameraView: getJpegQuality=", params.getJpegQuality(), ", changing to 90");

				Log.log("CameraView: params=", params.flatten());

				params.setPictureFormat(ImageFormat.JPEG);
				params.setJpegQuality(90);

				// Set demanded preview size
				params.setPreviewSize(previewWidth, previewHeight);

				// before SDK 9 portrait orientation is set through the parameters
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && orientation != 0) {
					try {
						// A failure here is printed and the remaining parameters are still
						// applied.
						CameraSwitcher.setCameraPortraitParameter(params);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

				camera.setParameters(params);

				Log.log("CameraView: params post set on next line\n", camera.getParameters().flatten());

				camera.startPreview();
				// Set only after startPreview returns without throwing.
				previewing = true;

			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (listener != null)
				listener.onCameraError(1);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Detaching the preview callback before stopping means a pending capture gets no
			// further frames; the field is nulled even when no camera was open.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.log("CameraView: surfaceDestroyed");
		releaseCamera();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.log("CameraView: surfaceChanged: w=", w, ", h=", h);
		// Starts the preview for the new size on every change, then queues fitting on the UI
		// thread's message queue instead of running it inside this callback.
		startPreview();
		getHandler().post(new CameraView$FitToContainerTask(this));

	}

	protected CameraView() {
		super(null);
	}
}
