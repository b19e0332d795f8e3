/*
 * Declares three callbacks for custom sessions: a session arrives with its sender and content
 * type, a session's state changes to an int value, or a byte payload arrives from a sender.
 */
package android.aidl.oblafen.session;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Custom session callbacks; registered with ISessionService.
 */
public interface ISessionServiceListener extends IInterface {
	void onSessionReceived(String sessionId, String from, String contentType) throws RemoteException;

	void onSessionStateChanged(String sessionId, int state) throws RemoteException;

	void onSessionDataReceived(String sessionId, String from, byte[] payload) throws RemoteException;
}
