package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One RTMP connection as served by IMediaRTMPConnectionBinder and used through
 * IMediaRTMPConnectionImpl. Media runs on the service side's current VideoIn/VideoOut.
 */
public interface IMediaRTMPConnection extends IInterface {
	void close() throws RemoteException;

	/**
	 * Both flags are sent as ints, and any non-zero value reads back as true.
	 */
	void play(boolean acceptVideoSwitch, boolean acceptAudioSwitch) throws RemoteException;

	void publish(boolean videoOnly) throws RemoteException;

	void setListener(IMediaRTMPConnectionListener listener) throws RemoteException;
}
