/*
 * Copies each frame's animated colour onto a GradientDrawable; the animator's value must be an
 * Integer, such as an ArgbEvaluator produces, or the cast fails.
 */
package com.meldevo.beam.views;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

class GradientColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final VideoCallFragment owner;
    final GradientDrawable drawable;

    GradientColorUpdater(VideoCallFragment owner, GradientDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        drawable.setColor((Integer) animator.getAnimatedValue());
    }
}
