/*
 * Service-side binder for one RTMP connection. Incoming close, play and publish calls are
 * forwarded to the wrapped RtmpConnection. This object registers itself as that connection's
 * listener, so each connection event is relayed to the remote IMediaRTMPConnectionListener. play
 * and publish attach the current VideoOut or VideoIn instance in a fresh VideoWrapper, so the
 * remote caller supplies only the flags.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.mmtel.VideoWrapper;

import oblafen.media.RtmpConnection;
import oblafen.media.RtmpConnectionListener;

public class IMediaRTMPConnectionBinder extends IMediaRTMPConnection$Stub implements
		RtmpConnectionListener {
	
	IMediaRTMPConnectionBinder(RtmpConnection conn) {
		this.conn = conn;
	}

	@Override
	public void close() {
		conn.close();
	}

	@Override
	public void play(boolean acceptVideoSwitch, boolean acceptAudioSwitch) {
		
		VideoOut vo = VideoOut.getCurrentInstance();
		VideoWrapper vw = new VideoWrapper();
		vw.videoOut = vo;
		
		conn.play(vw, acceptVideoSwitch, acceptAudioSwitch);
	}

	@Override
	public void publish(boolean videoOnly) {
		
		VideoIn vi = VideoIn.getCurrentInstance();
		VideoWrapper vw = new VideoWrapper();
		vw.videoIn = vi;
		
		conn.publish(vw, videoOnly);
	}

	@Override
	public void setListener(IMediaRTMPConnectionListener listener) {
		this.listener = listener;
		conn.setListener(this);
	}
	
	private final RtmpConnection conn;

	private IMediaRTMPConnectionListener listener;

	@Override
	public void onPlaybackFailed(RtmpConnection conn, int errorCode) {
		// Each callback passes this binder rather than the RtmpConnection argument, so the remote
		// side identifies the connection by its binder. A RemoteException from the listener is
		// printed and ignored, so it does not propagate into the RtmpConnection.
		if(listener != null) {
			try {
				listener.onPlaybackFailed(this, errorCode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPlaybackStarted(RtmpConnection conn) {
		if(listener != null) {
			try {
				listener.onPlaybackStarted(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPlaybackStopped(RtmpConnection conn) {
		if(listener != null) {
			try {
				listener.onPlaybackStopped(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPublishFailed(RtmpConnection conn) {
		if(listener != null) {
			try {
				listener.onPublishFailed(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPublishStarted(RtmpConnection conn) {
		if(listener != null) {
			try {
				listener.onPublishStarted(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWatcherCount(RtmpConnection conn, int count) {
		if(listener != null) {
			try {
				listener.onWatcherCount(this, count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
