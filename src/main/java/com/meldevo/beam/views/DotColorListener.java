/*
 * Applies each animated ARGB value from a ValueAnimator to a GradientDrawable's fill color, so a
 * dot's background color follows the animation frame by frame.
 */
package com.meldevo.beam.views;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

class DotColorListener implements ValueAnimator.AnimatorUpdateListener {
    final IncomingVideoCallOfferFragment fragment;
    final GradientDrawable background;

    DotColorListener(IncomingVideoCallOfferFragment fragmentParam, GradientDrawable backgroundParam) {
        fragment = fragmentParam;
        background = backgroundParam;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        background.setColor((Integer) valueAnimator.getAnimatedValue());
    }

}
