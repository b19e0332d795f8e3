/*
 * Starts a second animator set together with an animator and fades a layout in over 200 ms when
 * the animator ends. The owner's isBusy flag is true from start to end.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

class FadeInAnimatorListener2 extends AnimatorListenerAdapter {
	final AnimatorSet set;
	final RelativeLayout layout;

	final MessageController owner;

	FadeInAnimatorListener2(MessageController owner, AnimatorSet set, RelativeLayout layout) {

		this.owner = owner;
		this.set = set;
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		owner.isBusy = true;
		// The set runs alongside this animator rather than after it.
		set.start();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		layout.setVisibility(View.VISIBLE);
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		layout.startAnimation(fadeInAnimation);

		// A cancelled animator still calls onAnimationEnd, so the busy flag is cleared on cancel
		// too.
		owner.isBusy = false;
	}
}
