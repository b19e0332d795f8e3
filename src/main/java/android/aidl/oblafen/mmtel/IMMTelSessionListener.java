/*
 * Declares seven session callbacks, each keyed by a sessionId string and four of them also
 * carrying one int; the Stub and Proxy in this package assign them transaction codes 1 to 7 in
 * this order.
 */
package android.aidl.oblafen.mmtel;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * MMtel session callbacks the service sends to a client registered with
 * ITelephonyService.addMMtelListener.
 */
public interface IMMTelSessionListener extends IInterface {
	void onSessionStateChanged(String sessionId, int state) throws RemoteException;

	void onVideoAccepted(String sessionId) throws RemoteException;

	void onVideoOffered(String sessionId, int modType) throws RemoteException;

	void onVideoRejected(String sessionId) throws RemoteException;

	void onVideoRemoved(String sessionId, int reason) throws RemoteException;

	void onCallHealth(String sessionId, int state) throws RemoteException;

	void onCallPropertiesChanged(String sessionId) throws RemoteException;
}
