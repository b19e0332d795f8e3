/*
 * Animator listener for ContactPickerController.fadeInGrid that acts only when the animation
 * starts, making the grid visible so the fade from alpha 0 can be seen; a missing or collected
 * grid is skipped, and the other callbacks do nothing.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.TwoWayGridView;

import android.animation.Animator;
import android.view.View;

class FadeInAnimatorListener implements Animator.AnimatorListener {

	final ContactPickerController controller;

	FadeInAnimatorListener(ContactPickerController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
		if (controller.twoWayGridView != null) {
			final TwoWayGridView twoWayGridView = (TwoWayGridView) this.controller.twoWayGridView.get();
			if (twoWayGridView != null) {
				twoWayGridView.setVisibility(View.VISIBLE);
			}
		}
	}
}
