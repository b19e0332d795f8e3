/*
 * Presents a remote IVideoRecorder as a local VideoRecorder, forwarding each call over binder.
 * Completion events come back through a binder stub that the constructor registers with the remote
 * side. The stub reads the listener field when each event arrives, so setListener works before or
 * after construction. close silences callbacks by clearing that field.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;

import oblafen.media.VideoRecorder;
import oblafen.media.VideoRecorderListener;

/**
 * Client-side proxy wrapping IVideoRecorder as a VideoRecorder. Every RemoteException is
 * printed and rethrown as an unchecked RuntimeException.
 */
public class IVideoRecorderImpl implements VideoRecorder{
	
    private final IVideoRecorder iRecorder;
    /**
     * Package-private so the static stub can read it; while null, incoming completion events are
     * ignored.
     */
    VideoRecorderListener listener;
	
    IVideoRecorderImpl(IVideoRecorder iFrameHandler) throws RemoteException{
		iRecorder = iFrameHandler;
		// Registration is itself a remote call, so the constructor can throw RemoteException; it
		// happens once per instance.
		iFrameHandler.setListener(new IVideoRecorderListenerImpl(this));
	}
    
	@Override
	public boolean isRecording() {
		try{
			return iRecorder.isRecording();
		} catch (RemoteException re){
			re.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void startRecording(String id, String profile, int length, int timeout) {
		try{
		    iRecorder.startRecording(id,profile, length,timeout);
		} catch (RemoteException re){
			re.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void stopRecording() {
		try{
			iRecorder.stopRecording();
		} catch (RemoteException re){
			re.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void setListener(VideoRecorderListener listener) {
   	 	// Local only: the stub registered in the constructor keeps relaying events to whatever
   	 	// listener is set here.
   	 	this.listener = listener;	
	}

	@Override
	public void close() {
		try{
			// Cleared before the remote close, and even if that close fails, so no later callback
			// reaches the old listener.
			listener = null;
			iRecorder.close();
		} catch (RemoteException re){
			re.printStackTrace();
			throw new RuntimeException();
		}		
	}

	@Override
	public void setRotationAngle(int angle) {
		try{
			iRecorder.setRotationAngle(angle);
		} catch (RemoteException re){
			re.printStackTrace();
			throw new RuntimeException();
		}		
	}

	private static class IVideoRecorderListenerImpl extends IVideoRecorderListener$Stub{

		final IVideoRecorderImpl impl;
		
		IVideoRecorderListenerImpl(IVideoRecorderImpl impl) {
			this.impl = impl;
		}
		@Override
		public void onVideoRecordingComplete(boolean recordComplete,
				int strorageRemaining) {
			if(impl.listener!=null){
				try {
					impl.listener.onVideoRecordingComplete(recordComplete, strorageRemaining);
				}catch (Throwable ex) {
				        ex.printStackTrace();
				}        
			}
		}
		
	};
	

}
