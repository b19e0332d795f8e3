/*
 * Runs on the UI thread once a chunk of older rows is built: it puts them at the front of the
 * task's list and reports the chunk size to the controller.
 */
package com.meldevo.beam.messaging.tasks;

import com.meldevo.utils.Log;

import java.util.ArrayList;

class AddChunkMessagesCallback implements Runnable {
	final AddChunkMessagesTask owner;
	final ArrayList chunk;

	AddChunkMessagesCallback(AddChunkMessagesTask task, ArrayList chunk) {
		this.owner = task;
		this.chunk = chunk;
	}
	
	@Override
	public void run() {
		Log.logMessage("MessagingParentTask",": run(): onAddChunkMessagesComplete");
		int newSize = chunk.size();
		// Inserting at index 0 puts the chunk ahead of the existing rows. An empty chunk leaves
		// the list unchanged but is still reported, as 0.
		if (newSize > 0) 
			owner.items.addAll(0, chunk);

		owner.controller.onAddChunkMessagesComplete(newSize);
	}
}
