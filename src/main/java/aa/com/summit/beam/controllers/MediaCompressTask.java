/*
 * Compresses a list of attachments on a worker thread. Videos over a size limit are transcoded,
 * and images are decoded, rotated, scaled and re-encoded as JPEG into the cache directory. Failed
 * attachments are removed from the shared list, and successful ones get their uri rewritten to the
 * output file. finishTask posts a FinishTaskRunnable to the main looper, which dismisses the
 * dialog and hands the list to the owner. TranscodeListener updates the same dialog and calls
 * finishTask for transcoded videos.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.AvatarUtils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import oblafen.model.ContactAvatar;

public class MediaCompressTask implements Runnable{
	ArrayList attachments;
	ProgressDialog progressDialog;
	private Future transcodeFuture;
	private boolean compressVideo;
	private Handler handler;
	final MessageController owner;

	public MediaCompressTask(MessageController owner, ArrayList attachments, boolean compressVideo)
	{
		this.owner = owner;
		// Bound to the main looper, so finishTask can post UI work from the worker thread or from
		// listener callbacks.
		handler = new Handler(Looper.getMainLooper());
		this.compressVideo = compressVideo;
		this.attachments = attachments;
		progressDialog = new ProgressDialog(owner.activityRef.get());
		progressDialog.setMessage(owner.activityRef.get().getString(R.string.message_compression_progress_text));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		// Only video mode uses a horizontal bar with a maximum of 100, matching the percentages
		// TranscodeListener sets.
		if (compressVideo)
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
		}
		progressDialog.show();
	}
	
	@Override
    public void run() {
		FileOutputStream fos = null;
		File cacheDir = AvatarUtils.getCacheDirectory(owner.activityRef.get());
		// Iterates over a copy because failed attachments are removed from the list
		for (ContactAvatar avatar: new ArrayList<ContactAvatar>(attachments))
		{
			// In video mode each attachment leads to its own finishTask call, from a branch below
			// or from the listener, so nothing finishes after the loop.
			if (compressVideo)
			{
				long finalSizeKb = 3500;
				File outputFile = new File(cacheDir, MessageController.videoFilePrefix + System.currentTimeMillis() + MessageController.mp4Extension);
				ContentResolver mCR = owner.activityRef.get().getContentResolver();
				ParcelFileDescriptor pfd = null;
				try {
					File fileToCompress = new File(avatar.uri.getPath());
					pfd = mCR.openFileDescriptor(Uri.fromFile(fileToCompress), "r");
					FileDescriptor fd = pfd.getFileDescriptor();
					
					TranscodeListener st = new TranscodeListener(this, avatar);
						
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(fd);
						
					// The duration metadata is in milliseconds, so this is whole seconds. A 20 s
					// clip gives a ratio of 20*1024*1000/20 = 1,024,000. A clip under 1 s gives 0,
					// so the division uses a divisor of at least 1.
					long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
					int compressionRatio = (int)(20 * 1024 * 1000 / Math.max(duration, 1));
						
					long currentSizeKb = fileToCompress.length() / 1024;
					Log.log("MessageController", ": CompressImagesVideoTask: startAttachment: fileToCompress Size=", currentSizeKb);
					// Example: a 5,000 KB clip of 25 s is over the 3,500 KB limit and is
					// transcoded with ratio 819,200. The same clip at 40 s keeps its uri and
					// finishes with the maximum-duration toast. A 2,000 KB clip finishes
					// unchanged.
					if (currentSizeKb > finalSizeKb)
					{
						if (duration <= 30)
						{
							// The uri is rewritten just before transcoding starts, so only a
							// transcoded attachment points to the output file.
							avatar.uri = Uri.fromFile(outputFile);
							// The call receives the descriptor, the output path, a value built
							// from compressionRatio and the listener; its Future is kept in
							// transcodeFuture.
							transcodeFuture = net.a.a.a_2.a().a(fd, outputFile.getAbsolutePath(), net.a.a.b.e.a(compressionRatio), st);
						}
						else
							finishTask(owner.activityRef.get().getString(R.string.message_compression_max_video_duration_text));
					}
					else
						finishTask(null);
				}
				catch (Throwable e) {
					// Any failure, including missing duration metadata, drops this attachment and
					// still posts a finish.
					e.printStackTrace();
					attachments.remove(avatar);
					finishTask(null);
				}
			}
			else
			{
				boolean fail = false;
				File fileToCompress = null;
				int maxImageDimension = 1920;
				boolean localImageProcessing = true;
				File outputFile = new File(cacheDir, MessageController.photoFilePrefix + System.currentTimeMillis() + MessageController.jpegExtension);
				// The condition assigns localImageProcessing. It is true only for a non-null,
				// non-content uri, whose original path is kept in fileToCompress before the uri is
				// redirected.
				if (localImageProcessing = avatar.uri != null && !AvatarUtils.isContentUri(avatar.uri.toString()))
				{
					fileToCompress = new File(avatar.uri.getPath());
					avatar.uri = Uri.fromFile(outputFile);
				}

				try {
					Bitmap bitmap = null;

					// A continue inside try still runs the finally block, so a null uri is removed
					// from attachments there.
					if (null == avatar.uri)
					{
						fail = true;
						continue;
					}
						if (localImageProcessing)
							bitmap = BitmapFactory
									.decodeFile(fileToCompress
											.getAbsolutePath());
						else
						{
							AssetFileDescriptor descriptor = null;
							try {
								descriptor = owner.activityRef.get().getContentResolver().openAssetFileDescriptor(avatar.uri, "r");

							    // Content uris are redirected only after the descriptor opens; if
							    // opening throws, the uri keeps its content value.
							    avatar.uri = Uri.fromFile(outputFile);

							    BitmapFactory.Options options = new BitmapFactory.Options();
							    bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

							} catch (FileNotFoundException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							} finally {
							  if (descriptor != null) {
							        try {
							            descriptor.close();
							        } catch (IOException e) {
							        }
							    }
							}
						}

						int rotation = 0;
						if (null != fileToCompress)
						  rotation = AvatarUtils
							.getRotation(fileToCompress);
						if (rotation > 0 && null != bitmap)
							bitmap = AvatarUtils.rotate(
									bitmap, rotation);
						// Longest side, capped at maxImageDimension
						int width = Math.min(Math.max(bitmap.getHeight(), bitmap.getWidth()), maxImageDimension);
						// The longest side is capped at 1920, so 4000×3000 scales to 1920 and
						// 800×600 stays at 800; the result is saved as JPEG at quality 70.
						if (null != bitmap) {
							bitmap = AvatarUtils.scale(
									bitmap, width);
							fos = new FileOutputStream(outputFile);
							bitmap.compress(
									Bitmap.CompressFormat.JPEG, 70, fos);
						}
						else
						{
							fail = true;
							continue;
						}
					} catch (Throwable e) {
						e.printStackTrace();
						fail = true;
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The loop walks a copy, so removals here leave only successes in the live
						// list that FinishTaskRunnable hands on.
						if (fail)
							attachments.remove(avatar);
					}
			}
		}
		// Image mode posts a single finish once every attachment has been processed.
		if (!compressVideo)
			finishTask(null);
	}

	/**
	 * Finishes the task on the main thread, showing the given message as a toast when not null.
	 */
	final void finishTask(final String toast) {
		Log.log("MessageController", ": CompressImagesVideoTask: finishTask");
		handler.post(new FinishTaskRunnable(this, toast));
	}
}
