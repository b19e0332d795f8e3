/*
 * When an animator ends, makes a layout visible and fades it in over 200 ms, then calls a() on the
 * owner's cross view if it is still available.
 */
package aa.com.summit.beam.controllers;

import cdflynn.android.library.crossview.CrossView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

class CrossViewFadeListener extends AnimatorListenerAdapter {

	final MessageController owner;

	final RelativeLayout layout;

	CrossViewFadeListener(MessageController owner, RelativeLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}


	@Override
	public void onAnimationEnd(Animator animation) {

		// The layout must be visible before the fade-in starts, or the alpha animation would run
		// on a hidden view.
		layout.setVisibility(View.VISIBLE);
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		layout.startAnimation(fadeInAnimation);

		// The reference can yield null, and then the call is skipped.
		if (owner.crossViewRef.get() != null) {
			((CrossView) owner.crossViewRef.get()).a();
		}
	}
}
