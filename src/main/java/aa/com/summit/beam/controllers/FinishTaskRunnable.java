/*
 * Ends a MediaCompressTask: shows an optional long toast, dismisses the task's progress dialog and
 * passes the task's remaining attachments to the owner.
 */
package aa.com.summit.beam.controllers;

import android.widget.Toast;

import com.meldevo.utils.DelayedTask;

class FinishTaskRunnable extends DelayedTask {
	final MediaCompressTask task;
	final String message;

	FinishTaskRunnable(MediaCompressTask task, String message) {
		this.task = task;
		this.message = message;
	}

	@Override
    public void doRun() {
		if (null != message)
			Toast.makeText(task.owner.activityRef.get(), message, Toast.LENGTH_LONG).show();
		task.progressDialog.dismiss();
		task.owner.addAttachments(task.attachments);
	}
};
