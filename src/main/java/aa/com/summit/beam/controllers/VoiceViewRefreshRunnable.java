/*
 * Toggles the bottom bar modes on the controller's enhanced call fragment; that fragment must
 * still be alive when this runs.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;

class VoiceViewRefreshRunnable implements Runnable {
	final VideoCallEnhancedController controller;
	
	VoiceViewRefreshRunnable(VideoCallEnhancedController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		((VideoCallEnhancedFragment) controller.viewRef.get()).toggleBottomBarModes();
	}
}
