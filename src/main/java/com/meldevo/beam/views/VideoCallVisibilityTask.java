/*
 * When run, sets the owner's camera-switch button visibility from the visible and force flags
 * given at construction and the controller's camera-switch availability.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class VideoCallVisibilityTask extends DelayedTask {
    final VideoCallEnhancedFragment owner;
    final boolean visible;
    final boolean force;

    VideoCallVisibilityTask(VideoCallEnhancedFragment owner, boolean visible, boolean force) {
        this.owner = owner;
        this.visible = visible;
        this.force = force;
    }

    @Override
    public void doRun() {
        // Across both branches, the button ends VISIBLE exactly when isCameraSwitchAvailable() is
        // true and GONE otherwise; the flags only choose which branch makes that check.
        if ((visible || force) && owner.videoCallController.isCameraSwitchAvailable()) {
            owner.switchCamButton.setVisibility(View.VISIBLE);
        } else {
            if (owner.videoCallController.isCameraSwitchAvailable()) {
                owner.switchCamButton.setVisibility(View.VISIBLE);
            } else {
                owner.switchCamButton.setVisibility(View.GONE);
            }
        }
    }
}
