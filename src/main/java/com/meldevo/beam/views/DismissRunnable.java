/*
 * Delayed task that asks the video call fragment to refresh its state.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class DismissRunnable extends DelayedTask {

    final VideoCallFragment owner;

    DismissRunnable(VideoCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.refreshState();
    }
}
