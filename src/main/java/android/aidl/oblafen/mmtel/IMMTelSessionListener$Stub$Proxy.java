/*
 * Client-side half of the session-listener binder interface: each call packs its arguments into a
 * pooled Parcel, sends it to the remote Stub under a fixed transaction code, then checks the reply
 * for a remote exception. The interface token and argument order written here must match what
 * IMMTelSessionListener$Stub.onTransact enforces and reads, and each code must match the Stub's
 * constant. Calls pass flag 0, so the caller blocks until the listener returns.
 */
package android.aidl.oblafen.mmtel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMMTelSessionListener$Stub$Proxy implements IMMTelSessionListener {
	/**
	 * Binder of the remote listener; every call goes through it, and asBinder hands it back so the
	 * same remote object can be passed on or compared.
	 */
	private final IBinder mRemote;

	IMMTelSessionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onSessionStateChanged(String sessionId, int state) throws RemoteException {
		// Both parcels come from the pool and go back in the finally block, so they are recycled
		// even when transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Written first because the Stub's enforceInterface checks this token before reading
			// anything else; a mismatch makes the remote side reject the call.
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			// Written string then int; the Stub reads sessionId first and state second, so
			// swapping the writes would misread both values.
			data.writeString(sessionId);
			data.writeInt(state);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
			// Rethrows any exception the listener side wrote into the reply; on success it only
			// consumes the no-exception header.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onVideoAccepted(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoAccepted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onVideoOffered(String sessionId, int modType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			data.writeInt(modType);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoOffered, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onVideoRejected(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRejected, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onVideoRemoved(String sessionId, int reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			data.writeInt(reason);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRemoved, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCallHealth(String sessionId, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			data.writeInt(state);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallHealth, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCallPropertiesChanged(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
			data.writeString(sessionId);
			mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallPropertiesChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
