package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Simple class makes sure view is not exposed when animation is not running it allows to have a view
 * that is not visible and still can not be clicked which on Android is a bit tricky
 */
public class AnimationListenerHideWhenOver implements Animation.AnimationListener {
	/**
	 * Must be set before the animation runs, since every callback dereferences it.
	 */
	private View view;
	private boolean invisibleOnEnd; // true makes the view invisible after the animation ends. False = gone
	// (which means that it takes no place on the screen)

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the view's layout space; GONE frees it. In both cases the view stops
		// receiving clicks.
		if (invisibleOnEnd) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// empty

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// make sure view isn't hidden before it starts
		view.setVisibility(View.VISIBLE);

	}

}
