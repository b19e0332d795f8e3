/*
 * Delayed task that retries the one call-state step the controller has marked pending. Flags are
 * checked in a fixed order (create session, accept session, offer video, accept video, unhold, add
 * local video), and only the first set flag's action runs; with none set nothing happens.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

class CallStateRetryTask extends DelayedTask {
	final VideoCallController controller;
	
	CallStateRetryTask(VideoCallController controller) {
		this.controller = controller;
	}
	
	@Override
	public void doRun() {
		if(controller.createSessionPending) {
			controller.createSession();
		}
		else if(controller.acceptSessionPending) {
			controller.acceptSession();
	    }
	    else if(controller.offerVideoPending) {
	    	controller.offerVideo();
	    }
	    else if(controller.acceptVideoPending) {
	    	controller.acceptVideo();
	    }
	    else if(controller.unholdPending) {
	    	controller.unholdSession();
		}
	    else if(controller.addLocalVideoPending) {
	    	controller.offerToAddLocalVideo();
		}
	}
}
