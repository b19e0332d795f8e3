/*
 * Delayed task that calls refreshStatusBar() on the owning VideoCallEnhancedFragment when it runs.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class VideoCallStartTask extends DelayedTask {
    final VideoCallEnhancedFragment owner;

    VideoCallStartTask(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.refreshStatusBar();
    }
}
