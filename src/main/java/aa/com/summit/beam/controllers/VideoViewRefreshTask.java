/*
 * Hides the requesting-video indicator on the controller's call fragment; the fragment must still
 * be alive when this runs.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;

class VideoViewRefreshTask implements Runnable {
	final VideoCallController controller;
	
	VideoViewRefreshTask(VideoCallController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		((VideoCallFragment) controller.viewRef.get()).hideRequestingVideo();
	}
}
