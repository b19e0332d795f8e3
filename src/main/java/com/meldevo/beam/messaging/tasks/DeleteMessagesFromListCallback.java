/*
 * Runs on the UI thread to remove the rows collected by DeleteMessageFromUITask from its list. It
 * then passes the updated indexes and the removed rows' indexes to the controller.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class DeleteMessagesFromListCallback implements Runnable {
	final DeleteMessageFromUITask owner;
	final HashMap rowsToRemove;
	final ArrayList indexes;

	DeleteMessagesFromListCallback(DeleteMessageFromUITask task, HashMap rowsToRemove, ArrayList indexes) {
		this.owner = task;
		this.rowsToRemove = rowsToRemove;
		this.indexes = indexes;
	}

	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onDeleteMessagesFromListComplete");
		
		Iterator iterator = rowsToRemove.values().iterator();
		while(iterator.hasNext()) {
			Object row = iterator.next();
			// Rows are removed by object rather than by index, so the map's unordered iteration
			// cannot shift and remove the wrong rows.
			owner.rows.remove(row);
		}
		
		// The key set holds each removed row's index from before any removal.
		owner.controller.onDeleteMessagesFromListComplete(indexes, rowsToRemove.keySet());
	}
}
