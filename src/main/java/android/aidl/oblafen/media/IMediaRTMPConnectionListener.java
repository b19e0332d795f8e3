/*
 * Declares six callbacks that report playback start, stop and failure, publish start and failure,
 * and a watcher count. Each passes the connection it concerns, which lets one listener tell
 * connections apart.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * RTMP playback and publish callbacks; set with IMediaRTMPConnection.setListener.
 */
public interface IMediaRTMPConnectionListener extends IInterface {
	/**
	 * errorCode is passed through as given; its meaning is not fixed here.
	 */
	void onPlaybackFailed(IMediaRTMPConnection conn, int errorCode) throws RemoteException;

	void onPlaybackStarted(IMediaRTMPConnection conn) throws RemoteException;

	void onPlaybackStopped(IMediaRTMPConnection conn) throws RemoteException;

	void onPublishFailed(IMediaRTMPConnection conn) throws RemoteException;

	void onPublishStarted(IMediaRTMPConnection conn) throws RemoteException;

	void onWatcherCount(IMediaRTMPConnection conn, int count) throws RemoteException;
}
