/*
 * Fetches one contact's avatar for a list row and shows it: the background step takes an already
 * cropped bitmap from ImageCache, or crops the contact's photo or thumbnail and caches it, and
 * onPostExecute shows that bitmap or a tinted circle with the contact's initials. The two steps
 * hand data over through the inherited croppedAvatar and initials fields.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;

class ContactAvatarTask extends BitmapWorkerParentTask {

    final MessageHistoryController owner;

    private final PhoneContact contact;

    private int groupSize;

    public ContactAvatarTask(MessageHistoryController owner, Context context, PhoneContact contact, ImageView imageView, TextView initialsView, int groupSize) {

        super(context, imageView, initialsView);

        this.owner = owner;

        this.contact = contact;

        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.call_history_avatar_size);

        this.displayNameToShow = contact.displayName;

        this.groupSize = groupSize;

        // Fade-in is used only while the owner's RecyclerView is dragging or settling; on an idle
        // list the avatar appears at once.
        this.showAnim = owner.recyclerViewRef.get().getScrollState() != RecyclerView.SCROLL_STATE_IDLE;

        this.cacheType = CACHE_TYPE.MAIN_TABS;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A hit skips loading and cropping, since whatever this task stores under the contact key
        // and isCustom flag is already cropped.
        Bitmap bitmap = ImageCache.getInstance().getBitmap(contact.key, contact.isCustom);

        if (bitmap == null) {
            // On a miss the photo by photoId is tried first, and the thumbnail by contactId only
            // when that returns null.
            bitmap = owner.contactCache.getPhoto(contact.photoId, contact.isCustom);

            if (bitmap == null) {
                bitmap = owner.contactCache.getThumbnail(contact.contactId, contact.isCustom);
            }

            if (bitmap != null) {
                // If cropping throws, bitmap keeps the uncropped image, which is still shown but
                // not cached.
                try {
                    bitmap = AvatarUtils.cropAvatar(bitmap, avatarImageView, this.defaultAvatarSize);
                    ImageCache.getInstance().putBitmap(contact.key, bitmap, contact.isCustom);
                } catch (Exception e) {}
            }
        }

        // Null means no image was found, and it makes onPostExecute draw the initials instead.
        this.croppedAvatar = bitmap;

        this.initials = AvatarUtils.getInitials(this.displayNameToShow);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        try {

            // Only apply the result while both views are still hidden
            if (initialsTextView.getVisibility() == View.INVISIBLE && avatarImageView.getVisibility() == View.INVISIBLE) {

                initialsTextView.setVisibility(View.INVISIBLE);
                avatarImageView.setVisibility(View.INVISIBLE);

                if (croppedAvatar != null) {
                    avatarImageView.setVisibility(View.VISIBLE);
                    avatarImageView.setImageBitmap(croppedAvatar);
                    if (this.showAnim) {
                        avatarImageView.startAnimation(this.fadeInAnim);
                    }
                } else {
                    Drawable drb;

                    // Lollipop and later use the overload with a null theme; older releases use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drb = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    } else {
                        drb = (context.getResources().getDrawable(R.drawable.aa_avatar_circle));
                    }

                    // SRC_ATOP paints the tint only over the circle's opaque pixels, so the
                    // transparent corners stay clear.
                    drb.setColorFilter(AvatarUtils.getAvatarColor(context, displayNameToShow, false), PorterDuff.Mode.SRC_ATOP);

                    // The constructor sets cacheType to MAIN_TABS, so the tinted drawable is
                    // cached under the display name.
                    if (drb != null && cacheType == CACHE_TYPE.MAIN_TABS) {
                        ImageCache.getInstance().putSmallDrawable(displayNameToShow, drb);
                    }

                    initialsTextView.setBackground(drb);
                    initialsTextView.setText(this.initials);
                    initialsTextView.setVisibility(View.VISIBLE);

                    if (this.showAnim) {
                        initialsTextView.startAnimation(this.fadeInAnim);
                    }
                }
            }

        } finally {
            // Each tag is cleared only while it still refers to this task, so a view already taken
            // over by a newer task keeps that task's tag.
            if (avatarImageView.getTag() == this) {
                avatarImageView.setTag(null);
            }

            if (initialsTextView.getTag() == this) {
                initialsTextView.setTag(null);
            }
        }
    }
}
