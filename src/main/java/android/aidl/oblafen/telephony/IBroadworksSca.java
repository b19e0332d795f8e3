/*
 * Contract for shared call appearance control: register and drop listeners, read the current
 * appearance and the notify setting, look up a line index for a uri, and barge into or retrieve a
 * call on a line as an IMMTelSession.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBroadworksSca extends IInterface {
	void addScaListener(IBroadworksScaListener listener) throws RemoteException;

	void removeListener(IBroadworksScaListener listener) throws RemoteException;

	ISharedCallAppearance getCurrentAppearance() throws RemoteException;

	IMMTelSession bargeOrRetrieveCall(String uri, int line) throws RemoteException;

	int getScaLineIndex(String uri) throws RemoteException;

	boolean isScaNotifyEnabled() throws RemoteException;
}
