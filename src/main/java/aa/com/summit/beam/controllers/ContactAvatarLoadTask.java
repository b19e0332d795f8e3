package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.BusinessContactEntry;

class ContactAvatarLoadTask extends BitmapWorkerParentTask {
    final ContactPersonalController owner;
    private final BusinessContactEntry contactEntry;

    /**
     * Loads a contact's avatar for being used in the grid list view.
     *
     * @param owner       Instance of the owner class `ContactPersonalController`
     * @param context     Instance of the context (`Activity`)
     * @param contact     Business contact entry of type `BusinessContactEntry`
     * @param avatarView  `ImageView` instance of the contact's avatar representation.
     * @param contactView `TextView` instance of the contact's name representation.
     */
    public ContactAvatarLoadTask(ContactPersonalController owner, Context context, BusinessContactEntry contact, ImageView avatarView, TextView contactView) {
        super(context, avatarView, contactView);
        this.owner = owner;

        this.contactEntry = contact;
        // Throws if the activity has already been collected.
        this.defaultAvatarSize = (int) ((Activity) owner.activityRef.get()).getResources().getDimension(R.dimen.contact_avatar_size);
        this.displayNameToShow = this.contactEntry.displayName;
        // Animates only when the display mode is non-zero.
        this.showAnim = owner.displayMode != 0;
        this.cacheType = CACHE_TYPE.CONTACT;
    }

    /**
     * Retrieves the cropped avatar and the initials of the contact.
     *
     * @param avatar Set of `Void` instances.
     * @return Returns always `null`.
     */
    @Override
    protected Void doInBackground(Void... avatar) {

        // Uses the full-size bitmap cache, kept separate from the favorite thumbnails under the
        // same id.
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(this.contactEntry.contactId, this.contactEntry.isCustom);
        if (avatarBitmap == null) {

            // Fallback order: the contact's photo first, then the photo looked up by photoId.
            avatarBitmap = this.owner.db.getThumbnail(this.contactEntry.contactId, this.contactEntry.isCustom);
            if (avatarBitmap == null) {
                avatarBitmap = this.owner.db.getPhoto(this.contactEntry.photoId, this.contactEntry.isCustom);
            }

            if (avatarBitmap != null) {
                try {
                    // A bitmap is cached only after cropping succeeds. A crop failure leaves the
                    // raw bitmap to display, uncached.
                    avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, this.avatarImageView, this.defaultAvatarSize);
                    ImageCache.getInstance().putBitmapById(this.contactEntry.contactId, avatarBitmap, this.contactEntry.isCustom);
                } catch (Exception exception) {

                }
            }
        }
        this.croppedAvatar = avatarBitmap;

        // Initials are always worked out, so there is something to show even when no photo exists.
        this.initials = AvatarUtils.getInitials(this.displayNameToShow);

        return null;
    }

}
