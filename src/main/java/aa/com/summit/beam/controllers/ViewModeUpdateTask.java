/*
 * Delayed task that refreshes the fragment's pending views according to the mode given at
 * construction, provided both the fragment and the controller are still alive.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

public class ViewModeUpdateTask extends DelayedTask {
	private final int mode;
	private final WeakReference viewRef;
	private final WeakReference controllerRef;
	
	public ViewModeUpdateTask(int mode, VideoCallFragment view, VideoCallController controller) {
		this.mode = mode;
		this.viewRef = new WeakReference(view);
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public void doRun() {
		if(this.viewRef != null && this.controllerRef != null) {
			VideoCallFragment fragment = (VideoCallFragment)viewRef.get();
			VideoCallController controller = (VideoCallController)controllerRef.get();
			if(fragment != null && controller != null) {
				// Only mode 1 passes the controller's videoAutoShow; any other mode passes false,
				// so mode 2 gets false even when videoAutoShow is true.
				if(this.mode == 1) {
					fragment.refreshPendingViews(controller.videoAutoShow,true);
				}
				else{
					fragment.refreshPendingViews(false,true);
				}
			}
		}
	}
}
