/*
 * Fetches one contact's avatar off the UI thread, then shows it or a tinted circle with the
 * contact's initials. The constructor cancels any task already tagged on the same two views and
 * tags them with itself. loadAvatar fills in missing ids, fetches a bitmap through bubbleHelper,
 * crops it and caches it in ServiceManager. applyAvatar then updates the views on the UI thread
 * and releases the tags.
 */
package aa.com.summit.beam.service.bubble;

import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.utils.AvatarUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

class BubbleAvatarTask extends AsyncTask<Void, Void, Void> {

    final CallBugController manager;
    private BubblePosition position;
    private Bitmap bitmap;
    private final ImageView avatarView;
    private final TextView initialsView;
    private final LineEntry contact;
    private final String contactKey;
    private String initials;

    public BubbleAvatarTask(CallBugController cbManagerm, BubblePosition position, LineEntry contact, ImageView avatarView, TextView initialsView) {
        this.manager = cbManagerm;
        this.position = position;
        this.contact = contact;
        this.avatarView = avatarView;
        this.initialsView = initialsView;
        // The display name drives the initials, the circle's tint and the drawable cache key.
        this.contactKey = contact.displayName;
        initialsView.clearAnimation();
        avatarView.clearAnimation();
        // cancel any task still loading into these views
        if (avatarView.getTag() != null)
            ((BubbleAvatarTask) avatarView.getTag()).cancel(true);
        // A task cancelled this way gets onCancelled instead of onPostExecute, so it never writes
        // into these views.
        if (initialsView.getTag() != null)
            ((BubbleAvatarTask) initialsView.getTag()).cancel(true);
        // Tagging both views lets the next task built for them find and cancel this one.
        avatarView.setTag(this);
        initialsView.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadAvatar(params);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
        applyAvatar(result);
    }

    /**
     * Runs on the worker thread and only stores its results in fields, which applyAvatar reads
     * later on the UI thread.
     */
    protected Void loadAvatar(Void... params) {
        // Zero means the id is not known yet; the looked-up value is written back onto the
        // contact, so a later task given the same entry skips this lookup.
        if (contact.avatarId == 0) {
            this.contact.avatarId = manager.bubbleHelper.countByKey(contact.lookupId, contact.key, contact.isCustom);
        }
        // The photo id is looked up only once an avatar id exists.
        if (contact.photoId == 0 && contact.avatarId != 0) {
            this.contact.photoId = manager.bubbleHelper.getCountByType(contact.avatarId, contact.isCustom);
        }
        this.bitmap = manager.bubbleHelper.getThumbnail(contact.avatarId, contact.isCustom);
        if (this.bitmap == null) {
            this.bitmap = manager.bubbleHelper.getPhoto((long) contact.photoId, contact.isCustom);
        }

        this.bitmap = manager.bubbleHelper.getPhoto((long) contact.photoId, contact.isCustom);
        if (this.bitmap == null) {
            this.bitmap = manager.bubbleHelper.getThumbnail(contact.avatarId, contact.isCustom);
        }
        if (this.bitmap != null) {
            try {
                // TOP crops to topBubbleSize, while LEFT and RIGHT crop to sideBubbleSize; each
                // result goes into the matching ServiceManager map under contact.cacheKey.
                if (position == BubblePosition.TOP) {
                    this.bitmap = AvatarUtils.cropAvatar(this.bitmap, this.avatarView, (int) manager.topBubbleSize);
                    ServiceManager.getInstance().putTopBitmap(contact.cacheKey, bitmap);
                }else {
                    this.bitmap = AvatarUtils.cropAvatar(this.bitmap, this.avatarView, (int) manager.sideBubbleSize);
                    ServiceManager.getInstance().putSideBitmap(contact.cacheKey, this.bitmap);
                }
            } catch (Exception e) {
            }
        }

        initials = AvatarUtils.getInitials(contactKey);
        return null;
    }

    @SuppressLint("NewApi")
    protected void applyAvatar(Void occupyResult) {
        try {
            // Both views start hidden so that exactly one ends up visible: the avatar when a
            // bitmap was found, otherwise the initials on the circle.
            initialsView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            if (this.bitmap != null) {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setImageBitmap(bitmap);
            } else {
                // default circle
                Drawable circle;
                // The two-argument getDrawable, which takes a theme, exists from API 21; older
                // releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    circle = manager.context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                } else {
                    circle = manager.context.getResources().getDrawable(R.drawable.aa_avatar_circle);
                }
                if (circle != null) {
                    if (position == BubblePosition.TOP)
                        ServiceManager.getInstance().putTopDrawable(contactKey, circle);
                    else
                        ServiceManager.getInstance().putSideDrawable(contactKey, circle);
                }
                // SRC_ATOP paints the colour only where the circle drawable is opaque, so the
                // shape stays a tinted circle.
                circle.setColorFilter(AvatarUtils.getAvatarColor(manager.context, contactKey, false), PorterDuff.Mode.SRC_ATOP);
                initialsView.setBackground(circle);
                initialsView.setText(initials);
                initialsView.setVisibility(View.VISIBLE);
            }
        } finally {
            // Tags are cleared only while they still point at this task, so a newer task that has
            // taken over a view can still be cancelled.
            if (avatarView.getTag() == this) {
                avatarView.setTag(null);
            }
            if (initialsView.getTag() == this) {
                initialsView.setTag(null);
            }
        }
    }
}
