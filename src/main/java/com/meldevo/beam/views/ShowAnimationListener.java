package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the fade view visible when its fade-in starts.
 */
class ShowAnimationListener implements Animation.AnimationListener {
    final MessageFragment fragment;

    ShowAnimationListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Shown at the start, not the end, so the fade-in is visible while it runs.
        fragment.fadeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
