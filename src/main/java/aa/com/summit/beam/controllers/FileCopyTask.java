/*
 * Copies a video given by a content URI into the app's cache directory and hands the copy to the
 * owner as an attachment. onPreExecute queues a progress dialog, and doInBackground either copies
 * the file or sets tooLarge. onPostExecute hides the dialog and then adds the attachment or queues
 * an info dialog. outputFile and tooLarge carry the result from the background step to the UI
 * step.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.pelvatix.v4b.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oblafen.model.ContactAvatar;

class FileCopyTask extends AsyncTask<Void, Void, Void> {
	private Uri sourceUri;
	private File outputFile;
	private boolean tooLarge;
	final MessageController owner;
	
	public FileCopyTask(MessageController owner, Uri sourceUri) {
		this.owner = owner;
		this.sourceUri = sourceUri;
	}

	@Override
	protected void onPreExecute() {
		HomeFragmentsViewsController fragController = HomeFragmentsViewsController.getInstance();
		fragController.queueFragment(ScreenType.DIALOG.name(), DialogFragment.progressArgs(R.string.message_processing_video_file), true);
	}

	@Override
	@SuppressWarnings("resource")
    protected Void doInBackground(Void... arg0) {
		ContentProviderClient mCR = null;
		ParcelFileDescriptor pfd = null;
		InputStream in = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			// The provider client is released in the finally block, together with closing the
			// streams.
			mCR = owner.activityRef.get().getContentResolver().acquireContentProviderClient(sourceUri);
			try {
				pfd = mCR.openFile(sourceUri, "r");
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			FileDescriptor fd = pfd.getFileDescriptor();
			in = new FileInputStream(fd);

			// Files above 3500 KB are not copied
			int size = in.available()/1024;
			if (size > 3500)
			{
				tooLarge = true;
				return null;
			}
			File cacheDir = AvatarUtils.getCacheDirectory(owner.activityRef.get());
			// The millisecond timestamp gives copies made at different times distinct names in the
			// cache directory.
			outputFile = new File(cacheDir, MessageController.videoFilePrefix + System.currentTimeMillis() + MessageController.mp4Extension);

			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(new FileOutputStream(outputFile));
			byte[] buf = new byte[2048];
			int i;
			// Copies in 2 KB chunks until read returns no more bytes.
			while ((i = bis.read(buf)) > 0)
				bos.write(buf, 0, i);
			bis.close();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (mCR != null)
				mCR.release();
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
    protected void onPostExecute(Void result) {
		HomeFragmentsViewsController fragController = HomeFragmentsViewsController.getInstance();
		fragController.hideFragment(ScreenType.DIALOG.name(), false); 
		
		// An existing output file means the copy finished, and the attachment points at it.
		// tooLarge is only checked when there is no output file, so other failures end quietly
		// once the dialog is hidden.
		if (null != outputFile && outputFile.exists()) {
			ContactAvatar theAttachment = new ContactAvatar();
			theAttachment.uri = Uri.fromFile(outputFile);
			theAttachment.size = 2;
			owner.addAttachment(theAttachment);
		}
		else
			if (tooLarge)
				fragController.queueFragment(ScreenType.DIALOG.name(), DialogFragment.infoOkArgs(R.string.message_info_large_file), true);
	}
}
