/*
 * Client-side adapter that presents an IBroadworksFeatures as a CallForwardControl. Each call is
 * forwarded, and a RemoteException is printed and rethrown wrapped in an unchecked
 * RuntimeException, so CallForwardControl callers see no checked exception.
 */
package android.aidl.oblafen.telephony;

import android.os.RemoteException;

import oblafen.telephony.CallForwardControl;

public class IBroadworksFeaturesImpl implements CallForwardControl {
	private final IBroadworksFeatures iSession;

	public IBroadworksFeaturesImpl(IBroadworksFeatures session) {
		this.iSession = session;
	}

	public String getCallForwardProperty(String featureProperty, String uid) {
		try {
			return this.iSession.getCallForwardProperty(featureProperty, uid);
		} catch (RemoteException e) {
			e.printStackTrace();
			// The RemoteException is kept as the cause, so the binder failure stays visible in the
			// trace.
			throw new RuntimeException(e);
		}
	}

	public boolean setCallForward(String forwardToPhoneNumber, boolean enable, String uid) {
		try {
			return this.iSession.setCallForward(forwardToPhoneNumber, enable, uid);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
