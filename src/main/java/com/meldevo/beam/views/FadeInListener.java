/*
 * Clears the fragment's animating flag when the add button's grow animation ends, so onScroll may
 * start the next scale animation.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.animation.Animation;

class FadeInListener extends AnimationListenerAdapter {
    final ContactBusinessFragment fragment;

    FadeInListener(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.animating = false;
    }
}
