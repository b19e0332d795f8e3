/*
 * Blurs a copy of the avatar in doInBackground and swaps the field to that copy. onPostExecute
 * shows the copy with a fade-in.
 */
package aa.com.summit.beam.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import aa.com.summit.beam.utils.AvatarUtils;

/**
 * Blurs a copy of the contact picture in the background and fades it into the video background
 * view of the enhanced video call; the source bitmap is
 * not changed.
 */
class BlurAvatarTask extends AsyncTask<Void, Void, Void> {
	final VideoCallEnhancedController controller;
	private final Animation fadeAnimation;
	private final ImageView imageView;
	private Bitmap bitmap;

	public BlurAvatarTask(VideoCallEnhancedController controller, ImageView imageView, Bitmap bitmap) {
		this.controller = controller;
		this.imageView = imageView;
		this.bitmap = bitmap;
		// The fade animation is loaded when the task is built, on the caller's thread, using the
		// controller's activity at that moment.
		this.fadeAnimation = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), android.R.anim.fade_in);
	}

	@Override
    protected Void doInBackground(Void... params) {
    	// A mutable copy is blurred in place, which is why the bitmap passed in stays sharp.
    	Bitmap bitmapBlur = bitmap.copy(bitmap.getConfig(), true);
    	// Four passes at the same radius; each pass blurs the result of the one before, so the
    	// image ends up softer than after one pass.
    	AvatarUtils.blur((Context) controller.activityRef.get(), bitmapBlur, 25.0F);
    	AvatarUtils.blur((Context) controller.activityRef.get(), bitmapBlur, 25.0F);
    	AvatarUtils.blur((Context) controller.activityRef.get(), bitmapBlur, 25.0F);
    	AvatarUtils.blur((Context) controller.activityRef.get(), bitmapBlur, 25.0F);
        // From here the field points to the blurred copy, which onPostExecute shows.
        bitmap = bitmapBlur;
		return null;
	}

	@SuppressLint("NewApi")
	@Override
    protected void onPostExecute(final Void result) {
		try {
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.startAnimation(fadeAnimation);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
