package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.controllers.CACHE_TYPE;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the avatar loading tasks: it holds the avatar and initials views to bind, and the
 * state a subclass fills in doInBackground and shows in onPostExecute.
 */
public abstract class BitmapWorkerParentTask extends AsyncTask<Void, Void, Void> {

    protected final Context context;
    protected final ImageView avatarImageView;
    protected final TextView initialsTextView;
    protected int defaultAvatarSize;
    protected String displayNameToShow;
    protected String initials;
    protected Bitmap croppedAvatar;
    protected boolean showAnim;
    protected CACHE_TYPE cacheType;

    public BitmapWorkerParentTask(Context context, ImageView avatarImageView, TextView initialsTextView) {
        this.context = context;
        this.avatarImageView = avatarImageView;
        this.initialsTextView = initialsTextView;
    }
}
