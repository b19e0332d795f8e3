/*
 * Declares two callbacks: one that carries a reason string for an error, and one with no
 * arguments.
 */
package android.aidl.oblafen.emergency;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Emergency service callbacks; set with IEmergencyService.setListener.
 */
public interface IEmergencyServiceListener extends IInterface {
	void onError(String reason) throws RemoteException;

	void onEmergencyService() throws RemoteException;
}
