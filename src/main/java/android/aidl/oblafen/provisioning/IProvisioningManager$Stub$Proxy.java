/*
 * Forwards each IProvisioningManager call to a remote Binder object by packing the arguments into
 * a Parcel, sending a synchronous transaction and unpacking the reply. Every method follows the
 * same sequence: obtain request and reply parcels, write the interface descriptor token, and write
 * the arguments in a fixed order. It then calls transact with the Stub's code for that method,
 * rethrows any exception the remote side recorded, reads the result, and recycles both parcels in
 * finally. The argument order and the codes must match what IProvisioningManager$Stub.onTransact
 * reads, or the remote side misparses the data.
 */
package android.aidl.oblafen.provisioning;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.provisioning.ProvisioningDevice;

/**
 * Package-private; IProvisioningManager$Stub.asInterface creates one when the binder has no local
 * IProvisioningManager attached.
 */
class IProvisioningManager$Stub$Proxy implements IProvisioningManager {
	/**
	 * Binder handle to the remote object; every method transacts on it, and asBinder hands it back
	 * so the same remote object can be passed on to others.
	 */
	private final IBinder mRemote;

	IProvisioningManager$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void addListener(IProvisioningListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token comes first so the receiving Stub's enforceInterface can reject a parcel
			// meant for a different interface.
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			// Only the listener's binder crosses the process boundary; a null listener is sent as
			// a null binder, which the Stub turns back into a null listener before calling
			// addListener.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			// Flags 0 makes the call synchronous: transact blocks until the remote onTransact has
			// filled reply.
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_addListener, data, reply, 0);
			// Must run before any result is read: it consumes the header the Stub wrote with
			// writeNoException and rethrows a remote exception if one was recorded instead.
			reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void removeListener(IProvisioningListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_removeListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startDiscovery() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startDiscovery, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void stopDiscovery() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopDiscovery, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isDiscoveryOngoing() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isDiscoveryOngoing, data, reply, 0);
			reply.readException();
			// Booleans travel as ints; the Stub writes 1 for true and 0 for false, and any nonzero
			// value reads back as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getDevicesInRange() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getDevicesInRange, data, reply, 0);
			reply.readException();
			// The proxy's own class loader is passed so Parcelable elements written by the Stub's
			// writeList can be resolved and rebuilt.
			return reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startProvisioning(ProvisioningDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			// A leading int marks presence: 1 followed by the device's own fields, or 0 alone for
			// null. For example, startProvisioning(null) sends the token and then the single int
			// 0, and the Stub then skips CREATOR.
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startProvisioning, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startListening() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startListening, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void stopListening() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopListening, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isListening() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isListening, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ProvisioningDevice getProvisioningRequest() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getProvisioningRequest, data, reply, 0);
			reply.readException();
			// Reads the presence flag written by the Stub: 0 yields null, meaning no pending
			// request; otherwise the device is rebuilt through ProvisioningDevice.CREATOR.
			return reply.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void acceptProvisioningRequest(ProvisioningDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			// Same presence-flag encoding as startProvisioning, so a null device reaches the
			// implementation as null.
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_acceptProvisioningRequest, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void rejectProvisioningRequest(ProvisioningDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_rejectProvisioningRequest, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getSMSProvisioningStep() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getSMSProvisioningStep, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getCountyNames() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountyNames, data, reply, 0);
			reply.readException();
			// createStringArray returns null if the Stub wrote a null array, so callers must
			// handle null as well as an empty array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getCountryCodes() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountryCodes, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void supplySMSProvisioningNumber(String country, String phoneNumber) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			// Country is written before the phone number; the Stub reads two strings in that same
			// order, so swapping these lines would swap the values on the remote side.
			data.writeString(country);
			data.writeString(phoneNumber);
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningNumber, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int supplySMSProvisioningOTP(String otp) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
			data.writeString(otp);
			mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningOTP, data, reply, 0);
			reply.readException();
			// The int is read only after readException succeeded, so it is the value the
			// implementation returned for this OTP.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
