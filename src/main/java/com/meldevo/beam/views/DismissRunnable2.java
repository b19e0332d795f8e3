/*
 * Delayed task that, like DismissRunnable, calls refreshState on the video call fragment.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class DismissRunnable2 extends DelayedTask {

    final VideoCallFragment owner;

    DismissRunnable2(VideoCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.refreshState();
    }
}
