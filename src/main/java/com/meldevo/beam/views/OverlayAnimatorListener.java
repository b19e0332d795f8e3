/*
 * Links an animation to DialogFragment's state: its content view is made visible when the
 * animation starts, and its animating flag is cleared when the animation ends; cancel and repeat
 * events change nothing.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.view.View;

class OverlayAnimatorListener implements Animator.AnimatorListener {
    final DialogFragment owner;

    OverlayAnimatorListener(DialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
