/*
 * Loads a contact's avatar off the UI thread and shows either the photo or a tinted circle with
 * initials. The constructor cancels any earlier task bound to the same views through their tags
 * and then claims those tags. doInBackground fills in missing contact and photo ids, fetches the
 * photo or a thumbnail, and computes initials. onPostExecute picks where to show the result from
 * the video type, the initialized flag and the device layout, then releases the tags.
 */
package aa.com.summit.beam.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import oblafen.contacts.model.PhoneContact;

class LoadAvatarTask extends AsyncTask<Void, Void, Void> {
	final VideoCallController controller;
	private final PhoneContact contact;
	private final String avatarKey;
	private final ImageView primaryImage;
	private final ImageView tabletImage;
	private final ImageView avatarView;
	private final TextView initialsView;
	private final Animation zoomAnimation;
	private String initials;
    private Bitmap avatarBitmap;
	
	public LoadAvatarTask(VideoCallController controller, PhoneContact contact, ImageView primaryImageView, TextView initialsView, ImageView avatar, ImageView tabletView) {
		this.controller = controller;
		this.contact = contact;
		this.avatarKey = contact.displayName;
		this.avatarView = avatar;
		this.primaryImage = primaryImageView;
		this.initialsView = initialsView;
		this.tabletImage = tabletView;
		this.zoomAnimation = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), R.anim.zoom_in_big_offset);
		
		//onPreExecute:
		initialsView.clearAnimation();
		primaryImage.clearAnimation();
		
		//the views' tags hold a reference to the task loading into them,
    	//so a previous task on the same views can be cancelled
    	if(primaryImage.getTag() != null) {
    		((LoadAvatarTask)primaryImage.getTag()).cancel(true);
    	}
    	if(initialsView.getTag() != null) {
    		((LoadAvatarTask)initialsView.getTag()).cancel(true);
    	}
    	
		// A cancelled AsyncTask never reaches onPostExecute, so only the newest task fills these
		// views.
		primaryImage.setTag(this);
		initialsView.setTag(this);
	}

	@Override
    protected Void doInBackground(Void... params) {
    	if(contact != null) {
    		if(contact.contactId == 0) {
    			// A zero contactId is resolved from the number and key and written back into the
    			// contact object, so a later load of the same contact skips this lookup when the
    			// result is non-zero.
    			contact.contactId = controller.sessionManager.countByKey(contact.unformattedNumber, contact.key, contact.isCustom);
    		}
    		if(contact.photoId == 0 && contact.contactId != 0) {
				// The photo id is looked up only when a contact id is known; otherwise it stays 0
				// and getPhoto is called with 0.
				contact.photoId = controller.sessionManager.getCountByType(contact.contactId, contact.isCustom);
			}
			avatarBitmap = controller.sessionManager.getPhoto((long) contact.photoId, contact.isCustom);
			if(avatarBitmap==null)
			{
				// Clearing initialized means a thumbnail fallback never reaches avatarView. With
				// video type 5 nothing is shown, and otherwise only primaryImage gets it.
				controller.initialized = false;
				avatarBitmap = controller.sessionManager.getThumbnail(contact.contactId, contact.isCustom);
			}
		}
		AvatarUtils.resetAvatarView(primaryImage);
		initials = AvatarUtils.getInitials(avatarKey);
		return null;
	}

	@SuppressLint("NewApi")
	@Override
    protected void onPostExecute(final Void result) {
		try
		{
			//Show image or initials
			initialsView.setVisibility(View.INVISIBLE);
			// Both views start hidden, so at most one of them is made visible below; in the type-5
			// path neither is.
			primaryImage.setVisibility(View.INVISIBLE);
	
			if(avatarBitmap != null) {
				if(controller.getVideoType() == 5)
				{
					if(controller.initialized)
					{
						// Tablet landscape shows the bitmap through showBitmap on avatarView and
						// also in the separate tablet view.
						if(controller.callStateHelper == DeviceType.TABLET_LAND)
						{
							controller.showBitmap(avatarView, avatarBitmap);
							tabletImage.setVisibility(View.VISIBLE);
							tabletImage.setImageBitmap(avatarBitmap);
						}
						else
							avatarView.setImageBitmap(avatarBitmap);
					}
				}
				else {
					primaryImage.setVisibility(View.VISIBLE);
					primaryImage.setImageBitmap(avatarBitmap);
					primaryImage.startAnimation(zoomAnimation);
					
					if(controller.initialized)
					{
						controller.showBitmap(avatarView, avatarBitmap);
					}
				}
			}
			else {
				Drawable drawable;
				// The themed getDrawable overload exists only from Lollipop on.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					drawable = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle, null);
				} else {
					drawable = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle);
				}
				drawable.setColorFilter(AvatarUtils.getAvatarColor((Context) controller.activityRef.get(), avatarKey, false), PorterDuff.Mode.SRC_ATOP);
				initialsView.setBackground(drawable);
				initialsView.setText(initials);
				initialsView.setVisibility(View.VISIBLE);
				initialsView.startAnimation(zoomAnimation);
			}
		}
		finally
		{
	    	//set the tag to null, indicating that this async task was completed successfully
			//after canceling, the tag would have been reset to the new instance
	    	if(primaryImage.getTag() == this) {
	    		// Each tag is cleared only if it still points at this task, so a newer task's
	    		// claim is kept.
	    		primaryImage.setTag(null);
	    	}
	    	if(initialsView.getTag() == this) {
	    		initialsView.setTag(null);
	    	}
    	}
	}
}
