/*
 * Plays the raw captured video temp file in an external viewer when the preview's play button is
 * tapped. It opens the file with ACTION_VIEW from the fragment held by the task's controller.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldevo.beam.views.ConfirmCaptureAttachmentFragment;

import java.io.File;

import aa.com.summit.beam.utils.AvatarUtils;

class VideoPlayClickListener implements View.OnClickListener
{
	final VideoPreviewTask task;
	
	VideoPlayClickListener(VideoPreviewTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(View view)
    {
		final File tempFilesDir = AvatarUtils.getTempDir((Context)task.controller.activityRef.get());
        final File tempFileToPreview = new File(tempFilesDir, CaptureAttachmentController.VIDEO_TEMP_FILE);
        final Uri uri = Uri.fromFile(tempFileToPreview);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/*");
        ((ConfirmCaptureAttachmentFragment)task.controller.viewRef.get()).startActivity(intent);
    }
}
