/*
 * Holds the panel's returning flag true from an animator's start callback until its end callback;
 * cancel keeps the adapter's empty default.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationStartFlagListener extends AnimatorListenerAdapter {

	final AnimatedPanel panel;
	AnimationStartFlagListener(AnimatedPanel panel){
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		panel.returning = true;
	}

	
	@Override
	public void onAnimationEnd(Animator animation) {
		panel.returning = false;
	}
}
