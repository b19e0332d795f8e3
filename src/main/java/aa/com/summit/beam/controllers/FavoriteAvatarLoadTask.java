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
import oblafen.contacts.model.ContactDetail;

/**
 * This class is handling the retrieval of a favorite's avatar.
 */
class FavoriteAvatarLoadTask extends BitmapWorkerParentTask {
    final ContactPersonalController owner;
    private final ContactDetail favoriteEntry;

    /**
     * Loads the avatar of a given favorite so it can be represented in the view.
     *
     * @param owner       Instance of the owner class `ContactPersonalController`
     * @param context     Instance of the context (`Activity`)
     * @param contact     Contacts detail item including contact's informatin
     * @param avatarView  Instance of the contact's avatar (`ImageView`)
     * @param contactView Instance of the contact's name (`TextView`)
     * @param animate     States wether the view shall be animated after representation.
     */
    public FavoriteAvatarLoadTask(ContactPersonalController owner, Context context, ContactDetail contact, ImageView avatarView, TextView contactView, boolean animate) {
        super(context, avatarView, contactView);
        this.owner = owner;

        this.favoriteEntry = contact;
        // The name and size are set before doInBackground so the initials and the crop can use
        // them.
        this.displayNameToShow = this.favoriteEntry.displayName;
        this.showAnim = animate;
        // Throws if the activity has already been collected. The dimension is rounded down to
        // whole pixels.
        this.defaultAvatarSize = (int) ((Activity) owner.activityRef.get()).getResources().getDimension(R.dimen.favorite_avatar_size);
        // Marks this work for the favorite cache. The contact avatar task uses the contact cache
        // instead.
        this.cacheType = CACHE_TYPE.FAVORITE;
    }

    /**
     * Retrieves the cropped avatar and the initials for the given `ContactDetail` instance.
     *
     * @param params Set of `Void` instances.
     * @return Returns always `null`.
     */
    @Override
    protected Void doInBackground(Void... params) {

        // Looks in the thumbnail cache first, keyed by contact id and source type, so it doesn't
        // share entries with the contact avatar cache.
        Bitmap avatarBitmap = ImageCache.getInstance().getThumbnailById(this.favoriteEntry.contactId, this.favoriteEntry.isCustom);
        if (avatarBitmap == null) {

            // Fallback order: the contact's photo first, then the photo looked up by photoId.
            avatarBitmap = this.owner.db.getThumbnail(this.favoriteEntry.contactId, this.favoriteEntry.isCustom);
            if (avatarBitmap == null) {
                avatarBitmap = this.owner.db.getPhoto(this.favoriteEntry.photoId, this.favoriteEntry.isCustom);
            }

            if (avatarBitmap != null) {
                try {
                    // Only a bitmap that was cropped successfully is cached. If cropping fails,
                    // the uncropped bitmap is still shown but not cached, so it is fetched again
                    // next time.
                    avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, this.avatarImageView, this.defaultAvatarSize);
                    ImageCache.getInstance().putThumbnailById(this.favoriteEntry.contactId, avatarBitmap, this.favoriteEntry.isCustom);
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
