/*
 * Finishes a compression on the main looper, where CompressCaptureTask.postResult posts it. It
 * dismisses the progress dialog and moves a compressed photo to its timestamped name. It then
 * either hands the file to MessageController or rejects it as too large. On failure it resets the
 * capture and shows the optional toast.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.meldevo.beam.views.DialogFragment;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

class CaptureResultTask extends DelayedTask
{
	final CompressCaptureTask task;
	final boolean success;
	final String  message;

	CaptureResultTask(CompressCaptureTask task, final boolean isSuccess, final String toastMessage)
	{
		super();

        this.task = task;
        this.success = isSuccess;
        this.message = toastMessage;
	}

	@Override
	public void doRun() {
        task.progressDialog.dismiss();

        // Photos are compressed in place over the temp file, so only they are renamed here; video
        // output is already at targetFile, either renamed in CompressCaptureTask or written there
        // by the transcoder.
        if (success && !task.isVideo){
            task.sourceFile.renameTo(task.targetFile);

        }

        if (success
                && task.targetFile != null
                && task.targetFile.exists())
        {
            // Size in whole KB: a 4,000,000-byte file gives 3906, which is over 3500, so the
            // capture is reset without animation and an info dialog is queued.
            final long fileSize = task.targetFile.length() / 1024;
            Log.log("ConfirmCaptureAttachmentController", ": startAttachment: fileSize=", fileSize);

            //3500 Kb max size of a file.
            if(fileSize > 3500)
            {
                task.controller.resetAttachment(false);
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                        DialogFragment.infoOkArgs(R.string.message_info_large_file), true);
            }
            else
            {
                task.attachment.uri = Uri.fromFile(task.targetFile);
                MessageController.getInstance().addAttachment(task.attachment);
                task.controller.resetAttachment(true);
            }
        }
        else
        {
            // A null message, as on photo failures, resets the capture with no toast.
            task.controller.resetAttachment(true);
            if (message != null)
                Toast.makeText((Context)task.controller.activityRef.get(), message, Toast.LENGTH_LONG).show();
        }
	}
}
