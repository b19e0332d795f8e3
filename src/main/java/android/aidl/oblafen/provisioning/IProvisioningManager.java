/*
 * Defines the remote provisioning API: listener registration, starting and stopping device
 * discovery and listening, listing devices in range, and handling ProvisioningDevice requests. It
 * also covers an SMS flow driven by a country, a phone number and an OTP. Every method throws
 * RemoteException because a caller may hold a Proxy that crosses processes.
 */
package android.aidl.oblafen.provisioning;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import oblafen.provisioning.ProvisioningDevice;

/**
 * Device provisioning as served by IProvisionMangerBinder and used through
 * IProvisioningManagerImp.
 */
public interface IProvisioningManager extends IInterface {
	void addListener(IProvisioningListener listener) throws RemoteException;

	void removeListener(IProvisioningListener listener) throws RemoteException;

	void startDiscovery() throws RemoteException;

	void stopDiscovery() throws RemoteException;

	boolean isDiscoveryOngoing() throws RemoteException;

	/**
	 * Raw List; the client rebuilds the elements with readArrayList from whatever the
	 * implementation returned.
	 */
	List getDevicesInRange() throws RemoteException;

	void startProvisioning(ProvisioningDevice device) throws RemoteException;

	void startListening() throws RemoteException;

	void stopListening() throws RemoteException;

	boolean isListening() throws RemoteException;

	ProvisioningDevice getProvisioningRequest() throws RemoteException;

	void acceptProvisioningRequest(ProvisioningDevice device) throws RemoteException;

	void rejectProvisioningRequest(ProvisioningDevice device) throws RemoteException;

	int getSMSProvisioningStep() throws RemoteException;

	String[] getCountyNames() throws RemoteException;

	String[] getCountryCodes() throws RemoteException;

	void supplySMSProvisioningNumber(String country, String phoneNumber) throws RemoteException;

	int supplySMSProvisioningOTP(String otp) throws RemoteException;
}
