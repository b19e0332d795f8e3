/*
 * Starts camera capture of a picture or video into a fixed temp file and drives what happens to
 * that file next. The camera app is launched from the confirm fragment, writing to the temp file.
 * The loadPicturePreview and loadVideoPreview methods read that file back to show a preview.
 * compressCapture hands the file to CompressCaptureTask on a new thread. CaptureResultTask later
 * returns on the main thread and calls resetAttachment, which deletes the temp file and hides the
 * confirm screen. The video flag set at construction decides which temp file compression and
 * deletion use.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldevo.beam.views.ConfirmCaptureAttachmentFragment;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import oblafen.model.ContactAvatar;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * CaptureAttachmentController is responsible for capturing an image or video and setting to send a message 
 *
 */
public class CaptureAttachmentController 
{

	/**
	 * Fixed names inside AvatarUtils.getTempDir, so each new capture of a kind replaces the
	 * previous one. Previews, compression and deletion all find the file by this name alone.
	 */
	public static String PICTURE_TEMP_FILE = "tempPictureToSend.jpeg";
	public static String VIDEO_TEMP_FILE = "tempVideoToSend.mp4";

	/**
	 * Prefix and suffix go around System.currentTimeMillis() to form the output name in
	 * CompressCaptureTask, e.g. "Photo-" + millis + ".jpeg".
	 */
	public static String PHOTO_PREFIX = "Photo-";
	public static String JPEG_SUFFIX = ".jpeg";

	public static String VIDEO_PREFIX = "Video-";
    public static String MP4_SUFFIX = ".mp4";

	/**
	 * Request codes passed to startActivityForResult so the capture result can be matched to its
	 * kind.
	 */
	public static int REQUEST_IMAGE_CAPTURE = 2001;
    public static int REQUEST_VIDEO_CAPTURE = 2002;

    /**
     * Weak references do not keep the activity or fragment alive; get() returns null once they
     * have been collected.
     */
    WeakReference activityRef; //owner activity
    WeakReference viewRef;

    /**
     * Picks the video or picture temp file in compressCapture and deleteTempFile; it is fixed for
     * the life of this controller.
     */
    private boolean video =false;




    public CaptureAttachmentController(Activity activity, ConfirmCaptureAttachmentFragment view, boolean isVideo)
    {
		this.activityRef = new WeakReference(activity);
		this.viewRef = new WeakReference(view);
		this.video =isVideo;
	}


	
	public void  startPictureCapture()
	{
		File tempFilesDir = AvatarUtils.getTempDir((Context)activityRef.get());
		File tempFileToSave = new File(tempFilesDir, PICTURE_TEMP_FILE);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full capture to the temp file, which the
		// preview and compression steps then read.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileToSave));
		((ConfirmCaptureAttachmentFragment)viewRef.get()).startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	}

    public void  startVideoCapture()
    {
        File tempFilesDir = AvatarUtils.getTempDir((Context)activityRef.get());
        File tempFileToSave = new File(tempFilesDir, VIDEO_TEMP_FILE);
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileToSave));
        ((ConfirmCaptureAttachmentFragment)viewRef.get()).startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
    }
	

	public void compressCapture()
	{
		ContactAvatar attachment = new ContactAvatar();
		File tempFileToCompress;
		if(isVideo()) {
            File tempFilesDir = AvatarUtils.getTempDir((Context) activityRef.get());
            tempFileToCompress = new File(tempFilesDir, VIDEO_TEMP_FILE);
            // size is used here as a kind flag, not a byte count: 2 marks video and 1 a picture.
            // CompressCaptureTask reads size == 2 as its video switch.
            attachment.size = 2; // video
        }
        else
		{
            File tempFilesDir = AvatarUtils.getTempDir((Context)activityRef.get());
            tempFileToCompress = new File(tempFilesDir, PICTURE_TEMP_FILE);
            attachment.size = 1; // picture
        }

        // The task's constructor builds and shows its progress dialog on this thread. Only run()
        // goes to the new thread, and its result comes back to the main thread through
        // CaptureResultTask.
        final CompressCaptureTask compressTask = new CompressCaptureTask(this,tempFileToCompress, attachment);
        new Thread(compressTask).start();
	}





	/**
	 * Ends the current capture whether it was sent or dropped: the temp file is removed first,
	 * then the confirm screen is hidden.
	 */
	public void resetAttachment(boolean animate)
	{
		deleteTempFile();
		postConfirmCapture(animate);
	}
	
	public void loadPicturePreview(ImageView previewView, ProgressBar previewProgressbar)
	{
		PhotoPreviewTask previewAsyncTask = new PhotoPreviewTask(this, previewView,previewProgressbar);
		previewAsyncTask.execute();
	}

    public void loadVideoPreview(ImageView previewView, ImageView playButton, ProgressBar previewProgressbar)
    {
        VideoPreviewTask previewAsyncTask = new VideoPreviewTask(this, previewView, playButton, previewProgressbar);
        previewAsyncTask.execute();
    }

	public void deleteTempFile()
	{
		if(isVideo())
        {
            File tempFilesDir = AvatarUtils.getTempDir((Context)activityRef.get());
            File tempFileToDelete = new File(tempFilesDir, VIDEO_TEMP_FILE);
            // The exists check makes this harmless after the temp file has already been renamed to
            // its output name.
            if(tempFileToDelete.exists())
            {
                tempFileToDelete.delete();
            }
        }
        else
        {
            //delete temp picture file if it exists
            File tempFilesDir = AvatarUtils.getTempDir((Context)activityRef.get());
            File tempFileToDelete = new File(tempFilesDir, PICTURE_TEMP_FILE);
            if(tempFileToDelete.exists())
            {
                tempFileToDelete.delete();
            }
        }
	}
	
	/**
	 * Exceptions from hiding the fragment are printed and swallowed, so result and preview paths
	 * that end here carry on.
	 */
	public void postConfirmCapture(boolean animate)
	{
		try {
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(),animate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    public boolean isVideo()
	{
		return video;
	}

}
