/*
 * Builds DialerInCallFragment arguments from the current local line's entry, with the other two
 * arguments null and both flags false, and loads them into the owner's videoCallController.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.LineManager;

import android.os.Bundle;

class VideoCallBundleRunnable implements Runnable {
    final VideoCallEnhancedFragment owner;

    VideoCallBundleRunnable(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //set up local call info;
        Bundle argsBundle = DialerInCallFragment.createArguments(LineManager.getInstance().getCurrentLocalLine().getEntry(), null, null, false, false);

        owner.videoCallController.loadFromBundle(argsBundle);
    }
}
