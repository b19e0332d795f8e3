/*
 * Makes a blurred version of a bitmap for an IncomingCallController view. doInBackground blurs a
 * mutable copy, leaving the caller's bitmap untouched, and onPostExecute sets the result on the
 * image view with a fade-in. The controller's activity must still be referenced when the task is
 * built and while it runs, since the animation and each blur pass take it as context.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.AvatarUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

class ControllerBlurTask extends AsyncTask<Void, Void, Void> {
	private final ImageView	imageView;
	private Bitmap			bitmap;
	private final Animation fadeIn;
	final IncomingCallController controller;

	public ControllerBlurTask(IncomingCallController controller, ImageView imageView, Bitmap bitmap) {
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
		// From here on the field holds the blurred copy, which onPostExecute shows.
		bitmap = tmpBitmap;
		return null;
	}

	@SuppressLint ("NewApi")
	@Override
	protected void onPostExecute(Void vals) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.startAnimation(fadeIn);
		}
	}

}
