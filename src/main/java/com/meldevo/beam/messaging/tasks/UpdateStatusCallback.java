/*
 * Runs on the UI thread after a status update and passes the task's rowIndex to
 * onUpdateStatusComplete. The index is -1 when no row matched.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

class UpdateStatusCallback implements Runnable {
	
	final UpdateMessageTask task;
	
	UpdateStatusCallback(UpdateMessageTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask", ": run(): onUpdateStatusComplete()");
		task.controller.onUpdateStatusComplete(task.rowIndex);
	}
}
