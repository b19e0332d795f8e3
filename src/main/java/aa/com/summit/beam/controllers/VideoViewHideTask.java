/*
 * Delayed task that refreshes the call fragment's state while the fragment is still reachable
 * through its weak reference, and does nothing once it has been collected.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

class VideoViewHideTask extends DelayedTask {
	private final WeakReference viewRef;

	public VideoViewHideTask(VideoCallFragment view) {
		this.viewRef = new WeakReference(view);
	}
	
	@Override
	public void doRun() {
	VideoCallFragment fragment = null;
		if(this.viewRef != null) {
			fragment = (VideoCallFragment)viewRef.get();
			if(fragment != null) {
				fragment.refreshState();
			}
		}
	}
}
