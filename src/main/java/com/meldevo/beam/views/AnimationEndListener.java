package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

    final CallHistoryFragment owner;

    AnimationEndListener(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The pressed row is hidden and its call log entry deleted only after the slide-out
        // animation ends, using the stored position.
        owner.pressedView.setVisibility(View.INVISIBLE);
        owner.controller.deleteSingleCallLog(owner.getActivity(), owner.pressedPosition);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
