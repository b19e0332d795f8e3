/*
 * Serves a VideoRecorder to remote callers by forwarding each IVideoRecorder call unchanged. The
 * recorder's completion events go back through a nested listener that reads iListener at event
 * time. Because of that shared field, setListener and close take effect without registering again
 * with the recorder.
 */
package android.aidl.oblafen.media;

import android.os.DeadObjectException;

import oblafen.media.VideoRecorder;
import oblafen.media.VideoRecorderListener;

/**
 * Service-side binder exposing a VideoRecorder to remote clients and relaying completion
 * callbacks to the registered remote listener.
 */
public class IVideoRecorderBinder extends IVideoRecorder$Stub {

	/**
	 * Package-private so the static nested listener can read and clear it; while null, completion
	 * events are dropped.
	 */
	IVideoRecorderListener iListener;	
	
	private final VideoRecorder recorder;

	IVideoRecorderBinder(VideoRecorder recorder) {
		
		this.recorder = recorder;
		
		// Registered once per recorder; the listener holds the binder rather than a remote
		// listener, so later setListener calls need no new registration.
		recorder.setListener(new VideoRecorderListenerImpl(this));

	}

	@Override
	public boolean isRecording() {
		return recorder.isRecording();
	}

	@Override
	public void startRecording(String id, String profile, int length,
			int timeout) {
		recorder.startRecording(id, profile, length, timeout);
	}

	@Override
	public void stopRecording() {
		recorder.stopRecording();
	}

	@Override
	public void setRotationAngle(int angle) {
		recorder.setRotationAngle(angle);
	}

	@Override
	public void setListener(IVideoRecorderListener listener) {
        iListener = listener;
	}

	@Override
	public void close() {
		// Cleared before the recorder closes, so completion events fired during close are not
		// relayed.
		iListener = null;
		recorder.close();
	}

	private static class VideoRecorderListenerImpl implements VideoRecorderListener {

		final IVideoRecorderBinder binder;

		public VideoRecorderListenerImpl(IVideoRecorderBinder binder) {
			this.binder = binder;
		}
		
		@Override
		public void onVideoRecordingComplete(boolean recordComplete,
				int strorageRemaining) {
			if(binder.iListener!=null){
				try {
					binder.iListener.onVideoRecordingComplete(recordComplete, strorageRemaining);
				}catch (DeadObjectException e) {
                    // The caller has died.
					e.printStackTrace();
                    // Only a dead caller's listener is dropped; after any other failure it stays
                    // registered for later events.
                    binder.iListener = null;
                } catch (Exception ex) {
                	ex.printStackTrace();
                }

			}
		}
		
	}

}
