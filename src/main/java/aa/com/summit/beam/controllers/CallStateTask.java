/*
 * Delayed task that runs the first pending call-state action in the order createVideoPending,
 * accept session, offer video, accept video, unhold. Here createVideoPending leads to
 * finalizeCreateSession, and there is no local-video branch.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

class CallStateTask extends DelayedTask {
	final VideoCallController controller;
	
	CallStateTask(VideoCallController controller) {
		this.controller = controller;
	}
	
	@Override
	public void doRun() {
		if(controller.createVideoPending) {
			controller.finalizeCreateSession();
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
	}
}
