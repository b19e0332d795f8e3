/*
 * When run, tells the owner's dialerService that the VIDEO_INCALL screen is visible, passing the
 * enum constant's name as the screen key.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class VideoCallPreferenceTask extends DelayedTask {
    final VideoCallEnhancedFragment owner;

    VideoCallPreferenceTask(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.dialerService.setScreenVisible(ScreenType.VIDEO_INCALL.name(), true);
    }
}
