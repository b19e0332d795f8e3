/*
 * Fills a business contact row's avatar through BitmapWorkerParentTask. It tries ImageCache first,
 * keyed by contactId and isCustom. On a miss it fetches the photo from the controller's
 * repository, crops it and stores it back. The parent then shows croppedAvatar or the initials.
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

import oblafen.contacts.model.BusinessContactEntry;

/**
 * Loads a business contact's avatar for the business contact list; without a photo the initials
 * are shown.
 */
class ContactDetailsTask extends BitmapWorkerParentTask {
    final ContactController owner;
    private final BusinessContactEntry contactEntry;

    public ContactDetailsTask(ContactController owner, Context context, BusinessContactEntry contact, ImageView avatarView, TextView contactView) {
        super(context, avatarView, contactView);
        this.owner = owner;
        this.contactEntry = contact;
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.contact_avatar_size);
        this.displayNameToShow = contact.displayName;
        this.cacheType = CACHE_TYPE.CONTACT;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(contactEntry.contactId, contactEntry.isCustom);
        // The repository is asked only on a cache miss and only when photoId is non-zero.
        if (avatarBitmap == null && contactEntry.photoId != 0) {
            avatarBitmap = owner.contactRepository.getPhoto((long) contactEntry.photoId, contactEntry.isCustom);
            if (avatarBitmap != null) {
                // The bitmap is cropped before it is cached, so later cache hits are already the
                // right size and skip the crop.
                avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, avatarImageView, defaultAvatarSize);
                // Only a found photo is cached; a missing one is not, so the next bind asks the
                // repository again.
                ImageCache.getInstance().putBitmapById(contactEntry.contactId, avatarBitmap, contactEntry.isCustom);
            }
        }
        this.croppedAvatar = avatarBitmap;
        // Initials are computed on every run, even on a cache hit.
        this.initials = AvatarUtils.getInitials(displayNameToShow);
        return null;
    }
}
