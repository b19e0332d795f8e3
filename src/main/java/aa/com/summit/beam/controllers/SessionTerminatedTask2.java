package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

/**
 * Shows the end-of-call screen of the enhanced video call when it runs, if both the fragment and
 * the controller are still alive: "no answer" while no callback came for a created session,
 * "ended" otherwise.
 */
class SessionTerminatedTask2 extends DelayedTask {
	private final int responseCode;
	private final WeakReference viewRef;
	/**
	 * Weak, so the pending task keeps neither the screen nor the controller alive. If either is
	 * gone when it runs, nothing is shown.
	 */
	private final WeakReference controllerRef;

	SessionTerminatedTask2(int responseCode, VideoCallEnhancedFragment view, VideoCallEnhancedController controller) {
		this.responseCode = responseCode;
		this.viewRef = new WeakReference(view);
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public void doRun() {
		Log.log("VideoCallEnhancedController", " : SessionTerminatedTask2: response code :", responseCode);
		VideoCallEnhancedFragment fragment = (VideoCallEnhancedFragment) viewRef.get();
		VideoCallEnhancedController controller = (VideoCallEnhancedController) controllerRef.get();
		if (fragment != null && controller != null) {
			// "No answer" needs both a pending callback and a positive code. A code of 0 or below
			// shows "ended".
			if (controller.callbackPending && responseCode > 0) {
				fragment.showVideoTerminatedUI(fragment.getString(R.string.video_call_fullscreen_no_answer), true, 2500);
			} else {
				fragment.showVideoTerminatedUI(fragment.getString(R.string.video_call_fullscreen_ended), true, 2500);
			}
		}
	}
}
