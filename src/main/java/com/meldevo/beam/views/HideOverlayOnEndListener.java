/*
 * Animator listener that sets the fragment's fieldMenu to View.GONE when the animation ends, so
 * the menu stops taking layout space.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOverlayOnEndListener extends AnimatorListenerAdapter {
  final ContactEditFragment outer;

  HideOverlayOnEndListener(ContactEditFragment fragment) {
    super();
    this.outer = fragment;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    this.outer.fieldMenu.setVisibility(View.GONE);
  }
}
