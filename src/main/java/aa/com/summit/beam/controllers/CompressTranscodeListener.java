/*
 * Receives the transcoder's callbacks for CompressCaptureTask. Progress updates are shown in the
 * task's dialog. Completion, cancellation and failure each call postResult with the open
 * descriptor, which closes it and reports success or a failure message.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.os.ParcelFileDescriptor;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

class CompressTranscodeListener implements net.a.a.g
{
	final CompressCaptureTask task;
	final ParcelFileDescriptor pfd;

	CompressTranscodeListener(final CompressCaptureTask task, final ParcelFileDescriptor pfd)
	{
		this.task = task;
		this.pfd = pfd;
	}

	@Override
	public void a(double progress)

	{
		Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: onTranscodeProgress: progress=", progress);

		// A negative value switches the bar to indeterminate. Otherwise the fraction is scaled to
		// the dialog's 0–100 range, e.g. 0.427 gives 43.
		if (progress < 0)
		{
			task.progressDialog.setIndeterminate(true);
		}
		else
		{
			task.progressDialog.setIndeterminate(false);
			task.progressDialog.setProgress((int) Math.round(progress * 100));
		}
	}

	@Override
	public void a()
	{
		Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: onTranscodeCompleted");
		task.postResult(true, null, pfd);
	}

	@Override
	public void b()
	{
		Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: onTranscodeCanceled");
		// Cancellation and failure each carry a message, so CaptureResultTask shows a toast after
		// resetting the capture.
		task.postResult(false, ((Activity)
				task.controller.activityRef.get()).getString(R.string.message_compression_canceled_text), pfd);
	}

	@Override
	public void a(Exception e)
	{
		Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: onTranscodeFailed");
		task.postResult(false, ((Activity)
				task.controller.activityRef.get()).getString(R.string.message_compression_failed_text), pfd);
	}
}
