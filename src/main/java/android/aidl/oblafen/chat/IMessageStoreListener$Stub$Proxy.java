/*
 * Sends listener callbacks across process boundaries. Each method packs the interface token and
 * its arguments into a Parcel, then makes a blocking transact call on the wrapped IBinder using
 * the code from IMessageStoreListener$Stub. Finally, readException rethrows any exception that the
 * receiving side wrote into the reply.
 */
package android.aidl.oblafen.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMessageStoreListener$Stub$Proxy implements IMessageStoreListener {
	private final IBinder mRemote;

	IMessageStoreListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onSyncStarted() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreListener");
			// Flags 0 makes a two-way call, so the caller waits until the remote onTransact has
			// run the callback.
			mRemote.transact(IMessageStoreListener$Stub.TRANSACTION_onSyncStarted, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels are recycled in finally, so they return to the pool even when transact
			// or readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void onSyncCompleted() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreListener");
			mRemote.transact(IMessageStoreListener$Stub.TRANSACTION_onSyncCompleted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSyncFailed(int key, String description) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreListener");
			// Written in the order onTransact reads them: the int first, then the string.
			data.writeInt(key);
			data.writeString(description);
			mRemote.transact(IMessageStoreListener$Stub.TRANSACTION_onSyncFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
