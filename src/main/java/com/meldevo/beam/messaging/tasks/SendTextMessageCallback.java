/*
 * Runs on the UI thread after a text send attempt and notifies the controller through
 * onSendMessageComplete.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

class SendTextMessageCallback implements Runnable {
	final SendTextMessageTask task;
	
	SendTextMessageCallback(SendTextMessageTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onSendMessageComplete");
		task.controller.onSendMessageComplete();
	}
}
