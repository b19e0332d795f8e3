/*
 * A subclass fills croppedAvatar, initials, displayNameToShow and showAnim in doInBackground;
 * onPostExecute then runs on the main thread and reads them to bind the views. Afterwards one of
 * the two views is visible and the other is INVISIBLE.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.controllers.CACHE_TYPE;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

/**
 * Base of the avatar loading tasks: it holds the avatar and initials views to bind, and the
 * state a subclass fills in doInBackground. onPostExecute shows the cropped avatar, or else the
 * initials on a circle in the name's colour.
 */
public abstract class BitmapWorkerParentTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used both to load the fade animation and to reach resources for the fallback circle.
     */
    protected final Context context;
    protected final ImageView avatarImageView;
    protected final TextView initialsTextView;
    protected int defaultAvatarSize;
    /**
     * Key for the cached circle and seed for its fallback colour.
     */
    protected String displayNameToShow;
    protected String initials;
    /**
     * Null selects the initials branch in onPostExecute.
     */
    protected Bitmap croppedAvatar;
    /**
     * When set, whichever view becomes visible fades in.
     */
    protected boolean showAnim;
    protected CACHE_TYPE cacheType;
    protected final Animation fadeInAnim;

    public BitmapWorkerParentTask(Context context, ImageView avatarImageView, TextView initialsTextView) {
        this.context = context;
        this.avatarImageView = avatarImageView;
        this.initialsTextView = initialsTextView;
        // A single animation is loaded per task; it is started on only one view, because exactly
        // one branch of onPostExecute runs.
        this.fadeInAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (croppedAvatar != null) {
            // INVISIBLE rather than GONE keeps the view's layout space.
            initialsTextView.setVisibility(View.INVISIBLE);
            avatarImageView.setImageBitmap(croppedAvatar);
            avatarImageView.setVisibility(View.VISIBLE);
            if (showAnim) {
                avatarImageView.startAnimation(fadeInAnim);
            }
        } else {
            // A cached circle is reused as is; only on a cache miss is a new drawable loaded and
            // tinted.
            Drawable circle = ImageCache.getInstance().getSmallDrawable(displayNameToShow);
            if (circle == null) {
                circle = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                // SRC_ATOP paints the colour only over the circle's opaque pixels, so the shape
                // stays and takes the name's colour.
                circle.setColorFilter(AvatarUtils.getAvatarColor(context, displayNameToShow, false), PorterDuff.Mode.SRC_ATOP);
            }
            avatarImageView.setVisibility(View.INVISIBLE);
            initialsTextView.setBackground(circle);
            initialsTextView.setText(initials);
            initialsTextView.setVisibility(View.VISIBLE);
            if (showAnim) {
                initialsTextView.startAnimation(fadeInAnim);
            }
        }
    }
}
