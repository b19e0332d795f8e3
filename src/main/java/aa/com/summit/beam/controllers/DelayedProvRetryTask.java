/*
 * Delayed retry that clears the controller's pendingTask first, so the next subscriber check finds
 * no queued retry, and then re-sends the provisioning broadcast.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

class DelayedProvRetryTask extends DelayedTask {
	final IsVmaSubscriberTask subscriberTask;
	
	DelayedProvRetryTask(IsVmaSubscriberTask subscriberTask) {
		this.subscriberTask = subscriberTask;
	}
	
	@Override
	public void doRun() {
		subscriberTask.controller.pendingTask = null;
		subscriberTask.controller.sendProvisioningBroadcast();
	}
}
