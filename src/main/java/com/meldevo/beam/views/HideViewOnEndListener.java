/*
 * Animator listener that sets the fragment's addPhoneFieldMenu to View.GONE once the animation
 * finishes, removing it from the layout.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnEndListener extends AnimatorListenerAdapter {
  final ContactEditFragment outer;

  HideViewOnEndListener(ContactEditFragment fragment) {
    super();
    this.outer = fragment;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    this.outer.addPhoneFieldMenu.setVisibility(View.GONE);
  }
}
