/*
 * Animation listener that sets a view's visibility when an animation starts and again when it
 * ends. A value of -1 in either field leaves the visibility unchanged at that point.
 */
package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

public class AnimationVisControl implements Animation.AnimationListener {
	/**
	 * Package-private fields; view must be set before the animation runs unless both visibilities
	 * are -1.
	 */
	View view;
	int startVisibility;
	int endVisibility;

	@Override
	public void onAnimationEnd(Animation animation) {
		if (endVisibility != -1)
			view.setVisibility(endVisibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (startVisibility != -1)
			view.setVisibility(startVisibility);
	}

}
