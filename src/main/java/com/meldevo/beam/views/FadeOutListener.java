/*
 * Hides the parent's add button when the shrink animation ends, then clears the animating flag.
 * Without GONE, the view animation would end and the button would reappear at full size.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener extends AnimationListenerAdapter {
    final ContactBusinessFragment fragment;

    FadeOutListener(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.parentFavoriteIcon.setVisibility(View.GONE);
        fragment.animating = false;
    }
}
