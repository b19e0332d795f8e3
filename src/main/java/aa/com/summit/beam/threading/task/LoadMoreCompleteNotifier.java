package aa.com.summit.beam.threading.task;

import com.meldevo.utils.Log;

/**
 * Notifies the host that loading more conversations is complete.
 */
class LoadMoreCompleteNotifier implements Runnable {
	final LoadMoreConversationsTask task;
	LoadMoreCompleteNotifier(LoadMoreConversationsTask task) {
		this.task = task;
	}

	/**
	 * Runs on the UI thread, posted ahead of the task's finish notifier.
	 */
	public void run() {
		Log.logMessage(ConversationsParentTask.NAME, ": run(): loadMoreMessageHistoryListComplete");
		task.host.onLoadMoreComplete();
	}
};
