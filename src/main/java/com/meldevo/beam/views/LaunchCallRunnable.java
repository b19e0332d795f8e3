/*
 * Deferred task that resumes a video call: when run, it builds a video resume bundle from the
 * stored entry and index, then asks the owner's call session manager to open the video in-call
 * screen.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.models.LineEntry;

import android.os.Bundle;

class LaunchCallRunnable implements Runnable {
    final DialerInCallFragment owner;
    final LineEntry entry;
    final int index;

    LaunchCallRunnable(final DialerInCallFragment owner, final LineEntry entry, final int index) {
        this.owner = owner;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public void run() {
        // Resume videoCall.
        Bundle videoBundle = VideoCallFragment.resumeVideoBundle(entry, null, null, index);
        owner.callSessionManager.openVideoIncall(videoBundle);
    }
}
