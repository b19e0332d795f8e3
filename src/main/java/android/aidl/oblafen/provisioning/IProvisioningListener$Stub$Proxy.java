/*
 * Client-side half of the provisioning-listener interface: each callback writes the interface
 * token and its arguments into a pooled Parcel, performs a blocking transact with the matching
 * IProvisioningListener$Stub code, then rethrows any exception the listener wrote back. Callbacks
 * carrying a ProvisioningDevice prefix it with a presence flag so that null can cross the binder.
 */
package android.aidl.oblafen.provisioning;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

class IProvisioningListener$Stub$Proxy implements IProvisioningListener {
	/**
	 * Binder of the remote listener; asBinder returns it unchanged.
	 */
	private final IBinder mRemote;

	IProvisioningListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onDeviceFound() throws RemoteException {
		// Both parcels are recycled in the finally block even if transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			// Only the token is sent; the callback has no arguments.
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onDeviceFound, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onProvisioningComplete() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningComplete, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onProvisioningFailed(int errorCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			data.writeInt(errorCode);
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onProvisioningRequestReceived(ProvisioningDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			// For example a non-null device goes out as 1 followed by its own fields, and null as
			// a lone 0; the Stub reads the flag first and rebuilds the device only when it is
			// nonzero.
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onProvisioningRequestCanceled(ProvisioningDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			// Same presence flag as onProvisioningRequestReceived; only the transaction code
			// differs.
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestCanceled, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSMSProvisioningStepChanged(int step) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
			// The step value is sent unchecked; its meaning is left to the listener.
			data.writeInt(step);
			mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onSMSProvisioningStepChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
