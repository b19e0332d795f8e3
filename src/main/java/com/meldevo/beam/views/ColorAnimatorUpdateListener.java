/*
 * Applies each animated frame's value as the fill colour of a GradientDrawable, so a colour
 * ValueAnimator can fade a background.
 */
package com.meldevo.beam.views;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

class ColorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VideoCallEnhancedFragment owner;
    final GradientDrawable background;

    ColorAnimatorUpdateListener(VideoCallEnhancedFragment owner, GradientDrawable bg) {
        this.owner = owner;
        background = bg;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that yields Integer values, such as one built with ofArgb or
        // ofInt; any other value type throws ClassCastException on the first frame.
        background.setColor((Integer) animation.getAnimatedValue());
    }
}
