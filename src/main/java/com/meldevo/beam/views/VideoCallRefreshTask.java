/*
 * Delayed task that calls refreshState() on the owning VideoCallEnhancedFragment when it runs.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class VideoCallRefreshTask extends DelayedTask {
    final VideoCallEnhancedFragment owner;

    VideoCallRefreshTask(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.refreshState();
    }
}
