/*
 * Delayed task that, when run, logs its abort flag and then finishes the owning incoming video
 * call offer fragment. If abort() was called before the run, it does nothing else; nothing in this
 * class clears the flag again.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class AutoFinishTask extends DelayedTask {
    private final IncomingVideoCallOfferFragment owner;
    private boolean aborted;

    public AutoFinishTask(IncomingVideoCallOfferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        Log.logMessage("IncomingVideoCallOfferFragment: AutoFinishTask: run: abort=", aborted);
        if(!aborted) {
            owner.finishFragment();
        }
    }

    final void abort() {
        aborted = true;
    }
}
