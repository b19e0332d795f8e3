/*
 * Timer task that keeps an elapsed call-time text buffer current and pushes it to the call
 * fragment on each tick. run recomputes the seconds since startTime, formats them into the shared
 * 8-char array and hands the task, the array and a one-time hour flag to onTimerTick. Once the
 * fragment has been collected, the task cancels itself.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class CallDurationTimerTask extends TimerTask {
	private final long startTime;
	/**
	 * Reused on every update, so anyone holding this array sees it overwritten on the next tick.
	 */
	private final char[] durationText = new char[8];
	private final WeakReference viewRef;
	private int elapsedSeconds;
	private boolean hourNotified = false;
	
	public CallDurationTimerTask(long startTime, VideoCallFragment videoView) {
		this.startTime = startTime;
		this.viewRef = new WeakReference(videoView);
	}
	
	@Override
	public void run() {
		VideoCallFragment videoCallView = (VideoCallFragment) this.viewRef.get();
    	if(videoCallView != null) {
    		this.updateDuration();
    		videoCallView.onTimerTick(this, this.durationText, shouldNotifyHour());
    	}
    	else {
    		this.cancel();
    	}
	}
	
	private boolean shouldNotifyHour() {
		// True only once: the first call at or after 3600 seconds sets hourNotified, so every
		// later call returns false.
		boolean shouldNotify = elapsedSeconds >= 3600 && !hourNotified;
		if(shouldNotify)
			hourNotified = true;
		return shouldNotify;
	}
	
	private void updateDuration() {
		this.elapsedSeconds = (int)(System.currentTimeMillis() - startTime) / 1000;
		AvatarUtils.formatElapsedTime(elapsedSeconds, this.durationText);

		Log.log("VideoCallController", " : UpdateCallDurationTask: updateCallDurationText: text=", durationText, "deltaT=", elapsedSeconds);
	}
	
	public int getStartIndex4() {
		// For example, 3725 seconds gives 0 and 125 seconds gives 3.
		int startIndex = elapsedSeconds >= 3600 ? 0 : 3;
		Log.log("VideoCallController", " : getStartIndex() : ", startIndex);
		return startIndex;
	}
	
	public int getOffsetIndex(int offset) {
		int i = this.durationText.length - offset; 
		Log.log("VideoCallController", " : getStartIndex() : ",i);
		return i;
	}
	
	public char[] getDurationText() {
		this.updateDuration();
		return this.durationText;
	}
}
