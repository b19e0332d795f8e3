/*
 * Client-side RtmpConnection backed by a remote IMediaRTMPConnection. The constructor registers a
 * listener stub with the remote side at once. Calls are forwarded over binder, and any
 * RemoteException is printed and swallowed.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;

import oblafen.media.MediaOutput;
import oblafen.media.RtmpConnection;
import oblafen.media.RtmpConnectionListener;
import oblafen.media.VideoCapture;

public class IMediaRTMPConnectionImpl implements RtmpConnection {

	IMediaRTMPConnectionImpl(IMediaRTMPConnection iConn) throws RemoteException {
		this.iConn = iConn;
		// Registration happens before any listener is set here, so events that arrive early are
		// dropped until setListener stores one.
		iConn.setListener(new IMediaRTMPConnectionImpl$IMediaRTMPConnectionListenerImpl(this));
	}

	@Override
	public void close() {
		try {
			iConn.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void play(MediaOutput mediaOutput, boolean acceptVideoSwitch,	boolean acceptAudioSwitch) {
		try {
			iConn.play(acceptVideoSwitch, acceptAudioSwitch);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void publish(VideoCapture videoCapture, boolean videoOnly) {
		try {
			iConn.publish(videoOnly);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	RtmpConnectionListener listener;

	@Override
	public void setListener(RtmpConnectionListener listener) {
		this.listener = listener;
	}

	private final IMediaRTMPConnection iConn;
}
