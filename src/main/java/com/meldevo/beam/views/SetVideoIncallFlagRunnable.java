/*
 * Delayed task that tells the in-call UI controller the video in-call screen is visible, keyed by
 * the ScreenType name.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class SetVideoIncallFlagRunnable extends DelayedTask {

    final VideoCallFragment owner;

    SetVideoIncallFlagRunnable(VideoCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.incallUiController.setScreenVisible(ScreenType.VIDEO_INCALL.name(), true);
    }
}
