/*
 * Rotates an image file in place in the background while a modal progress dialog shows, then
 * dismisses the dialog and starts cropping that file through the edit fragment. The dialog is
 * shown from the constructor, which therefore needs a live activity on the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import aa.com.summit.beam.utils.AvatarUtils;

import com.pelvatix.v4b.R;

import java.io.File;

class ImageCropTask extends AsyncTask<Void, Void, Void>
{
    private File imageFile;
    private int rotation;
    private ProgressDialog progressDialog;
    final ContactEditController editor;

    @Override
    protected Void doInBackground(Void... params)
    {
        return rotateImage(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        launchCrop(result);
    }

    public ImageCropTask(ContactEditController editor, File imageFile, int rotationDegrees)
    {
        this.editor = editor;
        this.imageFile = imageFile;
        rotation = rotationDegrees;
        // The dialog is indeterminate (true), and setCancelable(false) keeps the user from closing
        // it before launchCrop.
        progressDialog = ProgressDialog.show((Context) editor.activityRef.get(), editor.activityRef.get().getString(R.string.please_wait), editor.activityRef.get().getString(R.string.preparing_image), true);
        progressDialog.setCancelable(false);
    }

    protected Void rotateImage(Void... voids)
    {
        // The rotated bitmap overwrites the original file, and that same file is what the crop
        // step receives.
        Bitmap rotatedBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        rotatedBitmap = AvatarUtils.rotate(rotatedBitmap, rotation);
        AvatarUtils.saveBitmap(rotatedBitmap, imageFile);
        return null;
    }

    protected void launchCrop(Void result)
    {
        try
        {
            progressDialog.dismiss();
            // startCrop gets the file, its file Uri and the constant 1001. If the fragment is
            // gone, the resulting exception is printed and no crop starts, though the dialog was
            // already dismissed.
            editor.fragmentRef.get().startCrop(imageFile, Uri.fromFile(imageFile), 1001);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
