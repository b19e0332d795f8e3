/*
 * Clears the panel's returning flag when its animator ends or is cancelled, so an interrupted
 * animation also lowers the flag.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndFlagListener extends AnimatorListenerAdapter{
	
	final AnimatedPanel panel;
	AnimationEndFlagListener(AnimatedPanel panel){
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		panel.returning = false;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		panel.returning = false;
	}
}
