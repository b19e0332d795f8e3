/*
 * Loads one caller's photo off the UI thread and then shows it, or shows a tinted circle with the
 * caller's initials when no photo is found. The constructor makes this the only task bound to the
 * given avatar and name views: it cancels whichever task is stored in their tags and stores itself
 * there. onPostExecute clears those tags only if they still point to this task. Photo lookups go
 * through the AvatarController's client, so initHelper must have run first.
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

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import oblafen.contacts.model.PhoneContact;

import com.pelvatix.v4b.R;

class CallerAvatarTask extends AsyncTask<Void, Void, Void> {
	final AvatarController	controller;
	private final ImageView	secondaryAvatar;
	private final ImageView	primaryAvatar;
	private final String	callerName;
	private final PhoneContact	caller;
	private final TextView	nameView;
	private final ImageView	avatarView;
	private final Animation	zoomIn;

	private Bitmap			avatarBitmap;
	private String			displayName;

	/**
	 * The controller's activity must still be referenced here, since the zoom animation is loaded
	 * from it.
	 */
	public CallerAvatarTask(AvatarController controller, PhoneContact caller, ImageView avatarView,
			TextView nameView, ImageView primaryAvatar, ImageView secondaryAvatar) {
		this.controller = controller;
		this.caller = caller;
		this.callerName = caller.displayName;
		this.primaryAvatar = primaryAvatar;
		this.avatarView = avatarView;
		this.nameView = nameView;
		this.secondaryAvatar = secondaryAvatar;
		zoomIn = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), R.anim.zoom_in_big_offset);
		nameView.clearAnimation();
		avatarView.clearAnimation();
		if (avatarView.getTag() != null) {
			CallerAvatarTask oldTask = (CallerAvatarTask) avatarView.getTag();
			oldTask.cancel(true);
		}
		if (nameView.getTag() != null) {
			CallerAvatarTask oldTask = (CallerAvatarTask) nameView.getTag();
			oldTask.cancel(true);
		}
		avatarView.setTag(this);
		nameView.setTag(this);
	}

	@Override
	protected Void doInBackground(Void... vals) {
		// Missing ids are resolved in order and written back onto the contact, so later lookups
		// skip them. The contact id comes from the number and key, then the photo id from the
		// contact id; the second step is skipped while the contact id is still 0.
		if (caller != null) {
			if (caller.contactId == 0) {
				caller.contactId = controller.helper.countByKey(caller.unformattedNumber, caller.key, caller.isCustom);
			}
			if (caller.photoId == 0 && caller.contactId != 0) {
				caller.photoId = controller.helper.getCountByType(caller.contactId, caller.isCustom);
			}
			avatarBitmap = controller.helper.getPhoto((long) caller.photoId, caller.isCustom);

			if (avatarBitmap == null) {
				// fall back to a lookup by contact id
				avatarBitmap = controller.helper.getThumbnail(caller.contactId, caller.isCustom);
			}
		}
		AvatarUtils.resetAvatarView(avatarView);
		displayName = AvatarUtils.getInitials(callerName);
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Void vals) {
		try {
			nameView.setVisibility(View.INVISIBLE);
			avatarView.setVisibility(View.INVISIBLE);
			// A found photo is drawn only while the controller is active. On TABLET_LAND the
			// primary view gets a blurred copy and the secondary view the sharp photo; elsewhere
			// the primary view gets the photo directly. avatarView stays hidden in both cases.
			if (avatarBitmap != null) {
				if (controller.isActive) {
					if (controller.layoutMode == DeviceType.TABLET_LAND) {
						controller.blurAvatar(primaryAvatar, avatarBitmap);
						secondaryAvatar.setVisibility(View.VISIBLE);
						secondaryAvatar.setImageBitmap(avatarBitmap);
					} else {
						primaryAvatar.setImageBitmap(avatarBitmap);
					}
				}
			} else {
				Drawable drawable = null;
				// The two-argument getDrawable exists only from Lollipop on, so older releases use
				// the one-argument form.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					drawable = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle, null);
				} else {
					drawable = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle);
				}
				drawable.setColorFilter(AvatarUtils.getAvatarColor((Context) controller.activityRef.get(), callerName, false), PorterDuff.Mode.SRC_ATOP);
				nameView.setBackground(drawable);
				nameView.setText(displayName);
				nameView.setVisibility(View.VISIBLE);
				nameView.startAnimation(zoomIn);
			}
		} finally {
			// A newer task may have replaced the tag in the meantime; clearing it only when it
			// still holds this task keeps that newer task reachable for cancelling.
			if (avatarView.getTag() == this) {
				avatarView.setTag(null);
			}
			if (nameView.getTag() == this) {
				nameView.setTag(null);
			}
		}
	}
}
