/*
 * Loads one contact's avatar in the background and shows it in the task's image view, or shows a
 * tinted circle with initials in its text view. The constructor takes the size and title from the
 * owner and entry. doInBackground fills croppedAvatar or initials, and onPostExecute reads those
 * fields to choose which view to show. Bitmaps and circle drawables also go into ImageCache or
 * LruImageCache according to cacheType, and inactive entries record their circle color in the
 * owner's contactMap.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.images.LruImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.model.ContactEntry;

class AvatarLoadTask5 extends BitmapWorkerParentTask {
	final MessageController owner;
	private ContactEntry entry;

	public AvatarLoadTask5(MessageController owner, Context context,
			ContactEntry entry, ImageView imageView, TextView textView,
			CACHE_TYPE contactFragment) {
		super(context, imageView, textView);
		this.owner = owner;
		this.entry = entry;
		// Needs the owner's activity reference to still hold an activity; the small avatar
		// dimension becomes the crop size used in doInBackground.
		defaultAvatarSize = (int) (owner.activityRef.get().getResources().getDimension(R.dimen.avatar_small_w));
		displayNameToShow = entry.title;

		showAnim = true;
		cacheType = contactFragment;
	}

	/**
	 * Loads and crops the avatar bitmap, or computes the initials when there is none.
	 */
	@Override
	protected Void doInBackground(Void... filters) {
		Bitmap bitmap;
	
		// The thumbnail is looked up by messageCount, while the fallback photo lookup uses
		// unreadCount; both pass pinned.
		bitmap = owner.contactLoader.getThumbnail(
				this.entry.messageCount, this.entry.pinned);
		if (null == bitmap)
			bitmap = owner.contactLoader.getPhoto(
					this.entry.unreadCount, this.entry.pinned);
		if (null != bitmap) {
			try {
				// Any exception from cropping or caching is dropped and bitmap keeps its last
				// value, so an uncropped bitmap can still be shown. Only the CONTACT and
				// GROUP_MESSAGE types cache the bitmap here.
				bitmap = AvatarUtils.cropAvatar(bitmap, null, defaultAvatarSize);

				if (cacheType == CACHE_TYPE.CONTACT)
				ImageCache.getInstance().putBitmapById(this.entry.messageCount,
						bitmap, this.entry.pinned);
				else if (cacheType == CACHE_TYPE.GROUP_MESSAGE)
				LruImageCache.getInstance().putBitmapById(this.entry.messageCount,
						bitmap, this.entry.pinned);
			} catch (Exception e) {
			}
		} else
			initials = AvatarUtils.getInitials(displayNameToShow);

		// A null croppedAvatar makes onPostExecute draw the initials circle instead.
		croppedAvatar = bitmap;
		return null;
	}

	/**
	 * Shows the avatar, or a colored circle with the initials when there is no avatar.
	 */
	@Override
	protected void onPostExecute(Void results) {
		try {
			// The views are only updated when both are invisible; otherwise the method goes
			// straight to clearing tags.
			if (initialsTextView.getVisibility() == View.INVISIBLE
					&& avatarImageView.getVisibility() == View.INVISIBLE) {
				initialsTextView.setVisibility(View.INVISIBLE);
				avatarImageView.setVisibility(View.INVISIBLE);

				if (croppedAvatar != null) {
					avatarImageView.setVisibility(View.VISIBLE);
					avatarImageView.setImageBitmap(croppedAvatar);
					if (showAnim)
						avatarImageView.startAnimation(fadeInAnim);
				} else {
					Drawable circleDraw = null;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						circleDraw = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
					else
						circleDraw = context.getResources().getDrawable(R.drawable.aa_avatar_circle);

					// For inactive entries the color comes from contactMap. A stored color is
					// reused, and a name-derived color already held by another entry is swapped
					// for an unused one. The result is then stored, so each mapped entry keeps one
					// color. Active entries always take the name-derived color and are not
					// recorded.
					if (!entry.active)
					{
						int defaultClr = AvatarUtils.getAvatarColor(context, displayNameToShow, false);
						if (owner.contactMap != null && owner.contactMap.containsKey(entry))
							defaultClr = (Integer) owner.contactMap.get(entry);
						else
							if (owner.contactMap != null && owner.contactMap.containsValue(defaultClr))
								defaultClr = AvatarUtils.getUnusedAvatarColor(context, owner.contactMap);
							
						if (owner.contactMap != null)
							owner.contactMap.put(entry, defaultClr);

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
							circleDraw.setColorFilter(defaultClr, PorterDuff.Mode.SRC_ATOP);
						else
							circleDraw.setColorFilter(defaultClr, PorterDuff.Mode.SRC_ATOP);
					}
					else
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
							circleDraw.setColorFilter(AvatarUtils.getAvatarColor(context, displayNameToShow, false), PorterDuff.Mode.SRC_ATOP);
						else
							circleDraw
									.setColorFilter(AvatarUtils.getAvatarColor(context, displayNameToShow, false),
											PorterDuff.Mode.SRC_ATOP);

					if (circleDraw != null) {
						// The tinted circle is cached under the display name, in a cache chosen by
						// cacheType; for CONTACT, only active entries are cached.
						if (cacheType == CACHE_TYPE.MAIN_TABS)
							ImageCache.getInstance().putSmallDrawable(
									displayNameToShow, circleDraw);
						else if (cacheType == CACHE_TYPE.CONTACT)
						{
							if (entry.active)
								ImageCache.getInstance().putAvatarDrawable(
										displayNameToShow, circleDraw);
						}
						else if (cacheType == CACHE_TYPE.FAVORITE)
							ImageCache.getInstance().putBadgeDrawable(
									displayNameToShow, circleDraw);
						else if (cacheType == CACHE_TYPE.GROUP_MESSAGE)
							LruImageCache.getInstance().putDrawable(
									displayNameToShow, circleDraw);
					}
					
					initialsTextView.setBackground(circleDraw);
					initialsTextView
							.setText(initials);
					initialsTextView.setVisibility(View.VISIBLE);
					if (showAnim)
						initialsTextView.startAnimation(fadeInAnim);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Tags are cleared only while they still point at this task, so tags set by other
			// tasks stay.
			if (avatarImageView.getTag() == this)
				avatarImageView.setTag(null);
			if (initialsTextView.getTag() == this)
				initialsTextView.setTag(null);
		}
	}
}
