/*
 * Decodes the shared temporary picture into the edit controller's bitmaps after a camera shot or a
 * picked image, then redraws the avatar row and reports failures. loadCameraPhoto runs in the
 * background, writes fileBitmap, avatarBitmap and photoBitmap on the editor, and then deletes the
 * temporary picture. notifyPhotoReady runs afterwards on the UI thread. cameraError is the only
 * state the two phases share.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import aa.com.summit.beam.utils.AvatarUtils;

import com.pelvatix.v4b.R;

import java.io.File;

class CameraPhotoTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Chooses the branch: only camera shots get EXIF rotation applied.
     */
    private boolean fromCamera = false;
    /**
     * Set when the temp file is missing or does not decode. An exception caught during processing
     * does not set it, so no toast follows in that case.
     */
    private boolean cameraError = false;
    final ContactEditController editor;

    @Override
    protected Void doInBackground(Void... params)
    {
        return loadCameraPhoto(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        notifyPhotoReady(result);
    }

    public CameraPhotoTask(ContactEditController editor, boolean fromCamera)
    {
        this.editor = editor;
        this.fromCamera = fromCamera;
    }

    protected Void loadCameraPhoto(Void... voids)
    {
        File imageFile = ContactEditController.tempPictureFile((Context) editor.activityRef.get());
        if (fromCamera)
        {
            if (imageFile != null && imageFile.exists())
            {
                try
                {
                    editor.fileBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (editor.fileBitmap != null)
                    {
                        // An angle of 0 or less leaves the bitmap as decoded.
                        int exifAngle = AvatarUtils.getRotation(imageFile);
                        if (exifAngle > 0)
                            editor.fileBitmap = AvatarUtils.rotate(editor.fileBitmap, exifAngle);

                        if (editor.fileBitmap != null)
                        {
                            // photoBitmap is the whole picture scaled to the crop's width and
                            // height without keeping its aspect ratio. For example, a 3000x4000
                            // file with a 240x240 crop gives a 240x240 photoBitmap.
                            editor.avatarBitmap = AvatarUtils.cropAvatar(editor.fileBitmap, null, (int) editor.activityRef.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                            editor.photoBitmap = Bitmap.createScaledBitmap(editor.fileBitmap, editor.avatarBitmap.getWidth(), editor.avatarBitmap.getHeight(), true);
                        }
                    }
                    else
                        cameraError = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                cameraError = true;
        }
        else
        {
            if (imageFile != null && imageFile.exists())
            {
                try
                {
                    editor.fileBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (editor.fileBitmap != null)
                    {
                        editor.avatarBitmap = AvatarUtils.cropAvatar(editor.fileBitmap, null, (int) editor.activityRef.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                        editor.photoBitmap = Bitmap.createScaledBitmap(editor.fileBitmap, editor.avatarBitmap.getWidth(), editor.avatarBitmap.getHeight(), true);
                    }
                    else
                        cameraError = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                cameraError = true;
        }
        // The delete runs after both branches, so the temp file is discarded on success and on
        // failure alike.
        ContactEditController.deleteTempPicture((Context) editor.activityRef.get());
        return null;
    }

    protected void notifyPhotoReady(Void result)
    {
        try
        {
            // Row 0 is redrawn even on error, so the adapter shows whichever avatar the editor now
            // holds.
            if (editor.adapterRef.get() != null)
                editor.adapterRef.get().notifyItemChanged(0);
            // The toast needs the activity. Any exception from showing it is printed and swallowed
            // by the catch.
            if (cameraError)
                Toast.makeText((Context) editor.activityRef.get(), editor.activityRef.get().getString(R.string.contact_edit_camera_error_toast), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
