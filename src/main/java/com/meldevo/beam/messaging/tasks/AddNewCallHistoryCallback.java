/*
 * Runs on the UI thread to append freshly built call rows to the task's list and report the new
 * total and the number added.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

import java.util.ArrayList;

class AddNewCallHistoryCallback implements Runnable {

	final AddNewCallHistoryTask owner;
	final ArrayList calls;
	
	AddNewCallHistoryCallback(AddNewCallHistoryTask task, ArrayList calls) {
		this.owner = task;
		this.calls = calls;
	}

	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onAddNewCallHistory()");
		owner.rows.addAll(calls);
		// Both counts are read after the append. For example, 20 rows plus 3 calls reports 23 and
		// 3.
		owner.controller.onAddNewCallHistory(owner.rows.size(), 
											 calls.size());
	}
}
