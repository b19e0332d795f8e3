/*
 * Client-side proxy that turns each contact listener callback into a blocking Binder transaction
 * on mRemote. Every method follows the same sequence: write the interface token, write its
 * arguments in the order the Stub's onTransact reads them, send the matching transaction code, and
 * rethrow any exception the remote side reported.
 */
package android.aidl.oblafen.contacts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IContactManagementServiceListener$Stub$Proxy implements IContactManagementServiceListener {
	/**
	 * The remote Binder that all calls go to; asBinder returns it so the proxy can be sent over
	 * Binder again.
	 */
	private final IBinder mRemote;

	IContactManagementServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onAvatarUpdated(String uid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			data.writeString(uid);
			// Flags 0 make this a two-way call, so the caller blocks until onAvatarUpdated returns
			// on the other side.
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onAvatarUpdated, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels go back to the pool in finally, so an exception from transact does not
			// leak them.
			reply.recycle();
			data.recycle();
		}
	}

	public void onPollingContactsStatusChanged(int status) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			data.writeInt(status);
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onPollingContactsStatusChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPerformAddressBookSync() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			// Only the token is written for this code, because the Stub reads nothing after
			// checking it.
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onPerformAddressBookSync, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
