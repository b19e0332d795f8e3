package aa.com.summit.beam.threading.task;

import aa.com.summit.beam.controllers.MessageHistoryController;

import android.content.Context;

import com.meldevo.utils.Log;

/**
 * Subclasses call super.run() first, which pauses the host's pool, and finish() when done, which
 * resumes it from the UI thread.
 */
public abstract class ConversationsParentTask implements Runnable {

	public final static String NAME = "ConversationsParentTask";
	protected Context context;
	protected MessageHistoryController host;

	// Pauses the host's thread pool while this task runs.
	@Override
	public void run() {
		Log.logMessage(NAME, ": run()");
		host.pauseThreadPool();
	}
	
	// Resumes the host's thread pool on the UI thread.
	public void finish() {
		Log.logMessage(NAME, ": finish()");
		if(host.getActivity() != null) {
			host.getActivity().runOnUiThread(new FinishTaskNotifier(this));
		}
	}
}
