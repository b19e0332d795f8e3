/*
 * Surface callback for the incoming video view. Once its surface is created, it asks the owner's
 * videoCallController to initialise the surface with false, the value this view uses while the
 * outgoing view uses true. Size changes and destruction are only logged, and no call is made to
 * release the surface here.
 */
package com.meldevo.beam.views;

import android.view.SurfaceHolder;

import com.meldevo.utils.Log;

class VideoInSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallEnhancedFragment owner;

    VideoInSurfaceCallback(VideoCallEnhancedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.debug("VideoCallEnhancedFragment", "videoInSurface.surfaceCreated()");
        owner.videoCallController.initSurfaceView(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.debug("VideoCallEnhancedFragment", "videoInSurface.surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug("VideoCallEnhancedFragment", "videoInSurface.surfaceDestroyed()");
    }
}
