/*
 * Blurs a copy of an avatar bitmap for AvatarController, whose blurAvatar starts it. The copy is
 * made mutable and blurred on a background thread, and onPostExecute shows it in the image view
 * with a fade-in. The controller's activity supplies the animation and the context for every blur
 * pass, so it must stay referenced while the task runs.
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

class ViewBlurTask extends AsyncTask<Void, Void, Void> {
	private final ImageView	imageView;
	private Bitmap			bitmap;
	private final Animation fadeIn;
	final AvatarController controller;

	public ViewBlurTask(AvatarController controller, ImageView imageView, Bitmap bitmap) {
		this.controller = controller;
		this.imageView = imageView;
		this.bitmap = bitmap;
		fadeIn = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), android.R.anim.fade_in);
	}

	@Override
	protected Void doInBackground(Void... vals) {
		Bitmap tmpBitmap = bitmap.copy(bitmap.getConfig(), true);
		// blur the mutable copy in four passes
		AvatarUtils.blur((Context) controller.activityRef.get(), tmpBitmap, 25f);
		AvatarUtils.blur((Context) controller.activityRef.get(), tmpBitmap, 25f);
		AvatarUtils.blur((Context) controller.activityRef.get(), tmpBitmap, 25f);
		AvatarUtils.blur((Context) controller.activityRef.get(), tmpBitmap, 25f);
		bitmap = tmpBitmap;
		return null;
	}

	@SuppressLint ("NewApi")
	@Override
	protected void onPostExecute(Void vals) {
		// Any error while setting the bitmap or starting the fade is printed rather than thrown on
		// the UI thread.
		try {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.startAnimation(fadeIn);
			}
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

}
