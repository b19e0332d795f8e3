/*
 * Runs on the UI thread when the add-chunk task skips its query, telling that task's host the
 * chunk step finished with true.
 */
package aa.com.summit.beam.threading.task;

import com.meldevo.utils.Log;

/**
 * Notifies the host that the chunk was added.
 */
class AddChunkCompleteNotifier implements Runnable {

	final AddChunkOfConversationsTask task;

	AddChunkCompleteNotifier(AddChunkOfConversationsTask task) {
		this.task = task;
	}

	public void run() {
		Log.logMessage(ConversationsParentTask.NAME, ": run(): onAddChunkMessageHistoryListComplete");
		task.host.onAddChunkComplete(true);
	}
};
