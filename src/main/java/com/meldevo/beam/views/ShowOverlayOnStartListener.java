/*
 * Animator listener that, when the animation starts, marks the fragment's menu area as visible and
 * sets fieldMenu to VISIBLE so the animation runs on a shown view.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowOverlayOnStartListener extends AnimatorListenerAdapter {
  final ContactEditFragment outer;

  ShowOverlayOnStartListener(ContactEditFragment fragment) {
    super();
    this.outer = fragment;
  }

  @Override
  public void onAnimationStart(Animator animator) {
    this.outer.isMenuAreaVisible = true;
    this.outer.fieldMenu.setVisibility(View.VISIBLE);
  }
}
