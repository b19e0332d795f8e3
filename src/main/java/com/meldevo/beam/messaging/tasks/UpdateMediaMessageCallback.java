/*
 * Runs on the UI thread to report a media message's row type and row index. The index is -1 when
 * the task found no matching row.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.models.MessageType2;

import com.meldevo.utils.Log;

class UpdateMediaMessageCallback implements Runnable {
	
	final UpdateMediaMessageTask owner;
	final MessageType2 rowType;
	
	UpdateMediaMessageCallback(UpdateMediaMessageTask task, MessageType2 rowType) {
		this.owner = task;
		this.rowType = rowType;
	}
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask", ": run(): onUpdateMediaMessageComplete()");
		owner.controller.onUpdateMediaMessageComplete(rowType, owner.rowIndex);
	}
}
