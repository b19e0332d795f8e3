/*
 * Runs on the UI thread after a media send attempt and notifies the controller through
 * onSendMediaMessageComplete.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

class SendMediaMessageCallback implements Runnable {
	final SendMediaMessageTask task;
	
	SendMediaMessageCallback(SendMediaMessageTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onSendMediaMessageComplete");
		task.controller.onSendMediaMessageComplete();
	}
}
