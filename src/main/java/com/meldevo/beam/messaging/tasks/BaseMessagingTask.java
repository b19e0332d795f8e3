/*
 * Common base of the messaging tasks. run() pauses the controller's thread pool, and finish()
 * posts BaseTaskFinishCallback to resume it. Subclasses therefore call super.run() first and
 * finish() after posting their own result callback.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;

import com.meldevo.utils.Log;

public abstract class BaseMessagingTask implements Runnable {

	protected MessagingTaskType taskType;
	protected MessageController controller;
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run()");
		controller.pauseThreadPool();
	}
	
	public void finish() {
		Log.logMessage("MessagingParentTask",": finish()");
		
		// The result callback is queued on the UI thread first, so the controller sees the result
		// before the pool resumes. When there is no activity, no resume is posted.
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new BaseTaskFinishCallback(this));
		}
	}
}
