/*
 * Loads and crops one business contact's avatar on a background thread and leaves the bitmap and
 * initials in the parent task's fields. The lookup tries the shared image cache first. It then
 * tries the contact's photo and finally the contact's thumbnail from the controller's database.
 * Only a bitmap loaded from the database is cropped and written back to the cache, keyed by
 * contact id and the custom flag.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;
import aa.com.summit.beam.controllers.CACHE_TYPE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.contacts.model.BusinessContactEntry;

class ContactAvatarLoader extends BitmapWorkerParentTask {
	final UpdateBusinessContactController controller;
	private final BusinessContactEntry entry;
	
	public ContactAvatarLoader(UpdateBusinessContactController c, Context context, BusinessContactEntry _entry, ImageView imageView,
			TextView initialsTextView) {
		super(context, imageView, initialsTextView);
		controller = c;
		entry = _entry;
		displayNameToShow = entry.displayName;
		// The controller's activity reference must still be live here. The size comes from the
		// contact avatar dimension resource, truncated to an int.
		defaultAvatarSize = (int) ((Activity) controller.activityRef.get()).getResources().getDimension(R.dimen.contact_avatar_size);
		showAnim = controller.displayMode != 0;
		cacheType = CACHE_TYPE.CONTACT;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bitmap bmp = ImageCache.getInstance().getBitmapById(entry.contactId, entry.isCustom); 
		if(bmp == null) {
			bmp = controller.database.getPhoto(entry.photoId, entry.isCustom);
			if(bmp == null) {
				bmp = controller.database.getThumbnail(entry.contactId, entry.isCustom);
			}
			if(bmp != null){
				try{
					// If cropping throws, the uncropped bitmap is kept and nothing is cached. If
					// caching throws, the cropped bitmap is kept. Either exception is swallowed.
					bmp = AvatarUtils.cropAvatar(bmp, avatarImageView, defaultAvatarSize);
					ImageCache.getInstance().putBitmapById(entry.contactId, bmp, entry.isCustom);
				}catch(Exception e){
				}
			}
		}
		// The bitmap is null when no source has an image, but the initials are computed either
		// way.
		croppedAvatar = bmp;
		initials = AvatarUtils.getInitials(displayNameToShow);
		return null;
	}
}
