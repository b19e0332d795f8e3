/*
 * Builds in-call arguments from the current local line's entry, with the remaining arguments null
 * or false, and initialises the fragment's video call controller from that bundle.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.LineManager;

import android.os.Bundle;

class LoadBundleRunnable implements Runnable {
    final VideoCallFragment owner;

    LoadBundleRunnable(VideoCallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bundle bundle = DialerInCallFragment.createArguments(LineManager.getInstance().getCurrentLocalLine().getEntry(), null , null, false, false);
        owner.videoCallController.initFromBundle(bundle);
    }
}
