/*
 * Applies each integer value from a ValueAnimator to a GradientDrawable as its fill colour, so
 * animating between colours recolours the drawable frame by frame.
 */
package com.meldevo.beam.views;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

class ColorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final DialerInCallFragment owner;
    final GradientDrawable drawable;

    ColorAnimationListener(final DialerInCallFragment owner, GradientDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        drawable.setColor(((Integer) animator.getAnimatedValue()).intValue());
    }
}
