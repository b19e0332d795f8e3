/*
 * Delayed task that asks the video call fragment to refresh its status bar.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class RefreshRunnable2 extends DelayedTask {

    final VideoCallFragment owner;

    RefreshRunnable2(VideoCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.refreshStatusBar();
    }
}
