/*
 * Animator listener that reaches the fragment through the dismiss listener it is given and sets
 * the fragment's background view to GONE when the animation ends.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the card's dimming background once its fade-out ends.
 */
class CardAnimationEndListener extends AnimatorListenerAdapter {
    final CardPopupDismissListener listener;

    CardAnimationEndListener(CardPopupDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The fragment and its background are read only at animation end, so both must still be
        // set by then; GONE also drops the view from layout.
        listener.fragment.background.setVisibility(View.GONE);
    }
}
