/*
 * Handles an incoming video offer after a delay. A set autoAcceptNextVideoOffer is used up once
 * and leads to initAcceptVideo; otherwise acceptVideoDirect runs.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class VideoOfferedTask extends DelayedTask {
	final VideoCallController controller;
	
	VideoOfferedTask(VideoCallController controller) {
		this.controller = controller;
	}
	
	@Override
	public void doRun() {
		try {
			Log.log("VideoCallController", " : OnVideoOfferedTask: isAutoAcceptNextVideoOffer=", controller.autoAcceptNextVideoOffer);
			if(controller.autoAcceptNextVideoOffer == true) {
				controller.autoAcceptNextVideoOffer = false;
				controller.initAcceptVideo();
			}	
			else {
				controller.acceptVideoDirect();
			}
		}
		finally {
			// Cleared in finally, so the controller drops its reference even if accepting throws.
			controller.videoOfferTask = null;
		}
	}
}
