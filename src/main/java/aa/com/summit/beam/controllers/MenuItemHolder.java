/*
 * Fills a favourite's avatar through BitmapWorkerParentTask. doInBackground looks in three places
 * in turn: ImageCache's thumbnail store, the repository thumbnail by contactId, then the
 * repository photo by photoId. A fetched bitmap is cropped and put in the thumbnail cache. The
 * parent shows croppedAvatar or, when it is null, the initials, animated when showAnim is set.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.contacts.model.ContactDetail;

/**
 * Loads a favorite's avatar for the business contact list (ContactController.loadContactPhoto);
 * it shares the favorite thumbnail cache, and without a photo the initials are shown.
 */
class MenuItemHolder extends BitmapWorkerParentTask {
    final ContactController owner;
    private final ContactDetail favoriteEntry;

    public MenuItemHolder(ContactController owner, Context context, ContactDetail contact, ImageView avatarView, TextView contactView, boolean animate) {
        super(context, avatarView, contactView);
        this.owner = owner;
        this.favoriteEntry = contact;
        this.displayNameToShow = contact.displayName;
        // The animate flag from the caller sets showAnim, which the parent task reads.
        this.showAnim = animate;
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.favorite_avatar_size);
        this.cacheType = CACHE_TYPE.FAVORITE;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This uses the thumbnail store of ImageCache, a different store from the getBitmapById
        // store that ContactDetailsTask uses.
        Bitmap avatarBitmap = ImageCache.getInstance().getThumbnailById(favoriteEntry.contactId, favoriteEntry.isCustom);
        if (avatarBitmap == null) {
            avatarBitmap = owner.contactRepository.getThumbnail(favoriteEntry.contactId, favoriteEntry.isCustom);
            if (avatarBitmap == null) {
                // The full photo is only a fallback, asked for when the repository has no
                // thumbnail for the contact.
                avatarBitmap = owner.contactRepository.getPhoto(favoriteEntry.photoId, favoriteEntry.isCustom);
            }
            if (avatarBitmap != null) {
                // Whichever source gave the bitmap, it is cropped to the view and
                // favorite_avatar_size, then cached, so later cache hits skip both fetch and crop.
                avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, avatarImageView, defaultAvatarSize);
                ImageCache.getInstance().putThumbnailById(favoriteEntry.contactId, avatarBitmap, favoriteEntry.isCustom);
            }
        }
        // If all three lookups fail this is null, and the parent shows the initials computed
        // below.
        this.croppedAvatar = avatarBitmap;
        this.initials = AvatarUtils.getInitials(displayNameToShow);
        return null;
    }
}
