/*
 * Callbacks through which a video output reports frames, readiness and size, and asks for the
 * display rotation.
 */
package com.meldevo.media;

public interface VideoOutListener {	
	public int getDisplayRotation();
	public void onFrameReady();
	public void onVideoReady();
	public void onVideoSize(int width, int height, int rotation);
}
