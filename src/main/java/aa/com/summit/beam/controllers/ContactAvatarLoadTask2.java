/*
 * Background phase of loading an avatar for the import-contacts list; the display step is
 * inherited from BitmapWorkerParentTask. The shared ImageCache is checked first by contactId, then
 * the thumbnail, then the full photo by photoId, and a freshly loaded image is cropped and stored
 * in the cache.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;
import aa.com.summit.beam.controllers.CACHE_TYPE;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.BusinessContactEntry;

class ContactAvatarLoadTask2 extends BitmapWorkerParentTask {
    final ImportContactsPresenter owner;
    private final BusinessContactEntry contact;

    public ContactAvatarLoadTask2(ImportContactsPresenter owner, Context context, BusinessContactEntry contact,
                                  ImageView avatarView, TextView initialsView) {
        super(context, avatarView, initialsView);
        this.owner = owner;
        this.contact = contact;
        this.defaultAvatarSize = (int) this.owner.activityRef.get().getResources()
                .getDimension(R.dimen.contact_avatar_size);
        this.displayNameToShow = contact.displayName;
        // A zero avatarAnimMode on the presenter turns the fade-in off.
        this.showAnim = this.owner.avatarAnimMode != 0;
        this.cacheType = CACHE_TYPE.CONTACT;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A cache hit skips loading and cropping, since bitmaps are stored in the cache already
        // cropped.
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(this.contact.contactId, this.contact.isCustom);
        if (avatarBitmap == null) {
            avatarBitmap = this.owner.photoLoader.getThumbnail(this.contact.contactId, this.contact.isCustom);
            if (avatarBitmap == null) {
                avatarBitmap = this.owner.photoLoader.getPhoto((long) this.contact.photoId, this.contact.isCustom);
            }

            if (avatarBitmap != null) {
                try {
                    // If cropping throws, the uncropped bitmap is still shown but is not cached;
                    // if caching throws, the cropped one is shown.
                    avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, this.avatarImageView, this.defaultAvatarSize);
                    ImageCache.getInstance().putBitmapById(this.contact.contactId, avatarBitmap, this.contact.isCustom);
                } catch (Exception e) {
                    ;
                }
            }
        }

        this.croppedAvatar = avatarBitmap;
        // Initials are always computed, even when an image was found, so both results are ready
        // for display.
        this.initials = AvatarUtils.getInitials(this.contact.displayName);
        return null;
    }

}
