/*
 * Removes video from the enhanced call fragment after a delay, through removeVideo(false, true),
 * if the controller's fragment reference still resolves; otherwise it does nothing.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.utils.DelayedTask;

class VoiceCallUpdateTask extends DelayedTask {
	final VideoCallEnhancedController controller;
	
	VoiceCallUpdateTask(VideoCallEnhancedController controller) {
		this.controller = controller;
	}
	
	@Override
	public void doRun() {
		VideoCallEnhancedFragment fragment = (VideoCallEnhancedFragment) controller.viewRef.get();
		if(fragment != null) {
			fragment.removeVideo(false, true);
		}
	}
}
