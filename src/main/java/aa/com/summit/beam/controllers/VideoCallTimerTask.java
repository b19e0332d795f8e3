/*
 * Ticks a running call timer for an IncomingVideoCallOfferFragment. Each run recomputes whole
 * seconds since startTime, formats them into a shared eight-character buffer and passes that
 * buffer to the fragment. The task holds the fragment weakly and cancels itself once the fragment
 * is gone.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.Log;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.IncomingVideoCallOfferFragment;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class VideoCallTimerTask extends TimerTask {
	private final char[]		timeBuffer = new char[8];
	private final	long		startTime;
	private final WeakReference viewRef;
	private int elapsedSeconds;
	private boolean 			finished	= false;
	
	public VideoCallTimerTask(long startTime, IncomingVideoCallOfferFragment callView) {
		this.startTime = startTime;
		viewRef = new WeakReference(callView);
	}

	@Override
	public void run() {
		IncomingVideoCallOfferFragment view = (IncomingVideoCallOfferFragment) viewRef.get();
		if (view == null) {
			cancel();
		} else {
			updateElapsed();
			boolean isLong = checkOneHour();
			view.onTimerUpdate(this, timeBuffer, isLong);
		}
	}

	// true only the first time an hour has passed
	private boolean checkOneHour() {
		boolean isOverOneHour = (elapsedSeconds >= 3600) && !finished;
		if (isOverOneHour) {
			finished = true;
		}
		return isOverOneHour;
	}

	private void updateElapsed() {
		// Elapsed milliseconds become whole seconds, e.g. 3,725,400 ms gives 3725.
		elapsedSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
		AvatarUtils.formatElapsedTime(elapsedSeconds, timeBuffer);
	}

	public int getStartIndex3() {
		// Under an hour the first three characters are skipped, so getRemainingIndex(3) gives 8 -
		// 3 = 5 characters. From 3600 seconds on, the whole buffer is used.
		int startIndex = elapsedSeconds >= 3600 ? 0 : 3;
		Log.debug("IncomingVideoCallOfferController", " : getStartIndex() : ", startIndex);
		return startIndex;
	}

	public int getRemainingIndex(int start) {
		int remainingIndex = timeBuffer.length - start;
		Log.debug("IncomingVideoCallOfferController", " : getStartIndex() : ", remainingIndex);
		return remainingIndex;		
	}

	public char[] getTimeText() {
		updateElapsed();
		return timeBuffer;
	}
}
