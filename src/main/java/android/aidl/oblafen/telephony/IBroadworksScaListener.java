/*
 * Declares the single callback for a shared call appearance change; the appearance it receives may
 * be null.
 */
package android.aidl.oblafen.telephony;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Shared-call-appearance callback registered with IBroadworksSca.addScaListener.
 */
public interface IBroadworksScaListener extends IInterface {
	void onScaChanged(ISharedCallAppearance appearance) throws RemoteException;
}
