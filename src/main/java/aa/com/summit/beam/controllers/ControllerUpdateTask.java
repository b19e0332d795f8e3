package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

/**
 * After a call ended while another video call remains, unholds the remaining session and
 * refreshes the enhanced video call fragment, if both are still alive.
 */
class ControllerUpdateTask extends DelayedTask {
	/**
	 * Weak references keep a pending task from holding the call screen and its controller alive.
	 */
	private final WeakReference viewRef;
	private final WeakReference controllerRef;

	public ControllerUpdateTask(VideoCallEnhancedFragment view, VideoCallEnhancedController controller) {
		this.viewRef = new WeakReference(view);
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public void doRun() {
		VideoCallEnhancedFragment fragment = (VideoCallEnhancedFragment) viewRef.get();
		VideoCallEnhancedController controller = (VideoCallEnhancedController) controllerRef.get();
		// If either one has been collected, the task does nothing; otherwise the session is unheld
		// before the fragment refreshes its state.
		if (fragment != null && controller != null) {
			controller.initUnholdSession();
			fragment.refreshState();
		}
	}
}
