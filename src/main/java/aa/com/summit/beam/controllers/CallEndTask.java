/*
 * Delayed task that asks the controller to start unholding the session and then refreshes the
 * fragment's state, but only if both are still reachable through their weak references; if either
 * has been collected it does nothing.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

class CallEndTask extends DelayedTask {
	private final WeakReference viewRef;
	private final WeakReference controllerRef;
	
	
	public CallEndTask(VideoCallFragment view, VideoCallController controller) {
		this.viewRef = new WeakReference(view);
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public void doRun() {
		if(this.viewRef != null && this.controllerRef != null) {
			VideoCallFragment  fragment = (VideoCallFragment)viewRef.get();
			VideoCallController controller = (VideoCallController)controllerRef.get();
			if(fragment != null && controller != null) {
					controller.initUnholdSession();
				fragment.refreshState();
			}
		}
	}
}
