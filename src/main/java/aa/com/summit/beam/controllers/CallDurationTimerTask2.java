package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Timer tick of the enhanced video call screen: formats the elapsed call time into a fixed
 * 8-char "HH:MM:SS" buffer and cancels itself once the fragment is collected.
 */
public class CallDurationTimerTask2 extends TimerTask {
	private final long startTime;
	/**
	 * Eight chars hold "HH:MM:SS"; below an hour only the last five, "MM:SS", are shown.
	 */
	private final char[] timeChars = new char[8];
	private final WeakReference viewRef;
	private int elapsedSeconds;
	private boolean hourNotified = false;

	public CallDurationTimerTask2(long startTime, VideoCallEnhancedFragment videoView) {
		this.startTime = startTime;
		this.viewRef = new WeakReference(videoView);
		// Filled in the constructor, so the text is ready before the first tick.
		updateDuration();
	}

	@Override
	public void run() {
		VideoCallEnhancedFragment videoCallView = (VideoCallEnhancedFragment) this.viewRef.get();
		if (videoCallView != null) {
			this.updateDuration();
			videoCallView.updateDurationText(this, this.timeChars, shouldNotifyHour());
		} else {
			// Once the fragment is collected, the timer stops itself instead of ticking on.
			this.cancel();
		}
	}

	// true only once, on the first tick at or after one hour
	private boolean shouldNotifyHour() {
		boolean shouldNotify = elapsedSeconds >= 3600 && !hourNotified;
		if (shouldNotify)
			hourNotified = true;
		return shouldNotify;
	}

	private void updateDuration() {
		// Whole seconds, truncated: 3,599,999 ms gives 3599, still under an hour.
		this.elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		AvatarUtils.formatElapsedTime(elapsedSeconds, this.timeChars);
		Log.log("VideoCallEnhancedController", " : CallDurationTimerTask2: text=", timeChars, "deltaT=", elapsedSeconds);
	}

	/** The first char to show: 0 with the hours part, 3 without it. */
	public int getStatus() {
		// For example, at 59:59 the display starts at char 3 and shows 5 chars; from 3600 s on it
		// shows all 8.
		return elapsedSeconds >= 3600 ? 0 : 3;
	}

	/** The number of chars shown from the given start. */
	public int getDigitOffset(int start) {
		return this.timeChars.length - start;
	}

	public char[] getTimeChars() {
		return this.timeChars;
	}
}
