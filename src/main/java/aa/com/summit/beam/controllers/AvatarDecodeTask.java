/*
 * Decodes the first stored photo of the contact being edited into bitmaps on a background thread,
 * then asks the edit adapter to redraw its first row. decodeAvatar runs off the UI thread and
 * writes photoBitmap, fileBitmap and avatarBitmap straight into the shared ContactEditController.
 * refreshAdapter then runs on the UI thread and reads avatarBitmap from that same editor.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import aa.com.summit.beam.utils.AvatarUtils;

import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhotoContact;

import java.io.File;

class AvatarDecodeTask extends AsyncTask<Void, Void, Void>
{
    final ContactEditController editor;

    AvatarDecodeTask(ContactEditController editor)
    {
        this.editor = editor;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return decodeAvatar(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        refreshAdapter(result);
    }

    protected Void decodeAvatar(Void... params)
    {
        if (editor.contactCard != null && editor.contactCard.getPhotos().size() > 0)
        {
            PhotoContact photo = (PhotoContact) editor.contactCard.getPhotos().get(0);
            if (photo != null && photo.photoData != null)
            {
                // photoBitmap comes from the in-memory bytes. The file at photoUri is decoded
                // separately into fileBitmap, with ARGB_8888 requested.
                editor.photoBitmap = BitmapFactory.decodeByteArray(photo.photoData, 0, photo.photoData.length);
                if (photo.photoUri != null)
                {
                    File imageFile = new File(photo.photoUri);
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    editor.fileBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);
                }
                // The activity is held weakly. If it is gone, no avatar size can be read and
                // avatarBitmap keeps whatever value it had before.
                Activity activity = editor.activityRef.get();
                if (editor.photoBitmap != null && activity != null)
                    editor.avatarBitmap = AvatarUtils.cropAvatar(editor.photoBitmap, null, (int) activity.getResources().getDimension(R.dimen.contact_edit_avatar_size));
            }
        }
        return null;
    }

    protected void refreshAdapter(Void result)
    {
        // Only row 0 is refreshed, and only when a cropped avatar exists, so a contact without a
        // photo causes no redraw.
        if (editor.avatarBitmap != null && editor.adapterRef.get() != null)
            editor.adapterRef.get().notifyItemChanged(0);
    }
}
