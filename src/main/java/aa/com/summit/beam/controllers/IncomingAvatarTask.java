/*
 * Fetches the incoming caller's photo for an IncomingCallController off the UI thread and shows it
 * with a zoom, or shows a tinted initials circle when there is none. It reads and updates the
 * controller's contactEntry and queries its messageDb, so both must be set before execute. Like
 * CallerAvatarTask, it cancels any task already tagged on its avatar and name views and tags
 * itself. At the end it clears only the tags that still point to itself.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.AvatarUtils;

import android.annotation.SuppressLint;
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

class IncomingAvatarTask extends AsyncTask<Void, Void, Void> {
	final IncomingCallController	controller;
	private final TextView			nameView;
	private final ImageView			backgroundView;
	private final ImageView			avatarView;
	private final Animation			zoomInSmall;
	private final Animation			zoomInBig;
	private String					callerName;
	private Bitmap					avatarBitmap;
	private String					displayName;
	private boolean					useZoomIn		= true;

	public IncomingAvatarTask(IncomingCallController controller, ImageView avatarView, TextView nameView, ImageView backgroundView) {
		this.controller = controller;
		// With no contact entry the caller name stays null, and the background lookup below does
		// nothing.
		if (this.controller.contactEntry != null) {
			callerName = controller.contactEntry.displayName;
		}
		this.backgroundView = backgroundView;
		this.avatarView = avatarView;
		this.nameView = nameView;
		zoomInBig = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), R.anim.zoom_in_big_offset);
		zoomInSmall = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), R.anim.zoom_in_small_offset);
		nameView.clearAnimation();
		avatarView.clearAnimation();
		if (avatarView.getTag() != null) {
			IncomingAvatarTask oldTask = (IncomingAvatarTask) avatarView.getTag();
			oldTask.cancel(true);
		}
		if (nameView.getTag() != null) {
			IncomingAvatarTask oldTask = (IncomingAvatarTask) nameView.getTag();
			oldTask.cancel(true);
		}
		avatarView.setTag(this);
		nameView.setTag(this);
	}

	@Override
	protected Void doInBackground(Void... vals) {
		if (controller.contactEntry != null) {
			// Ids found here are written back onto the shared contact entry: the contact id first,
			// then the photo id, which needs a non-zero contact id.
			if (controller.contactEntry.contactId == 0) {
				controller.contactEntry.contactId = controller.messageDb.countByKey(controller.contactEntry.unformattedNumber, controller.contactEntry.key, controller.contactEntry.isCustom);
			}
			if (controller.contactEntry.photoId == 0 && controller.contactEntry.contactId != 0) {
				controller.contactEntry.photoId = controller.messageDb.getCountByType(controller.contactEntry.contactId, controller.contactEntry.isCustom);
			}
			avatarBitmap = controller.messageDb.getPhoto((long) controller.contactEntry.photoId, controller.contactEntry.isCustom);

			// Falling back to the thumbnail turns off the big zoom, so such an image gets the
			// small zoom and no background photo.
			if (avatarBitmap == null) {
				useZoomIn = false;
				// fall back to a lookup by contact id
				avatarBitmap = controller.messageDb.getThumbnail(controller.contactEntry.contactId, controller.contactEntry.isCustom);
			}
			AvatarUtils.resetAvatarView(avatarView);
			displayName = AvatarUtils.getInitials(callerName);
		}
		return null;
	}

	@SuppressLint ("NewApi")
	@Override
	protected void onPostExecute(Void vals) {
		try {
			nameView.setVisibility(View.INVISIBLE);
			avatarView.setVisibility(View.INVISIBLE);
			if (avatarBitmap != null) {
				avatarView.setVisibility(View.VISIBLE);
				avatarView.setImageBitmap(avatarBitmap);
				// Only a full photo is also passed to the controller's showPhoto for the
				// background view.
				if (useZoomIn) {
					avatarView.startAnimation(zoomInBig);
					controller.showPhoto(backgroundView, avatarBitmap);
				} else {
					avatarView.startAnimation(zoomInSmall);
				}
			} else {
				Drawable drawable = null;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					drawable = controller.activityRef.get().getResources()
							.getDrawable(R.drawable.aa_avatar_circle, null);
				} else {
					drawable = controller.activityRef.get().getResources()
							.getDrawable(R.drawable.aa_avatar_circle);
				}

				// Without a contact entry the circle keeps its own color, and displayName stays
				// null.
				if (controller.contactEntry != null) {
					drawable.setColorFilter(AvatarUtils.getAvatarColor((Context) controller.activityRef.get(), callerName, false), PorterDuff.Mode.SRC_ATOP);
				}
				nameView.setBackground(drawable);
				nameView.setText(displayName);
				nameView.setVisibility(View.VISIBLE);
				nameView.startAnimation(zoomInSmall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (avatarView.getTag() == this) {
				avatarView.setTag(null);
			}
			if (nameView.getTag() == this) {
				nameView.setTag(null);
			}
		}
	}
}
