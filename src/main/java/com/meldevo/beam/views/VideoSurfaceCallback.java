package com.meldevo.beam.views;

import android.view.SurfaceHolder;

import com.meldevo.utils.Log;

/**
 * Lifecycle callback for the mini video surface. The camera surface is attached only once the
 * surface exists.
 */
class VideoSurfaceCallback implements SurfaceHolder.Callback {
	
	/**
	 * Same tag as the fragment so surface events log alongside it.
	 */
	private static final String TAG = "IncomingCallFragment";
    final IncomingCallFragment fragment;

	VideoSurfaceCallback(IncomingCallFragment self) {
		fragment = self;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        Log.debug(TAG, "videoInSurface.surfaceCreated()");
		fragment.presenter.attachCameraSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes and destruction are only logged. The presenter is not told about them.
        Log.debug(TAG, "videoInSurface.surfaceChanged()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug(TAG, "videoInSurface.surfaceDestroyed()");
	}
	
}
