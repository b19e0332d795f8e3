package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

/**
 * Refreshes the enhanced video call fragment's state if it is still reachable.
 */
class ViewUpdateTask extends DelayedTask {
	/**
	 * Weak, so the delayed task does not keep a closed screen alive. If the screen is collected,
	 * the refresh is skipped.
	 */
	private final WeakReference viewRef;

	public ViewUpdateTask(VideoCallEnhancedFragment view) {
		this.viewRef = new WeakReference(view);
	}

	@Override
	public void doRun() {
		VideoCallEnhancedFragment fragment = (VideoCallEnhancedFragment) viewRef.get();
		if (fragment != null) {
			fragment.refreshState();
		}
	}
}
