/*
 * DelayedTask that calls fitToContainer on its CameraView when run; CameraView posts one to its
 * handler after each surface change.
 */
package com.meldevo.portal.android.views;

import com.meldevo.utils.DelayedTask;

class CameraView$FitToContainerTask extends DelayedTask {
	final CameraView cameraView;

	CameraView$FitToContainerTask(CameraView cameraview) {
		super();
		cameraView = cameraview;
	}

	@Override
	public void doRun() {
		cameraView.fitToContainer();
	}
}
