package aa.com.summit.beam.threading.task;

import com.meldevo.utils.Log;

/**
 * Notifies the host that loading more conversations is complete.
 */
class LoadMoreCompleteNotifier2 implements Runnable {
	final LoadMoreConversationsTask task;
	LoadMoreCompleteNotifier2(LoadMoreConversationsTask task) {
		this.task = task;
	}

	/**
	 * Posted to the UI thread after the new groups are appended to the host's items.
	 */
	public void run() {
		Log.logMessage(ConversationsParentTask.NAME, ": run(): loadMoreMessageHistoryListComplete");
		task.host.onLoadMoreComplete();
	}
};
