/*
 * Keeps the MessageFragment it was built with and acts only when the animation finishes; the start
 * and repeat callbacks do nothing.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the fade view once its fade-out ends.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final MessageFragment fragment;

    HideAnimationListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE also frees the view's space in the layout.
        fragment.fadeView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
