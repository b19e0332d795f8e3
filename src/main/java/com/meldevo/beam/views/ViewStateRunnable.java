package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class ViewStateRunnable extends DelayedTask {
    final VideoCallEnhancedFragment owner;
    final int state;

    ViewStateRunnable(VideoCallEnhancedFragment owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void doRun() {
        // State 3 tears the video down, 2 and 1 refresh the screen mode then move the controller to
        // call state 3 or 2; other values do nothing.
        if (state == 3) {
            owner.removeVideo(false, true);
        } else if (state == 2) {
            owner.refreshScreenMode(false, true);
            owner.videoCallController.setCallState(3);
        } else if (state == 1) {
            owner.refreshScreenMode(false, true);
            owner.videoCallController.setCallState(2);
        }
    }
}
