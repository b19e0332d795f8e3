/*
 * Shows a still frame from the captured video temp file with a play button. The constructor shows
 * the progress bar and loads a fade-in. extractFrame runs in the background, reads one frame and
 * notes its orientation, catching every error so a frame is either set or left null. showPreview
 * then shows the frame and attaches VideoPlayClickListener to the play button, or shows a toast
 * and closes the confirm screen.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;

import aa.com.summit.beam.utils.AvatarUtils;

public class VideoPreviewTask extends AsyncTask<Void, Void, Void>
{
	final CaptureAttachmentController controller;
    private boolean isLandscape =false;
    private ImageView previewView;
    private ImageView playButton;
    private  ProgressBar progressBar;
    private Bitmap frame;
    private Animation fadeIn;

    public VideoPreviewTask(CaptureAttachmentController controller, ImageView previewView, ImageView playButton, ProgressBar progressBar) {

        super();

        this.controller = controller;

        Log.log("ConfirmCaptureAttachmentController", ": SetPreviewVideoTask");

        this.previewView = previewView;
        this.playButton = playButton;
        this.progressBar = progressBar;
        // The progress bar is shown when the task is built, before execute(); showPreview hides
        // it.
        this.progressBar.setVisibility(View.VISIBLE);
        fadeIn = AnimationUtils.loadAnimation((Context)controller.activityRef.get(), android.R.anim.fade_in);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        extractFrame(voids);
        return null;
    }
    
    @Override
	 protected void onPostExecute(Void nothing)
	 {
			showPreview(nothing);
	 }

    protected Void extractFrame(Void... voids)
    {
        // The outer try also covers creating the retriever and release(), so no error leaves the
        // background step.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                final File tempFilesDir = AvatarUtils.getTempDir((Context) controller.activityRef.get());
                final File tempFileToPreview = new File(tempFilesDir, CaptureAttachmentController
                        .VIDEO_TEMP_FILE);
                try {
                    // Opening by context and file URI is tried first; on any Exception or
                    // Throwable it falls back to the absolute file path.
                    mediaMetadataRetriever.setDataSource((Context) controller.activityRef.get(), Uri.fromFile(tempFileToPreview));
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaMetadataRetriever.setDataSource(tempFileToPreview.getAbsolutePath());
                } catch (Throwable t) {
                    t.printStackTrace();
                    mediaMetadataRetriever.setDataSource(tempFileToPreview.getAbsolutePath());
                }

                // A negative time lets the retriever return any frame it considers representative
                // rather than one at a set position.
                frame = mediaMetadataRetriever.getFrameAtTime(-1);

                // If no frame was returned, getWidth throws. The error is caught below and frame
                // stays null, so showPreview takes its error branch.
                if (frame.getWidth() > frame.getHeight())
                    isLandscape = true;
                else
                    isLandscape = false;


            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // The retriever is released in finally whether or not a frame was read.
                mediaMetadataRetriever.release();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    protected void showPreview(Void nothing)
    {
        progressBar.setVisibility(View.GONE);

        // frame is non-null only when extraction got past the orientation check, so this branch
        // always has a usable bitmap.
        if(frame !=null) {

            if(isLandscape)
            	previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            else
            	previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            previewView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            previewView.setImageBitmap(frame);
            previewView.startAnimation(fadeIn);

            // The listener reaches the controller through this task to open the temp video in a
            // player.
            playButton.setOnClickListener(new VideoPlayClickListener(this));
        }
        else
        {
        	Toast.makeText((Context)controller.activityRef.get(), R.string.messaging_call_result_error_photo, Toast.LENGTH_LONG).show();
			controller.postConfirmCapture(true);
        }
    }
}
