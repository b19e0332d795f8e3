/*
 * Contract shared by the proxy, the stub and the adapters: read a call-forward property for a uid,
 * and set or clear forwarding to a number.
 */
package android.aidl.oblafen.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBroadworksFeatures extends IInterface {
	String getCallForwardProperty(String featureProperty, String uid)
			throws RemoteException;

	boolean setCallForward(String forwardToPhoneNumber, boolean enable, String uid)
			throws RemoteException;
}
