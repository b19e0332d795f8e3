/*
 * Loads one favorite contact's avatar. doInBackground fills in a missing contact id and photo id
 * through the controller's database client. It then takes a thumbnail from ImageCache or, failing
 * that, the database thumbnail and then the photo. A bitmap found in the database is cropped to
 * the favorite avatar size and stored in ImageCache under the contact id, so later loads hit the
 * cache. The results go into the inherited fields croppedAvatar and initials for the parent task
 * class to use.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

class AvatarLoaderTask extends BitmapWorkerParentTask {
	final ContactPickerController controller;
	private final oblafen.contacts.model.ContactPhoneEntryCopy contact;

	public AvatarLoaderTask(
			ContactPickerController controller,
			Context context, oblafen.contacts.model.ContactPhoneEntryCopy contact, ImageView avatarImageView,
			TextView avatarInitialsView, boolean showAnimator) {
		super(context, avatarImageView, avatarInitialsView);
		this.controller = controller;
		this.contact = contact;
		displayNameToShow = contact.getDisplayNumber();
		this.showAnim = showAnimator;
		// Reads the dimension from the activity held by the controller, so the controller's
		// activity must be set before this task is built.
		defaultAvatarSize = (int)(((Activity)this.controller.activity.get()).getResources().getDimension(R.dimen.favorite_avatar_size) );
		cacheType = CACHE_TYPE.FAVORITE;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// The contact model is changed in place, so ids resolved here stay on the passed-in object
		// for later loads.
		if (contact.contactId == 0) {
			contact.contactId = controller.contactDatabase.countByKey(contact.unformattedNumber, contact.displayName, contact.isCustom);
		}
		if (contact.photoId == 0 && contact.contactId != 0) {
			contact.photoId = controller.contactDatabase.getCountByType(contact.contactId, contact.isCustom);
		}
		croppedAvatar = ImageCache.getInstance().getThumbnailById(contact.contactId, contact.isCustom);
		if (croppedAvatar == null) {
			croppedAvatar = controller.contactDatabase
					.getThumbnail(contact.contactId, contact.isCustom);			
			if(croppedAvatar == null) {
				croppedAvatar = controller.contactDatabase
						.getPhoto((long) contact.photoId, contact.isCustom);				
			}
			if (croppedAvatar != null) {
				try {
					croppedAvatar = AvatarUtils.cropAvatar(croppedAvatar, avatarImageView, defaultAvatarSize);
					ImageCache.getInstance().putThumbnailById(contact.contactId, croppedAvatar, contact.isCustom);
				} catch (Exception e) {
				}
			}
		}		
		initials = AvatarUtils.getInitials(displayNameToShow);
		return null;
	}
}
