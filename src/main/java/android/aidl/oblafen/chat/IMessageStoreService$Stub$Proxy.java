/*
 * Client-side proxy for the message store service. Each call writes the interface token and its
 * arguments into a Parcel, performs a blocking transact on the wrapped IBinder with a code from
 * IMessageStoreService$Stub, and then lets readException rethrow any exception the service
 * reported. Listener calls send the listener's own binder so the service can call back into this
 * process.
 */
package android.aidl.oblafen.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMessageStoreService$Stub$Proxy implements IMessageStoreService {
	private final IBinder mRemote;

	IMessageStoreService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void deleteMessage(String messageId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
			data.writeString(messageId);
			// The transaction code must match the case in IMessageStoreService$Stub.onTransact;
			// both sides take it from the same constant.
			mRemote.transact(IMessageStoreService$Stub.TRANSACTION_deleteMessage, data, reply, 0);
			reply.readException();
		} finally {
			// Recycled in finally so the pooled parcels are returned even if the remote call
			// fails.
			reply.recycle();
			data.recycle();
		}
	}

	public void deleteConversation(String convId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
			data.writeString(convId);
			mRemote.transact(IMessageStoreService$Stub.TRANSACTION_deleteConversation, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addListener(IMessageStoreListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
			// A null listener is sent as a null binder; the stub reads it back and asInterface
			// returns null for it.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IMessageStoreService$Stub.TRANSACTION_addListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeListener(IMessageStoreListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
			// Same encoding as addListener: the listener's binder, or null.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IMessageStoreService$Stub.TRANSACTION_removeListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startSync() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
			mRemote.transact(IMessageStoreService$Stub.TRANSACTION_startSync, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
