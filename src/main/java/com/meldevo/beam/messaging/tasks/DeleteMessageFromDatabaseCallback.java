/*
 * Runs on the UI thread after a database delete and notifies the controller through
 * onDeleteMessageFromDBComplete.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

class DeleteMessageFromDatabaseCallback implements Runnable {
	final DeleteMessageFromDatabaseTask owner;

	DeleteMessageFromDatabaseCallback(DeleteMessageFromDatabaseTask task) {
		this.owner = task;
	}

	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onDeleteMessageComplete");
		owner.controller.onDeleteMessageFromDBComplete();
	}
}
