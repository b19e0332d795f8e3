package aa.com.summit.beam.threading.task;

/**
 * Resumes the host's thread pool once a task has finished.
 */
class FinishTaskNotifier implements Runnable {

	final ConversationsParentTask task;

	FinishTaskNotifier(ConversationsParentTask task) {
		this.task = task;
	}

	/**
	 * Runs on the UI thread, after any notifier the task posted earlier.
	 */
	public void run() {
		task.host.resumeThreadPool();
	}
};
