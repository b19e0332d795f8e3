/*
 * Listener passed to the transcode call for one attachment; it updates the task's progress dialog
 * and ends the task.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.Log;

import oblafen.model.ContactAvatar;

class TranscodeListener implements net.a.a.g {
	final MediaCompressTask task;
	final ContactAvatar attachment;
	
	TranscodeListener(MediaCompressTask task, ContactAvatar attachment) {
		this.task = task;
		this.attachment = attachment;
	}
	    
	@Override
    public void a(double progress) {
		Log.log("MessageController", ": CompressImagesVideoTask: onTranscodeProgress: progress=", progress);
		// A negative value makes the bar indeterminate; otherwise the fraction becomes a
		// percentage, e.g. 0.456 rounds to 46.
		if (progress < 0)
			task.progressDialog.setIndeterminate(true);
		else
		{
			task.progressDialog.setIndeterminate(false);
			task.progressDialog.setProgress((int)Math.round(progress * 100));
		}
    }

	@Override
    public void a() {
    	Log.log("MessageController", ": CompressImagesVideoTask: onTranscodeCompleted");
    	// The attachment is kept, and its uri already points at the output file.
    	task.finishTask(null);
    }

	@Override
    public void b() {
		Log.log("MessageController", ": CompressImagesVideoTask: onTranscodeCanceled");
		// Cancellation and failure both drop the attachment before finishing.
		task.attachments.remove(attachment);
    	task.finishTask(null);
    }

	@Override
    public void a(Exception exception) {
		Log.log("MessageController", ": CompressImagesVideoTask: onTranscodeFailed");
		task.attachments.remove(attachment);
    	task.finishTask(null);
    }

};
