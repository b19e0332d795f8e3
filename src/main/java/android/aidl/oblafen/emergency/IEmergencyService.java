/*
 * Declares the emergency calls: setting up with five identity strings, starting a call for a dial
 * string that returns a session, and setting a listener for callbacks.
 */
package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Emergency calling as served by IEmergencyServiceBinder and used through IEmergencyServiceImpl.
 */
public interface IEmergencyService extends IInterface {
	IMMTelSession createEmergencyCall(String dial) throws RemoteException;

	void prepare(String countryCode, String operatorCode, String gruu, String device, String instance) throws RemoteException;

	void setListener(IEmergencyServiceListener listener) throws RemoteException;
}
