/*
 * Sends session callbacks to a remote ISessionServiceListener by marshalling each call's arguments
 * into a Parcel and making a synchronous transact. It then rethrows any exception recorded on the
 * remote side and recycles both parcels in finally.
 */
package android.aidl.oblafen.session;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISessionServiceListener$Stub$Proxy implements ISessionServiceListener {
	private final IBinder mRemote;

	ISessionServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onSessionReceived(String sessionId, String from, String contentType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Each callback writes the token first, then its arguments in the exact order
			// ISessionServiceListener$Stub reads them.
			data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
			data.writeString(sessionId);
			data.writeString(from);
			data.writeString(contentType);
			// Flags 0: the sender blocks until the listener's onTransact returns, so a slow
			// listener delays the caller.
			mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSessionStateChanged(String sessionId, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
			data.writeString(sessionId);
			data.writeInt(state);
			mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSessionDataReceived(String sessionId, String from, byte[] payload) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
			data.writeString(sessionId);
			data.writeString(from);
			// writeByteArray records the length ahead of the bytes and encodes null distinctly, so
			// the Stub's createByteArray gives back null for a null payload.
			data.writeByteArray(payload);
			mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionDataReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
