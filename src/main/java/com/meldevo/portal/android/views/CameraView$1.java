package com.meldevo.portal.android.views;

import com.meldevo.utils.DelayedTask;

/**
 * Runs fitToContainer on the given view when the posted task executes.
 */
class CameraView$1 extends DelayedTask {
	final CameraView cameraView;

	CameraView$1(CameraView cameraview) {
		super();
		cameraView = cameraview;
	}

	@Override
	public void doRun() {
		cameraView.fitToContainer();
	}
}
