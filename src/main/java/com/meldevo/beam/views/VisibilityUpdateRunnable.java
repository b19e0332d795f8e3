/*
 * Delayed task that sets the video call fragment's switch-camera button visibility from the
 * controller's connection state.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class VisibilityUpdateRunnable extends DelayedTask {
    final VideoCallFragment owner;
    final boolean showWhenIncall;
    final boolean forceVisible;

    VisibilityUpdateRunnable(VideoCallFragment owner, boolean showWhenIncall, boolean forceVisible) {
        this.owner = owner;
        this.showWhenIncall = showWhenIncall;
        this.forceVisible = forceVisible;
    }

    @Override
    public void doRun() {
        // The switch-camera button ends up visible only while the call is connected
        if ((showWhenIncall || forceVisible) && owner.videoCallController.isConnected()) {
            owner.switchCamButton.setVisibility(View.VISIBLE);
        } else if (!owner.videoCallController.isConnected()) {
            owner.switchCamButton.setVisibility(View.GONE);
        } else {
            // Reached only when connected and both flags are false; for example
            // showWhenIncall=false and forceVisible=false while connected still shows the button,
            // so the flags do not change the result.
            owner.switchCamButton.setVisibility(View.VISIBLE);
        }
    }
}
