/*
 * Loads a contact's avatar for the enhanced video call in two steps. doInBackground fetches the
 * photo and works out the initials off the UI thread and keeps them in fields. onPostExecute then
 * shows either the photo, in the icon and through controller.setVideoBitmap, or tinted initials.
 * The controller supplies the photo lookup (mediaHelper) and the activity, which it holds weakly.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.PhoneContact;

/**
 * Loads the contact picture of the enhanced video call in the background. The picture is shown in
 * the contact icon and, blurred, as the video background; without one, coloured initials are
 * shown.
 */
class AvatarLoadTask3 extends AsyncTask<Void, Void, Void> {
	final VideoCallEnhancedController controller;
	private final PhoneContact contact;
	private final ImageView contactIconView;
	private final TextView contactInitialsView;
	private final ImageView videoImageView;
	/**
	 * Both fields are set in doInBackground and read in onPostExecute; AsyncTask makes the
	 * background writes visible on the UI thread.
	 */
	private String initials;
	private Bitmap avatarBitmap;

	public AvatarLoadTask3(VideoCallEnhancedController controller, PhoneContact contact, ImageView contactIconView, TextView contactInitialsView, ImageView videoImageView) {
		this.controller = controller;
		this.contact = contact;
		this.contactIconView = contactIconView;
		this.contactInitialsView = contactInitialsView;
		this.videoImageView = videoImageView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (contact != null) {
			// A photoId of 0 skips the lookup, so avatarBitmap stays null and onPostExecute takes
			// the initials branch.
			if (contact.photoId != 0) {
				avatarBitmap = controller.mediaHelper.getPhoto((long) contact.photoId, contact.isCustom);
			}
			// The initials are worked out even when a photo is found; they are only used when
			// there is none.
			initials = AvatarUtils.getInitials(contact.displayName);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// If the activity has been collected or there is no contact, the views are left as they
		// were.
		Activity activity = (Activity) controller.activityRef.get();
		if (activity == null || contact == null) {
			return;
		}
		if (avatarBitmap != null) {
			// INVISIBLE rather than GONE, so the initials view keeps its place in the layout.
			contactInitialsView.setVisibility(View.INVISIBLE);
			contactIconView.setImageBitmap(avatarBitmap);
			contactIconView.setVisibility(View.VISIBLE);
			controller.setVideoBitmap(videoImageView, avatarBitmap);
		} else {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
			// SRC_ATOP paints the colour only over the circle's own pixels, so the shape stays and
			// only its colour changes.
			drawable.setColorFilter(AvatarUtils.getAvatarColor((Context) activity, contact.displayName, false), PorterDuff.Mode.SRC_ATOP);
			contactIconView.setVisibility(View.INVISIBLE);
			contactInitialsView.setBackground(drawable);
			contactInitialsView.setText(initials);
			contactInitialsView.setVisibility(View.VISIBLE);
		}
	}
}
