/*
 * Finishes the call fragment after a delay, if it still exists.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

public class VideoViewUpdateTask extends DelayedTask {
	
	private WeakReference viewRef;

	public VideoViewUpdateTask(VideoCallFragment view) {
		this.viewRef = new WeakReference(view);
	}
	

	@Override
	public void doRun() {
		if(this.viewRef != null) {
			try {
				VideoCallFragment videoCallFragment = (VideoCallFragment) viewRef.get();
				if(videoCallFragment != null) {
				videoCallFragment.finish();
				}
			}
			finally {
				// Dropping the reference makes any later doRun a no-op, so finish is called at
				// most once.
				viewRef = null;
			}
		}
	}
}
