/*
 * Runs on the UI thread after the add-chunk task has replaced the host's items, reporting
 * completion to that host with true.
 */
package aa.com.summit.beam.threading.task;

import com.meldevo.utils.Log;

/**
 * Notifies the host that the chunk was added.
 */
class AddChunkCompleteNotifier2 implements Runnable {

	final AddChunkOfConversationsTask task;

	AddChunkCompleteNotifier2(AddChunkOfConversationsTask task) {
		this.task = task;
	}

	public void run() {
		Log.logMessage(ConversationsParentTask.NAME, ": run(): onAddChunkMessageHistoryListComplete");
		task.host.onAddChunkComplete(true);
	}
};
