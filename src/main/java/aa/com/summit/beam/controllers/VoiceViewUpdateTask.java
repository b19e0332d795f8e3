/*
 * Finishes the enhanced call fragment after a delay if it still exists. The weak reference is then
 * dropped in finally, so any later doRun does nothing and finish runs at most once.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.utils.DelayedTask;

import java.lang.ref.WeakReference;

public class VoiceViewUpdateTask extends DelayedTask {
	
	private WeakReference viewRef;

	public VoiceViewUpdateTask(VideoCallEnhancedFragment view) {
		this.viewRef = new WeakReference(view);
	}
	

	@Override
	public void doRun() {
		if(this.viewRef != null) {
			try {
				VideoCallEnhancedFragment videoCallEnhancedFragment = (VideoCallEnhancedFragment) viewRef.get();
				if(videoCallEnhancedFragment != null) {
					videoCallEnhancedFragment.finish();
				}
			}
			finally {
				viewRef = null;
			}
		}
	}
}
