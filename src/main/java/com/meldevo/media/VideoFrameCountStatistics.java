/*
 * Counts incoming video frames to report a per-window frame count and an average frame rate.
 * Because IS_ENABLE_LOG is false, onVideoFrame returns at once, so every counter stays zero and
 * both getters return 0.
 */
package com.meldevo.media;

public class VideoFrameCountStatistics {
	private final String tag;

	private static final boolean IS_ENABLE_LOG = false;
	final VideoOutCameraGL20Impl owner;
	private int count;
	private int instantCount;
	private int displayCount;
	private long last10SeconsTimeMaker;
	private long firstFrameTime;
	private long latestFrameTime;
	private static final long DURATION_10_SECONDS = 10 * 1000;

	public VideoFrameCountStatistics(VideoOutCameraGL20Impl event,
			String venderTag) {
		this.owner = event;
		this.count = 0;
		this.instantCount = 0;
		this.displayCount = 0;
		this.last10SeconsTimeMaker = 0;
		this.firstFrameTime = 0;
		this.latestFrameTime = 0;
		this.tag = venderTag;
	}

	public void printFinalCount() {
	}

	public void printInstantCount() {
	}

	/**
	 * The totals are passed to printFinalCount before being cleared.
	 */
	public void reset() {
		printFinalCount();
		this.count = 0;
		this.instantCount = 0;
		this.displayCount = 0;
		this.last10SeconsTimeMaker = 0;
		this.firstFrameTime = 0;
		this.latestFrameTime = 0;
	}

	public void onVideoFrame() {
		// With logging off all counters stay zero, so getFinalResult returns 0.
		if(!IS_ENABLE_LOG) return;

		count++;
		instantCount++;
		long currentTime;
		currentTime = System.currentTimeMillis();
		if (firstFrameTime == 0) {
			firstFrameTime = currentTime;
			last10SeconsTimeMaker = currentTime;
		}
		latestFrameTime = currentTime;
		// A window closes on the first frame more than ten seconds after it opened. Its count
		// moves to displayCount and the running count restarts, so getInstantResult stays 0 until
		// a window has closed.
		if ((currentTime - last10SeconsTimeMaker) > DURATION_10_SECONDS) {
			last10SeconsTimeMaker = currentTime;
			printInstantCount();
			displayCount = instantCount;
			instantCount = 0;
		}
	}

	public int getInstantResult() {
		return displayCount;
	}

	public int getFinalResult() {
		// Average frames per second, e.g. 300 frames over 10000 ms gives 30; returns
		// 0 when first and latest times are equal.
		long duration = latestFrameTime - firstFrameTime;
		if (duration == 0) {
			return 0;
		}
		return (int) ((count * 1000) / duration);
	}

}
