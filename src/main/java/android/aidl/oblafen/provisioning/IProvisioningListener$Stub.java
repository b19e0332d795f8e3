/*
 * Receiving half of the provisioning-listener interface: a local listener subclasses this Stub,
 * and onTransact maps codes 1 to 6 back onto its six abstract callbacks after checking the
 * caller's token. asInterface returns the local object when the binder lives in this process and
 * wraps a remote one in IProvisioningListener$Stub$Proxy.
 */
package android.aidl.oblafen.provisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

public abstract class IProvisioningListener$Stub extends Binder implements IProvisioningListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.provisioning.IProvisioningListener";
	/**
	 * Shared with the Proxy by name; both sides must agree on every value.
	 */
	static final int TRANSACTION_onDeviceFound = 1;
	static final int TRANSACTION_onProvisioningComplete = 2;
	static final int TRANSACTION_onProvisioningFailed = 3;
	static final int TRANSACTION_onProvisioningRequestReceived = 4;
	static final int TRANSACTION_onProvisioningRequestCanceled = 5;
	static final int TRANSACTION_onSMSProvisioningStepChanged = 6;

	public IProvisioningListener$Stub() {
		// Registers this object under DESCRIPTOR so queryLocalInterface, and hence asInterface,
		// can return it without a Proxy.
		attachInterface(this, DESCRIPTOR);
	}

	public static IProvisioningListener asInterface(IBinder obj) {
		// A null binder gives null instead of a Proxy.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IProvisioningListener) {
			return (IProvisioningListener) iin;
		}
		return new IProvisioningListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onDeviceFound: {
			data.enforceInterface(DESCRIPTOR);
			onDeviceFound();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onProvisioningComplete: {
			data.enforceInterface(DESCRIPTOR);
			onProvisioningComplete();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onProvisioningFailed: {
			data.enforceInterface(DESCRIPTOR);
			int errorCode = data.readInt();
			onProvisioningFailed(errorCode);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onProvisioningRequestReceived: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the presence flag the Proxy wrote: 0 yields a null device, and any other value
			// rebuilds one through ProvisioningDevice.CREATOR from the bytes that follow.
			ProvisioningDevice device = data.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(data) : null;
			onProvisioningRequestReceived(device);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onProvisioningRequestCanceled: {
			data.enforceInterface(DESCRIPTOR);
			ProvisioningDevice device = data.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(data) : null;
			onProvisioningRequestCanceled(device);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSMSProvisioningStepChanged: {
			data.enforceInterface(DESCRIPTOR);
			// The int is handed on without any range check.
			int step = data.readInt();
			onSMSProvisioningStepChanged(step);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not listed here go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
