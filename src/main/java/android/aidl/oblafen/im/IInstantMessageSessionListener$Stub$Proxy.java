/*
 * Client-side proxy that delivers chat-session events to a listener in another process over the
 * held IBinder. Every callback follows one pattern: obtain data and reply Parcels, write the
 * IInstantMessageSessionListener token and the arguments, transact with the code from
 * IInstantMessageSessionListener$Stub, then call readException, so a failure raised by the
 * receiver surfaces here as an exception. The finally block recycles both parcels on every path.
 * Each write sequence mirrors a read sequence in IInstantMessageSessionListener$Stub.onTransact
 * exactly, so adding or reordering an argument means changing both files.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

class IInstantMessageSessionListener$Stub$Proxy implements IInstantMessageSessionListener {
	/**
	 * Binder of the remote listener that every transaction is sent to.
	 */
	private final IBinder mRemote;

	IInstantMessageSessionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onInstantMessageFailed(String contributionId, String from, int error, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			data.writeString(from);
			data.writeInt(error);
			data.writeString(message);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onInstantMessageFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onInstantMessageReceived(String contributionId, boolean isComposing, String from, String contentType, byte[] content, String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			// isComposing goes second, as the int 1 or 0, ahead of from. The stub reads an int in
			// the same position, so the order must match on both sides.
			data.writeInt(isComposing ? 1 : 0);
			data.writeString(from);
			data.writeString(contentType);
			// writeByteArray also records a null array, so content may be null and then arrives as
			// null.
			data.writeByteArray(content);
			data.writeString(file);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onInstantMessageReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onInstantMessageSuccessful(String contributionId, String from) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			data.writeString(from);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onInstantMessageSuccessful, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onParticipantsUpdate(String contributionId, IMParticipant[] participants) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			// writeTypedArray writes the length and then each IMParticipant through its own parcel
			// writer, with flags 0. The stub rebuilds the array with IMParticipant.CREATOR, so
			// IMParticipant's write and read code must agree.
			data.writeTypedArray(participants, 0);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onParticipantsUpdate, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSessionStateChanged(String contributionId, boolean isGroup, int status) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			// isGroup and status follow the contribution id in that order. status is a plain int
			// and is not mapped on either side.
			data.writeInt(isGroup ? 1 : 0);
			data.writeInt(status);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onIncomingChatSession(String contributionId, boolean isMessage) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(contributionId);
			data.writeInt(isMessage ? 1 : 0);
			mRemote.transact(IInstantMessageSessionListener$Stub.TRANSACTION_onIncomingChatSession, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
