/*
 * Runs the outer service's queued session message sending as a delayed task, with
 * isDeferredThreadRunning true for the length of the run and reset in finally even when sending
 * throws.
 */
package com.meldevo.oblafen.im;

import com.meldevo.utils.DelayedTask;

class InstantMessagingServiceImpl$SendQueuedMessagesTask extends DelayedTask {
    final InstantMessagingServiceImpl outer;

    InstantMessagingServiceImpl$SendQueuedMessagesTask(InstantMessagingServiceImpl outer) {
        this.outer = outer;
    }

    @Override
    public void doRun() {
        try {
            this.outer.isDeferredThreadRunning = true;
            this.outer.sendQueuedSessionMessages();
        } finally {
            this.outer.isDeferredThreadRunning = false;
        }
    }
}
