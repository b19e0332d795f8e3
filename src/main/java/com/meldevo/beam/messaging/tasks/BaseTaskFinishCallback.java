/*
 * Runs on the UI thread after a task finishes and resumes the controller's thread pool that
 * BaseMessagingTask.run() paused.
 */
package com.meldevo.beam.messaging.tasks;

class BaseTaskFinishCallback implements Runnable {
		
	final BaseMessagingTask task;
	
	BaseTaskFinishCallback(BaseMessagingTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.controller.resumeThreadPool();
	}
}
