package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Answers an incoming video offer on the enhanced video call screen, and always clears the
 * controller's reference to this task so the next offer is handled.
 */
class VideoOfferedTask2 extends DelayedTask {
	final VideoCallEnhancedController controller;

	VideoOfferedTask2(VideoCallEnhancedController controller) {
		this.controller = controller;
	}

	@Override
	public void doRun() {
		try {
			Log.log("VideoCallEnhancedController", " : VideoOfferedTask2");
			controller.initAcceptVideo();
		}
		finally {
			// In finally, so an exception from initAcceptVideo still frees the slot for the next
			// offer.
			controller.offerTask = null;
		}
	}
}
