/*
 * Shows the call-ended screen after a session terminates, choosing between a no-answer message and
 * an ended message. The fragment and controller are held weakly; if either is gone, only the
 * response code is logged.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

class SessionTerminatedTask extends DelayedTask {
	private final int responseCode;
	private final WeakReference viewRef;
	private final WeakReference controllerRef;
	
	SessionTerminatedTask(int responseCode, VideoCallFragment view, VideoCallController controller) {
		this.responseCode = responseCode;
		this.viewRef = new WeakReference(view);
		this.controllerRef = new WeakReference(controller);
	}
	
	@Override
	public void doRun() {
		Log.log("VideoCallController", " : OnSessionTerminatedTask: response code :",responseCode);
		if(this.viewRef != null && this.controllerRef != null) {
			VideoCallFragment fragment = (VideoCallFragment)viewRef.get();
			VideoCallController controller = (VideoCallController)controllerRef.get();
			if(fragment != null && controller != null) {
				// No-answer applies when a session is still pending, or when creation is pending
				// and the code is positive. For example, createSessionPending with code 0 and no
				// pending session gives the ended message.
				if((controller.sessionPending) || ((controller.createSessionPending && responseCode > 0)))
				{
					Log.log("VideoCallController", " : OnSessionTerminatedTask: log1");
					// Both branches show the same no-answer UI and differ only in their log line.
					if(controller.nativeIntegration) {
						Log.log("VideoCallController", " : OnSessionTerminatedTask: log2");
						fragment.showVideoTerminatedUI(fragment.getString(R.string.video_call_fullscreen_no_answer), true, 2500);
					}else {
						Log.log("VideoCallController", " : OnSessionTerminatedTask: log3");
						fragment.showVideoTerminatedUI(fragment.getString(R.string.video_call_fullscreen_no_answer), true, 2500);
					}
				} else {
					Log.log("VideoCallController", " : OnSessionTerminatedTask: log6");
					fragment.showVideoTerminatedUI(fragment.getString(R.string.video_call_fullscreen_ended), true, 2500);
				}
			}
		}
	}
}
