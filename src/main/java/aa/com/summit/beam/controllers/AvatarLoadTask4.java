/*
 * Loads one contact's avatar in the background and then shows it on the UI thread, either as a
 * cropped bitmap or as a tinted circle behind the contact's initials. The constructor fills the
 * fields that the base task's two phases share: target size, display name, animation flag and
 * cache type. doInBackground sets croppedAvatar, or initials when no image is found, and
 * onPostExecute reads them to pick which of the two views to show. For inactive contacts the tint
 * colour is kept per contact in the controller's cache map, so repeat loads reuse one colour and a
 * new contact avoids a colour already taken.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;
import aa.com.summit.beam.controllers.CACHE_TYPE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import com.pelvatix.v4b.R;

import oblafen.model.ContactEntry;

class AvatarLoadTask4 extends BitmapWorkerParentTask {

    /**
     * Owning manager; supplies activityRef, imageLoader and the contact-to-colour cache map used
     * below.
     */
    final ContactImageManager controller;
    private ContactEntry contact;

    public AvatarLoadTask4(ContactImageManager controller, Context context, ContactEntry contact, ImageView imageView, TextView textView, CACHE_TYPE cacheType) {
        super(context, imageView, textView);
        this.controller = controller;
        this.contact = contact;
        // Size comes from the avatar_small_w dimension in the owning activity's resources,
        // truncated to whole pixels.
        this.defaultAvatarSize = (int) ((Activity) this.controller.activityRef.get()).getResources()
                .getDimension(R.dimen.avatar_small_w);
        this.displayNameToShow = contact.title;
        // This task always fades in whatever it shows.
        this.showAnim = true;
        this.cacheType = cacheType;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Bitmap avatarBitmap;
        // The thumbnail, keyed by messageCount and pinned, is tried first; the full photo keyed by
        // unreadCount is fetched only when no thumbnail comes back.
        avatarBitmap = this.controller.imageLoader.getThumbnail(this.contact.messageCount, this.contact.pinned);
        if (avatarBitmap == null) {
            avatarBitmap = this.controller.imageLoader.getPhoto((long) this.contact.unreadCount, this.contact.pinned);
        }
        if (avatarBitmap != null) {
            try {
                // If cropAvatar throws, the assignment never happens and the uncropped image is
                // shown; if only caching throws, the cropped image is kept but not stored.
                avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, null, this.defaultAvatarSize);
                // Only the CONTACT cache type stores the cropped bitmap, under messageCount and
                // pinned.
                if (this.cacheType == CACHE_TYPE.CONTACT) {
                    ImageCache.getInstance().putBitmapById(this.contact.messageCount, avatarBitmap, this.contact.pinned);
                }
            } catch (Exception e) {
            }
        } else {
            // Initials are computed only when no image was found, since otherwise the text view is
            // not shown.
            this.initials = AvatarUtils.getInitials(this.displayNameToShow);
        }
        // Handoff to onPostExecute: null here means the initials circle is drawn instead of a
        // picture.
        this.croppedAvatar = avatarBitmap;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Both views must be INVISIBLE for anything to be drawn; otherwise only the tag
            // clearing in finally runs.
            if (initialsTextView.getVisibility() == View.INVISIBLE && this.avatarImageView.getVisibility() == View.INVISIBLE) {
                initialsTextView.setVisibility(View.INVISIBLE);
                avatarImageView.setVisibility(View.INVISIBLE);
                if (this.croppedAvatar != null) {
                    avatarImageView.setVisibility(View.VISIBLE);
                    avatarImageView.setImageBitmap(this.croppedAvatar);
                    if (showAnim) {
                        avatarImageView.startAnimation(this.fadeInAnim);
                    }
                } else {
                    Drawable andyDrawable = null;
                    // API 21 and later use the theme-aware getDrawable overload; older releases
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        andyDrawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    } else {
                        andyDrawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle);
                    }
                    // Inactive contacts start from the name-derived colour, reuse a colour already
                    // stored for this contact, or else take an unused one if another contact holds
                    // the name colour. Example: two inactive contacts whose names map to the same
                    // colour; the first stores it, the second finds containsValue true and gets a
                    // different colour.
                    if (!contact.active) {
                        int cachedColorInt = AvatarUtils.getAvatarColor(context, displayNameToShow, false);
                        if (controller.cache != null && controller.cache.containsKey(contact)) {
                            cachedColorInt = (Integer) controller.cache.get(contact);
                        } else if(controller.cache != null && controller.cache.containsValue(cachedColorInt)) {
                            cachedColorInt = AvatarUtils.getUnusedAvatarColor(context, controller.cache);
                        }

                        // Storing the choice means the next load of this contact hits containsKey
                        // and keeps the same colour.
                        if (controller.cache != null) {
                            controller.cache.put(contact, cachedColorInt);
                        }

                        andyDrawable.setColorFilter(cachedColorInt, PorterDuff.Mode.SRC_ATOP);

                    } else {
                        // Active contacts always use the colour derived from the name and leave
                        // the colour map untouched.
                        andyDrawable.setColorFilter(AvatarUtils.getAvatarColor(context, displayNameToShow, false), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Only active contacts loaded with the CONTACT cache type have the tinted
                    // circle cached, keyed by display name.
                    if (andyDrawable != null && cacheType == CACHE_TYPE.CONTACT && contact.active) {
                        ImageCache.getInstance().putAvatarDrawable(displayNameToShow, andyDrawable);
                    }

                    this.initialsTextView.setBackground(andyDrawable);
                    this.initialsTextView.setText(this.initials);
                    this.initialsTextView.setVisibility(View.VISIBLE);
                    if (showAnim) {
                        this.initialsTextView.startAnimation(this.fadeInAnim);
                    }
                }
            }
        } finally {
            // A tag is cleared only if it still points at this task, so a view since handed to
            // another task keeps that task's tag.
            if (this.avatarImageView.getTag() == this) {
                this.avatarImageView.setTag(null);
            }
            if (this.initialsTextView.getTag() == this) {
                this.initialsTextView.setTag(null);
            }
        }
    }
}
