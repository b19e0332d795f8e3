/*
 * Delayed reset for the enhanced video call fragment: always hides the requesting-video view, and
 * for mode 0 also removes the video.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class ResetViewRunnable extends DelayedTask {
    final VideoCallEnhancedFragment owner;
    final int mode;

    ResetViewRunnable(VideoCallEnhancedFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void doRun() {
        owner.hideRequestingVideo();

        if (mode == 0) {
            owner.removeVideo(false, true);
        }
    }
}
