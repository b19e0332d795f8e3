/*
 * Loads and crops one favorite contact's avatar on a background thread and leaves the bitmap and
 * initials in the parent task's fields. It checks the image cache's thumbnail store first. It then
 * tries the contact's photo and finally the contact's thumbnail from the controller's database. A
 * bitmap loaded from the database is cropped to the favorite avatar size and stored as a thumbnail
 * keyed by contact id and the custom flag.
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

import oblafen.contacts.model.ContactDetail;

class FavoriteAvatarLoader extends BitmapWorkerParentTask {
	final UpdateBusinessContactController controller;
	private final ContactDetail entry;
	
	public FavoriteAvatarLoader(UpdateBusinessContactController c, Context context, ContactDetail _entry, ImageView imageView,
			TextView initialsTextView, boolean showAnimation) {
		super(context, imageView, initialsTextView);
		controller = c;
		entry = _entry;
		displayNameToShow = entry.displayName;
		showAnim = showAnimation;
		// The controller's activity reference must still be live here. The size comes from the
		// favorite avatar dimension resource, truncated to an int.
		defaultAvatarSize = (int) ((Activity) controller.activityRef.get()).getResources().getDimension(R.dimen.favorite_avatar_size);
		cacheType = CACHE_TYPE.FAVORITE;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Bitmap bmp = ImageCache.getInstance().getThumbnailById(entry.contactId, entry.isCustom); 
		if(bmp == null) {
			bmp = controller.database.getPhoto(entry.photoId, entry.isCustom);
			if(bmp == null) {
				bmp = controller.database.getThumbnail(entry.contactId, entry.isCustom);
			}
			if(bmp != null){
				try{
					// If cropping throws, the uncropped bitmap is kept and nothing is cached. If
					// storing throws, the cropped bitmap is kept. Either exception is swallowed.
					bmp = AvatarUtils.cropAvatar(bmp, avatarImageView, defaultAvatarSize);
					ImageCache.getInstance().putThumbnailById(entry.contactId, bmp, entry.isCustom);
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
