/*
 * Loads the media for the full-screen viewer: setImage decodes a picture from its uri on a
 * background task and swaps it in for the progress bar, and setVideo readies a VideoView at a
 * start position and reveals the play button once the player is prepared. The activity and
 * fragment are held weakly; setActivity must come before setImage, which does nothing without one.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ViewerFragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.meldevo.utils.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Presenter of the full-screen media viewer: loads a picture in the background, or prepares a
 * video at a given position with its play button.
 */
public class ViewerController {

    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private WeakReference<ViewerFragment> callbackRef = new WeakReference<ViewerFragment>(null);

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setCallback(ViewerFragment callback) {
        callbackRef = new WeakReference<ViewerFragment>(callback);
    }

    /** Decodes the picture off the UI thread, then shows it in place of the progress bar. */
    public void setImage(final ImageView imageView, final ProgressBar progressBar, final Uri uri) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Opened through the activity's content resolver; the stream is closed in
                    // finally whether or not decoding succeeds.
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure yields null; onPostExecute then still hides the progress bar and
                    // shows an empty image view.
                    Log.log("ViewerController: setImage: cannot load ", uri, " ", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The fragment registered by setCallback may be gone; its views are then left
                // alone.
                if (callbackRef.get() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /** Prepares the video at the position (ms); once prepared the play button is shown. */
    public void setVideo(VideoView videoView, final ProgressBar progressBar, final ImageView playButton, Uri uri, final int position) {
        // Made visible first, since VideoView opens its media only once its surface exists.
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        });
        videoView.setVideoURI(uri);
        // Asked before the player is prepared; VideoView keeps the position and seeks to it once
        // prepared.
        videoView.seekTo(position);
    }
}
