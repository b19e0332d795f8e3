/*
 * Compresses a captured photo or video on a worker thread into a timestamped file in the output
 * dir and reports the outcome once through postResult. The constructor runs on the caller's
 * thread, picks the target name and shows a progress dialog. run() then re-encodes a photo as JPEG
 * over the temp file. For a video, run() either renames small files directly, rejects clips over
 * 30 seconds, or starts a transcode. The transcode reports back through CompressTranscodeListener.
 * postResult closes any open descriptor and posts a CaptureResultTask to the main looper.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.model.ContactAvatar;

public class CompressCaptureTask implements Runnable
{
    final CaptureAttachmentController controller;
    /**
     * Named at construction with the current millis, e.g. Video-<millis>.mp4 in
     * AvatarUtils.getOutputDir.
     */
    File targetFile;
    File sourceFile;
    ProgressDialog progressDialog;
    boolean isVideo = false;
    ContactAvatar attachment;
    /**
     * Bound to the main looper, so postResult can be called from this worker thread or from
     * transcoder callbacks and still deliver on the UI thread.
     */
    private Handler mainHandler;
    private Future compressionFuture;

    public CompressCaptureTask(CaptureAttachmentController controller, File sourceFile, final ContactAvatar attachment) {

        this.controller = controller;

        // Reads the kind flag set by CaptureAttachmentController.compressCapture, where 2 means
        // video.
        this.isVideo = attachment.size == 2;

        Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: isVideo=", isVideo);

        mainHandler = new Handler(Looper.getMainLooper());

        this.sourceFile = sourceFile;
        this.attachment = attachment;

        // The dialog cannot be cancelled; for video it gets a horizontal 0–100 bar that
        // CompressTranscodeListener fills, and for photos it keeps the default spinner.
        progressDialog = new ProgressDialog((Context) controller.activityRef.get());
        progressDialog.setMessage(
                ((Activity) controller.activityRef.get()).getString(R.string.message_compression_progress_text)
        );
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        final File outputDir = AvatarUtils.getOutputDir((Context)
                controller.activityRef.get());

            if (isVideo) {
                targetFile = new File(outputDir, CaptureAttachmentController.VIDEO_PREFIX + System
                        .currentTimeMillis() + CaptureAttachmentController.MP4_SUFFIX);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
            } else {
                targetFile = new File(outputDir, CaptureAttachmentController.PHOTO_PREFIX + System
                        .currentTimeMillis() + CaptureAttachmentController.JPEG_SUFFIX);
            }
            progressDialog.show();
    }

    @Override
    public void run() {
        if (!isVideo) {
            FileOutputStream fileOutputStream = null;
            boolean isSuccess = false;

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
                final int rotation = AvatarUtils.getRotation(sourceFile);
                if (rotation > 0 && bitmap != null) {
                    bitmap = AvatarUtils.rotate(bitmap, rotation);
                }

                // The longer side is used if it is under 1920, otherwise 1920: 1280x960 gives
                // 1280, and 4000x3000 gives 1920. The chosen value is passed to AvatarUtils.scale.
                int sampleSize = bitmap.getHeight();

                if (sampleSize > bitmap.getWidth() && sampleSize < 1920) {
                    sampleSize = bitmap.getHeight();
                } else if (sampleSize <= bitmap.getWidth() && bitmap.getWidth() < 1920) {
                    sampleSize = bitmap.getWidth();
                } else {
                    sampleSize = 1920;
                }

                bitmap = AvatarUtils.scale(bitmap, sampleSize);

                // Writes back over the temp capture itself; CaptureResultTask renames it to
                // targetFile afterwards.
                fileOutputStream = new FileOutputStream(sourceFile);

                // JPEG at quality 70; isSuccess is set only after the compress call returns.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                isSuccess = true;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Being in finally, the photo path posts its result once whether decoding, scaling
                // or writing failed or not.
                postResult(isSuccess, null, null);
            }
        } else {

            ParcelFileDescriptor pfd = null;
            final ContentResolver contentResolver = ((Activity)
                    controller.activityRef.get()).getContentResolver();

            try {
                // The descriptor stays open past this method when a transcode starts; it is passed
                // to the listener and closed by postResult.
                pfd = contentResolver.openFileDescriptor(Uri.fromFile(sourceFile), "r");
                FileDescriptor fd = pfd.getFileDescriptor();

                final CompressTranscodeListener compressTranscodeListener = new
                        CompressTranscodeListener(this,
                        pfd);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(fd);
                String durationMillis = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_DURATION);
                // Integer division means a clip shorter than one second gives 0, so the division
                // below uses a divisor of at least 1.
                long durationSec = Long.parseLong(durationMillis) / 1000;


                int targetSizeSec = 20480;


                // The bitrate spreads a fixed budget over the duration: a 10 s clip gives
                // 20,480,000 / 10 = 2,048,000, and a clip under one second uses the full
                // 20,480,000.
                int bitrate = (int) (targetSizeSec * 1000 / Math.max(durationSec, 1));

                final long sourceSizeInKb = sourceFile.length() / 1024;
                Log.log("ConfirmCaptureAttachmentController", ": startAttachment: fileToCompress Size=", sourceSizeInKb);

                // Files of 3500 KB or less skip transcoding: they are moved to targetFile and
                // reported as success, which also matches CaptureResultTask's 3500 KB limit.
                if(sourceSizeInKb  <= 3500)
                {
                    sourceFile.renameTo(targetFile);
                    postResult(true,null,pfd);
                    return;
                }

                long maxVideoSizeInSec = 30;

                // Only clips of 30 s or less are transcoded; a 45 s clip is reported as failed
                // with the max-duration message.
                if(durationSec <=maxVideoSizeInSec) {
                    // The returned Future is kept in compressionFuture. Progress and the final
                    // outcome arrive through compressTranscodeListener, which calls postResult
                    // with pfd.
                    compressionFuture = net.a.a.a_2.a().a(fd, targetFile.getAbsolutePath(), net.a.a.b.e.a(bitrate), compressTranscodeListener);
                }
                else
                    postResult(false, ((Activity)
                            controller.activityRef.get()).getString(R.string.message_compression_max_video_duration_text), pfd);


            } catch (Throwable e) {
                e.printStackTrace();
                // Any error, including a null duration rejected by Long.parseLong, ends as a
                // failure with no toast message; pfd is closed if it was opened.
                postResult(false, null, pfd);
            }
        }

    }

    /**
     * Called from the worker thread or from listener callbacks. The descriptor is closed before
     * the result is posted, and a close error is only printed.
     */
    final void postResult(final boolean isSuccess, final String toastMessage, ParcelFileDescriptor pfd) {
        Log.log("ConfirmCaptureAttachmentController", ": CompressCaptureTask: isSuccess=", isSuccess, " toastMessage=", toastMessage);

        if (pfd != null) {
            try {
                pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mainHandler.post(new CaptureResultTask(this,isSuccess,toastMessage));

    }

}
