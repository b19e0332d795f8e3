/*
 * Surface callback for the outgoing video view. Once its surface is created, it asks the owner's
 * videoCallController to initialise the surface with true, the value this view uses while the
 * incoming view uses false. Size changes and destruction are only logged, and no call is made to
 * release the surface here.
 */
package com.meldevo.beam.views;

import android.view.SurfaceHolder;

import com.meldevo.utils.Log;

class VideoOutSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallEnhancedFragment owner;

    VideoOutSurfaceCallback(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.debug("VideoCallEnhancedFragment", "videoOutSurface.surfaceCreated()");
        owner.videoCallController.initSurfaceView(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.debug("VideoCallEnhancedFragment", "videoOutSurface.surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug("VideoCallEnhancedFragment", "videoOutSurface.surfaceDestroyed()");
    }
}
