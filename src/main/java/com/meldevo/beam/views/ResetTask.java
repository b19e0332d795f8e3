package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

/*
 * The task resets the decline flag and finishes the fragment
 */
class ResetTask extends DelayedTask {
    final IncomingVideoCallOfferFragment owner;

    ResetTask(IncomingVideoCallOfferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        // The flag is cleared before finishing, so stopping the fragment during finish does not
        // trigger a decline.
        owner.declineOnStop = false;
        owner.finishFragment();
    }
}
