/*
 * Shows a preview of the captured picture temp file. The constructor shows the progress bar and
 * loads a fade-in. The background step decodes and rotates the bitmap and notes its orientation.
 * onPostExecute then shows it, or on failure shows a toast and closes the confirm screen.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvatix.v4b.R;

import java.io.File;

import aa.com.summit.beam.utils.AvatarUtils;

public class PhotoPreviewTask extends AsyncTask<Void, Void, Void>
{
	final CaptureAttachmentController controller;
    private boolean isLandscape =false;
    private ImageView imageView;
    private  ProgressBar progressBar;
    private Bitmap previewBitmap;
    private Animation fadeIn;

    public PhotoPreviewTask(CaptureAttachmentController controller,ImageView imageView, ProgressBar progressBar) {
        super();

        this.controller = controller;

        this.imageView = imageView;
        this.progressBar = progressBar;
        // The bar appears as soon as the task is built, before execute(), and showPreview hides it
        // again.
        this.progressBar.setVisibility(View.VISIBLE);
        fadeIn = AnimationUtils.loadAnimation((Context)controller.activityRef.get(), android.R.anim.fade_in);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadPreviewInBackground(voids);
        return null;
    }
    
    @Override
	 protected void onPostExecute(Void nothing)
	 {
			showPreview(nothing);
	 }

    protected Void loadPreviewInBackground(Void... voids)
    {
        final File tempFilesDir = AvatarUtils.getTempDir((Context)controller.activityRef.get());
        final File tempFileToPreview= new File(tempFilesDir, CaptureAttachmentController.PICTURE_TEMP_FILE);
        previewBitmap = BitmapFactory.decodeFile(tempFileToPreview.getAbsolutePath());
        
        final int rotation = AvatarUtils.getRotation(tempFileToPreview);
        
        // The image is rotated only when AvatarUtils.getRotation reports a positive angle and
        // decoding succeeded.
        if(rotation >0 && previewBitmap!=null)
        	previewBitmap = AvatarUtils.rotate(previewBitmap, rotation);
        
        if(previewBitmap !=null)
        {
        	// A 4000x3000 image counts as landscape; a square one does not.
        	if(previewBitmap.getWidth() > previewBitmap.getHeight())
        		isLandscape = true;
        	else
        		isLandscape = false;
        }
        
        return null;
    }

    protected void showPreview(Void nothing)
    {
        progressBar.setVisibility(View.GONE);

        if(previewBitmap !=null) {

            // Landscape images are fitted whole with CENTER_INSIDE; portrait and square ones fill
            // the view with CENTER_CROP.
            if(isLandscape)
            	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            else
            	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(previewBitmap);
            imageView.startAnimation(fadeIn);
        }
        else
        {
        	Toast.makeText((Context)controller.activityRef.get(), R.string.messaging_call_result_error_photo, Toast.LENGTH_LONG).show();
			// Hides the confirm screen without deleting the temp file.
			controller.postConfirmCapture(true);
        }
    }
}
