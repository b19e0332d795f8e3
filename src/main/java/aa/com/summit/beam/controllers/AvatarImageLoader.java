/*
 * Loads a chosen avatar photo off the UI thread and shows a cropped copy in the profile setup
 * screen. The constructor runs on the caller's thread: it shows the spinner, hides the placeholder
 * and clears the photo and path fields of the shared ProfileSetupController. doInBackground
 * decodes either the camera's temporary file or the gallery pick. It rotates the image when
 * AvatarUtils reports a rotation and crops it to the avatar dimension, keeping the full bitmap in
 * setupState.photo and the crop in this task. onPostExecute then shows the crop, notifies the
 * setup view and shows a toast when the camera load failed.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.RoundedImageView;
import com.meldevo.beam.views.ProfileSetupView;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvatix.v4b.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;

class AvatarImageLoader extends AsyncTask<Void, Void, Void> {
    final ProfileSetupController setupState;
    private final Context context;
    private final ProgressBar progressBar;
    private final RoundedImageView avatarView;
    private final View placeholderView;
    private Bitmap avatarBitmap;
    /**
     * Only the camera branch sets loadFailed; gallery errors just print a stack trace and show no
     * toast.
     */
    private boolean fromCamera = false;
    private boolean loadFailed = false;
    private final Intent intent;

    public AvatarImageLoader(ProfileSetupController setupState, Context context, boolean isCameraIntent, Intent data, ProgressBar progressBar, RoundedImageView avatar, View placeholder) {
        this.setupState = setupState;
        this.context = context;
        this.progressBar = progressBar;
        this.avatarView = avatar;
        this.placeholderView = placeholder;

        progressBar.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);

        this.setupState.photo = null;

        this.setupState.pendingText = null;

        fromCamera = isCameraIntent;
        intent = data;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Searches the avatar directory for a file named vrzProfileTemp.jpeg. If that file still
        // exists after the attempt, it is deleted whether or not decoding worked.
        if (fromCamera) {
            boolean bFound = false;
            File temp = null;

            File dir = AvatarUtils.getAvatarDirectory(context);
            File aFiles[] = dir.listFiles();

            for (File f : aFiles) {
                if (f.getName().equals("vrzProfileTemp.jpeg")) {
                    bFound = true;
                    temp = f;
                    break;
                }
            }

            // A missing file or an image that decodes to null sets loadFailed. An exception during
            // rotation or cropping is only printed, and photo keeps its last assigned value.
            if (bFound && temp.exists()) {
                try {
                    setupState.photo = BitmapFactory.decodeFile(temp.getAbsolutePath());

                    /* check photo rotation */
                    if (setupState.photo != null) {
                        int rotation = AvatarUtils.getRotation(temp);
                        if (rotation > 0) {
                            setupState.photo = AvatarUtils.rotate(setupState.photo, rotation);
                        }

                        if (setupState.photo != null) {
                            int sizePx = (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size);
                            avatarBitmap = AvatarUtils.cropAvatar(setupState.photo, avatarView, sizePx);
                        }
                    } else {
                        loadFailed = true;
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            } else {
                loadFailed = true;
            }

            if (bFound && temp != null && temp.exists()) {
                temp.delete();
            }
        } else {
            // Tries up to three sources for the image. First, a filesystem path from the media
            // store, decoded directly. If that path decodes to null, a read-only file descriptor
            // from the content resolver is used. If no path was found at all, an input stream on
            // the URI is used.
            Uri selectedImageUri = intent.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Asks the media store for a filesystem path. query may return null or an empty
            // cursor, in which case no path is resolved.
            Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // The resolved path is kept in setupState.pendingText, and whether it is null
                    // decides which decode route follows.
                    setupState.pendingText = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            if (setupState.pendingText != null) {
                setupState.photo = BitmapFactory.decodeFile(setupState.pendingText);

                if (setupState.photo != null) {
                    int rotation = AvatarUtils.getRotation(new File(setupState.pendingText));
                    if (rotation > 0) {
                        setupState.photo = AvatarUtils.rotate(setupState.photo, rotation);
                    }

                    int sizePx = (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size);
                    avatarBitmap = AvatarUtils.cropAvatar(setupState.photo, avatarView, sizePx);
                } else {
                    try {
                        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(selectedImageUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        setupState.photo = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();

                        // For descriptor and stream loads, rotation is read from a File built on
                        // the URI's path component, not from a resolved filesystem path.
                        int rotation = AvatarUtils.getRotation(new File(selectedImageUri.getPath()));
                        if (rotation > 0) {
                            setupState.photo = AvatarUtils.rotate(setupState.photo, rotation);
                        }

                        int sizePx = (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size);
                        avatarBitmap = AvatarUtils.cropAvatar(setupState.photo, avatarView, sizePx);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            } else {
                try {
                    InputStream input = context.getContentResolver().openInputStream(selectedImageUri);
                    setupState.photo = BitmapFactory.decodeStream(input);

                    int rotation = AvatarUtils.getRotation(new File(selectedImageUri.getPath()));
                    if (rotation > 0) {
                        setupState.photo = AvatarUtils.rotate(setupState.photo, rotation);
                    }

                    int sizePx = (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size);
                    avatarBitmap = AvatarUtils.cropAvatar(setupState.photo, avatarView, sizePx);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread. The avatar is replaced only when a photo was decoded, and the view is
     * cleared to null before the new bitmap is set. The setup view is told to update its photo
     * label whether or not loading worked, as long as its weak reference still holds it.
     */
    @Override
    protected void onPostExecute(Void result) {
        try {
            progressBar.setVisibility(View.GONE);

            if (setupState.photo != null) {
                placeholderView.setVisibility(View.GONE);

                avatarView.setImageBitmap(null);
                avatarView.setImageBitmap(avatarBitmap);
            }

            if (setupState.listener != null) {
                if(setupState.listener.get() != null)
                    ((ProfileSetupView) setupState.listener.get()).updatePhotoLabel();
            }

            if (loadFailed) {
                Toast.makeText(context, context.getString(R.string.profile_screen_camera_error_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
    }
}
