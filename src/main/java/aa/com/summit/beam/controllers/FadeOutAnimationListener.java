/*
 * After the fade-out started by SwapAnimatorListener finishes, sets that listener's fade view to
 * GONE so it stops taking layout space.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener  extends AnimationListenerAdapter {
	final SwapAnimatorListener parent;

	FadeOutAnimationListener(SwapAnimatorListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		parent.fadeView.setVisibility(View.GONE);
	}
}
