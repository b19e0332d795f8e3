/*
 * Serves the IVideoShareService Binder interface on top of a VideoShareService, forwarding most
 * calls unchanged and keeping the list of remote listeners. The constructor registers an
 * IVideoShareServiceListenerImpl with the service, which later reads that list through
 * getListeners to pass service events on to each listener. startOutgoing and acceptIncoming attach
 * the current local video source or sink before delegating, and they turn OblafenException
 * failures into returned error objects.
 */
package android.aidl.oblafen.videoshare;

import android.aidl.nexos.IOblafenException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.mmtel.VideoWrapper;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.videoshare.VideoShareService;

public class IVideoShareServiceBinder extends IVideoShareService.Stub {

	private final VideoShareService service;
	/**
	 * Holds the registered remote listeners, and every access to it holds this object's lock.
	 */
	private final ArrayList listeners = new ArrayList(3);

	public IVideoShareServiceBinder(VideoShareService service) {
		this.service = service;
		this.service.addVideoShareListener(new IVideoShareServiceListenerImpl(this));
	}

	@Override
	public void addVideoShareListener(IVideoShareServiceListener listener) {

		synchronized (this) {

			// Duplicates are judged by equals, so registering an equal listener twice leaves a
			// single entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeVideoShareListener(IVideoShareServiceListener listener) {

		synchronized (this) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns a copy taken under the lock, so callbacks can be delivered without holding the lock
	 * while listeners are added or removed.
	 */
	final synchronized IVideoShareServiceListener[] getListeners() {
		return (IVideoShareServiceListener[]) listeners.toArray(new IVideoShareServiceListener[listeners.size()]);
	}

	@Override
	public void endCall() {
		service.endCall();
	}

	@Override
	public int getIncomingState() {
		return service.getIncomingState();
	}

	@Override
	public int getOutgoingState() {
		return service.getOutgoingState();
	}

	@Override
	public String getRemoteUri() {
		return service.getRemoteUri();
	}

	@Override
	public void rejectIncoming() {
		service.rejectIncoming();
	}
	
	@Override
	public int getCallHealth() {
		return service.getCallHealth();
	}

	/**
	 * Gives the outgoing call the current VideoIn instance. An OblafenException is logged and
	 * returned wrapped, and null means success.
	 */
	@Override
	public IOblafenException startOutgoing(String uri) {
		
		IOblafenException err = null;

		try {
			
			VideoWrapper wrapper = new VideoWrapper();
			wrapper.videoIn = VideoIn.getCurrentInstance();
			
			service.startOutgoing(uri, wrapper);
			
		} catch (OblafenException e) {
			e.printStackTrace();
			err = new IOblafenException(e);
		}
		
		return err;
	}

	@Override
	public void stopOutgoing() {
		service.stopOutgoing();
	}

	@Override
	public IOblafenException acceptIncoming() {
		
		IOblafenException err = null;
		
		try {
			
			// Incoming calls get the current VideoOut instance instead of a VideoIn.
			VideoWrapper wrapper = new VideoWrapper();
			wrapper.videoOut = VideoOut.getCurrentInstance();
			
			service.acceptIncoming(wrapper);
			
		} catch (OblafenException e) {
			e.printStackTrace();
			err = new IOblafenException(e);
		}
		
		return err;
	}
	
	@Override
	public void setVideoOut() {
		
		// Passes the current VideoOut instance to the service in a fresh wrapper, and returns no
		// error value to the caller.
		VideoWrapper wrapper = new VideoWrapper();
		wrapper.videoOut = VideoOut.getCurrentInstance();
		
		service.setVideoOut(wrapper);
	}

	
	@Override
	public String getVideoCodec(boolean direction) {
		return service.getVideoCodec(direction);
	}
	
	
	@Override
	public int getEndReason(boolean direction) {
		return service.getEndReason(direction);
	}
	
	
	@Override
	public boolean startLocalRecording(String path) {
		return service.startLocalRecording(path);
	}
	
	
	@Override
	public void stopLocalRecording() {
		service.stopLocalRecording();
	}
	
	
	@Override
	public boolean isLocalRecording() {
		return service.isLocalRecording();
	}
	
	@Override
	public boolean isRemoteRecording() {
		return service.isRemoteRecording();
	}
	
	@Override
	public void stopRemoteRecording() {
		service.stopRemoteRecording();
	}
		
}
