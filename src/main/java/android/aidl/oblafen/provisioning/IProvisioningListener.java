/*
 * Declares the callbacks a client registers through IProvisioningManager.addListener: a device was
 * found, provisioning completed, or it failed with an int error code. Others report a
 * ProvisioningDevice request that arrived or was cancelled, and each SMS step change.
 */
package android.aidl.oblafen.provisioning;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

/**
 * Provisioning callbacks; registered with IProvisioningManager.addListener.
 */
public interface IProvisioningListener extends IInterface {
	void onDeviceFound() throws RemoteException;

	void onProvisioningComplete() throws RemoteException;

	void onProvisioningFailed(int errorCode) throws RemoteException;

	void onProvisioningRequestReceived(ProvisioningDevice device) throws RemoteException;

	void onProvisioningRequestCanceled(ProvisioningDevice device) throws RemoteException;

	void onSMSProvisioningStepChanged(int step) throws RemoteException;
}
