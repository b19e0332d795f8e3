/*
 * Delayed step applied to a video call fragment by state code: 1 sets controller call state 2; 2
 * refreshes pending views, shows the bottom bar and sets state 3; 3 removes the video; others do
 * nothing.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class ChangeStateRunnable extends DelayedTask {
    final VideoCallFragment owner;
    final int state;

    ChangeStateRunnable(VideoCallFragment owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void doRun() {
        if (state == 3) {
            owner.removeVideo(false, true);
        } else if (state == 2) {
            owner.refreshPendingViews(true, false);
            owner.activeBottomBar.setVisibility(View.VISIBLE);
            owner.videoCallController.setCallState(3);
        } else if (state == 1) {
            owner.videoCallController.setCallState(2);
        }
    }
}
