/*
 * Resets the call-bug controller of the receiver's service when it runs as a delayed Runnable.
 */
package com.meldevo.beam.service;

class CallBugResetTask implements Runnable {
    final CallBugReceiver receiver;
    CallBugResetTask(CallBugReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.service.callBugController.reset();
    }
}
