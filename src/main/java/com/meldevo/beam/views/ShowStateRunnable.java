/*
 * Always hides the requesting-video view first; then state 0 removes the video, and state 2 hides
 * inView, turns the mini video state off and refreshes pending views. Other states do only the
 * hide.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class ShowStateRunnable extends DelayedTask {
    final VideoCallFragment owner;
    final int state;

    ShowStateRunnable(VideoCallFragment owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void doRun() {
        owner.hideRequestingVideo();

        if (state == 0) {
            owner.removeVideo(false, true);
        } else if (state == 2) {
            owner.inView.setVisibility(View.GONE);
            owner.setMiniVideoState(false, false);
            owner.refreshPendingViews(false, false);
        }
    }
}
