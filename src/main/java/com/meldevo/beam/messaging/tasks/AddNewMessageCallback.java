/*
 * Runs on the UI thread to append new message rows to the task's list and report where they start,
 * the new total and how many were added.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

import java.util.ArrayList;

class AddNewMessageCallback implements Runnable {
	final AddNewMessageToListTask owner;
	final ArrayList newRows;
	final int insertPosition;

	AddNewMessageCallback(AddNewMessageToListTask task, ArrayList newRows, int position) {
		this.owner = task;
		this.newRows = newRows;
		this.insertPosition = position;
	}

	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onAddNewMessageComplete");
		owner.rows.addAll(newRows);
		
		int newMessageCount = newRows.size();
		// insertPosition is the list size captured before the task ran. For example, 10 existing
		// rows and 2 new ones report (10, 12, 2).
		int totalCount = owner.rows.size();
		owner.controller.onAddNewMessageComplete(insertPosition, totalCount, newMessageCount);
	}
}
