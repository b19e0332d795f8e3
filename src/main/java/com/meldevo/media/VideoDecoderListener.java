package com.meldevo.media;

/**
 * Told once, from the decoder thread, when the first decoded frame has been rendered to the
 * surface given to VideoDecoder.setSurface.
 */
public interface VideoDecoderListener {
	/**
	 * Runs on the decoder thread; views must be touched only after posting to the main thread.
	 */
	public void onVideoPlaybackReady();
}
