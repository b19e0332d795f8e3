/*
 * Swaps one layout for another around an animator. On start it marks the owner busy and fades the
 * fade view out, and FadeOutAnimationListener then hides it. On end it reveals the layout, starts
 * a follow-up animator set and clears the busy flag.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

class SwapAnimatorListener extends AnimatorListenerAdapter {
	final AnimatorSet set;
	final RelativeLayout fadeView;
	final RelativeLayout layout;

	final MessageController owner;

	SwapAnimatorListener(MessageController owner, RelativeLayout fadeView, RelativeLayout layout, AnimatorSet set) {
		this.owner = owner;
		this.fadeView = fadeView;
		this.layout = layout;
		this.set = set;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		owner.isBusy = true;
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this));
		fadeView.startAnimation(fadeOutAnimation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The attachment list is shown again only when the owner's thumbnails are expanded.
		if (owner.isThumbnailsExpanded) ((View) owner.attachmentListRef.get()).setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);

		// The follow-up set starts only once the layout is visible, so it animates a shown view.
		set.start();

		owner.isBusy = false;

	}
}
