/*
 * Declares the calls a client makes to the service. They cover queries on startup, provisioning
 * and registration state with fault ids and texts, retry and trigger commands, and listener
 * registration for callbacks. Values cross as ints, strings, a binder or a parcelled
 * ClientVersion.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenClient;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Binder interface of the IMS service itself; IOblafenImsSDKStub dispatches it on the service side
 * and IOblafenImsSDKStubProxy marshals it on the client side.
 */
public interface IOblafenImsSDK extends IInterface {
	int getServiceState() throws RemoteException;

	/**
	 * Comes back as a binder, which the client side turns into an IOblafenClient.
	 */
	IOblafenClient getOblafenClient() throws RemoteException;

	/**
	 * The listener travels as its binder, so the service can call it back. A null listener is sent
	 * as a null binder.
	 */
	void addListener(IOblafenImsSDKListener listener) throws RemoteException;

	/**
	 * The same listener object should be passed as to addListener, so that the same binder is
	 * sent.
	 */
	void removeListener(IOblafenImsSDKListener listener) throws RemoteException;

	boolean isStubMode() throws RemoteException;

	boolean isStartupComplete() throws RemoteException;

	int getStartupFaultId() throws RemoteException;

	String getStartupFaultInfo() throws RemoteException;

	boolean isProvisioned() throws RemoteException;

	int getProvisioningFaultId() throws RemoteException;

	String getProvisioningFaultInfo() throws RemoteException;

	String getProvisioningErrorTitle() throws RemoteException;

	String getProvisioningErrorMessage() throws RemoteException;

	boolean isRegistered() throws RemoteException;

	int getRegistrationFaultId() throws RemoteException;

	String getRegistrationFaultInfo() throws RemoteException;

	boolean isServiceReady() throws RemoteException;

	/**
	 * Sent as a presence flag followed by the parcelled object. The client gets null when the flag
	 * is zero.
	 */
	ClientVersion getClientVersion() throws RemoteException;

	void retryStartup() throws RemoteException;

	/**
	 * One string, which may be null.
	 */
	void retryProvisioning(String argsToReuse) throws RemoteException;

	void retryProvisioningWithPinForgotten() throws RemoteException;

	void retryRegistration() throws RemoteException;

	int getProvisioningDebugErrorCode() throws RemoteException;

	int getRegistrationDebugErrorCode() throws RemoteException;

	void restartProvisioningWithUrl(String serviceId) throws RemoteException;

	boolean triggerRegistration() throws RemoteException;

	boolean triggerUnregistration() throws RemoteException;

	/**
	 * The three strings cross by position only, in this parameter order.
	 */
	void retryProvisioningWithCredentials(String userName, String password, String pin) throws RemoteException;

	int getRegistrationSipErrorCode() throws RemoteException;

	String getRegistrationWarning() throws RemoteException;
}
