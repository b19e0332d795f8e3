/*
 * Applies each animated colour value from a ValueAnimator to a dot's GradientDrawable background;
 * the value is cast to Integer, so the animator must produce integer colours, as an ArgbEvaluator
 * does.
 */
package com.meldevo.beam.views;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

class DotColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final WelcomeFragment f;
    final GradientDrawable background;

    DotColorUpdateListener(WelcomeFragment f, GradientDrawable background) {
        this.f = f;
        this.background = background;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        background.setColor((Integer) animator.getAnimatedValue());
    }
}
