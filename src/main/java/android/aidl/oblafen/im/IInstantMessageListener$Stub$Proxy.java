/*
 * Client-side proxy that turns each IInstantMessageListener callback into a binder transaction on
 * the held IBinder. Each method obtains a data Parcel and a reply Parcel, writes the interface
 * token and then the arguments in a fixed order, and transacts with the matching code from
 * IInstantMessageListener$Stub. It then calls readException, so a failure reported by the
 * receiving process is rethrown here. Both parcels are recycled in finally whether or not the call
 * succeeds. The write order must match the reads in IInstantMessageListener$Stub.onTransact
 * exactly.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class IInstantMessageListener$Stub$Proxy implements IInstantMessageListener {
	/**
	 * Binder of the remote listener; asBinder returns it so this proxy can be passed on as a
	 * binder.
	 */
	private final IBinder mRemote;

	IInstantMessageListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onInstantMessageReceived(String from, String to, String contributionId, byte[] content, String contentType, Map headers) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeString(from);
			data.writeString(to);
			data.writeString(contributionId);
			data.writeByteArray(content);
			data.writeString(contentType);
			// The stub reads this back with readHashMap, so every key and value must be a type
			// Parcel can write, or writeMap throws.
			data.writeMap(headers);
			// Flags 0 makes the call synchronous: this thread blocks until the listener's process
			// has run the callback and written its reply.
			mRemote.transact(IInstantMessageListener$Stub.TRANSACTION_onInstantMessageReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onInstantMessageSentConfirmation(String contributionId, boolean accepted, int statusCode, String reasonPhrase) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeString(contributionId);
			// A boolean travels as the int 1 or 0, and the stub treats any nonzero value as true.
			data.writeInt(accepted ? 1 : 0);
			data.writeInt(statusCode);
			data.writeString(reasonPhrase);
			mRemote.transact(IInstantMessageListener$Stub.TRANSACTION_onInstantMessageSentConfirmation, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPendingVoicemailIndicator(int newMsgCount, String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeInt(newMsgCount);
			data.writeString(uri);
			mRemote.transact(IInstantMessageListener$Stub.TRANSACTION_onPendingVoicemailIndicator, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onMessageStored(String id, String from, String to) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeString(id);
			data.writeString(from);
			data.writeString(to);
			mRemote.transact(IInstantMessageListener$Stub.TRANSACTION_onMessageStored, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
