/*
 * Client proxy for an IM session object held by another process. Each method writes the interface
 * token and its arguments into a pooled Parcel and runs a blocking transaction with the code
 * defined in the stub. It then rethrows any remote exception and decodes the result in the same
 * order the stub wrote it. Failures of sendMessage and addParticipant arrive as a returned
 * IOblafenException instead of a thrown one. Both parcels are recycled in finally on every path.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;

class IIMSession$Stub$Proxy implements IIMSession {
	private final IBinder mRemote;

	IIMSession$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	/**
	 * Returns the remote binder, not this proxy, so passing the session on hands over the same
	 * underlying object.
	 */
	public IBinder asBinder() {
		return mRemote;
	}

	public void accept() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_accept, data, reply, 0);
			// With no arguments and no result, this only surfaces an exception that the remote
			// side reported.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Failure details come back as a value, not as a thrown exception.
	 */
	public IOblafenException addParticipant(String remoteUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			data.writeString(remoteUri);
			mRemote.transact(IIMSession$Stub.TRANSACTION_addParticipant, data, reply, 0);
			reply.readException();
			// A flag of 1 is followed by the parceled IOblafenException, read back through
			// CREATOR; a flag of 0 gives null.
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Arguments are written as remoteUri and then reason, the order in which the stub reads them.
	 */
	public void dropConfParticipant(String remoteUri, String reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			data.writeString(remoteUri);
			data.writeString(reason);
			mRemote.transact(IIMSession$Stub.TRANSACTION_dropConfParticipant, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getContributionId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getContributionId, data, reply, 0);
			reply.readException();
			// readString returns null when the stub wrote a null String, and the other String
			// getters behave the same way.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Uri getInitiatorUri() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getInitiatorUri, data, reply, 0);
			reply.readException();
			// The initiator arrives behind a presence flag, so a null Uri on the service side
			// comes back as null here.
			return reply.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getParticipants() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getParticipants, data, reply, 0);
			reply.readException();
			// readArrayList rebuilds the raw list with this class's loader, so any Parcelable
			// elements must be loadable by it. A null list written by the stub reads back as null.
			return reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getRemoteDisplayName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getRemoteDisplayName, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getRemoteUri() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getRemoteUri, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getSessionId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getSessionId, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getState, data, reply, 0);
			reply.readException();
			// Returns the int exactly as the stub wrote it; no mapping to named states happens
			// here.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getSubject() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getSubject, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getWhoIsComposing() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_getWhoIsComposing, data, reply, 0);
			reply.readException();
			// Decoded in the same way as getParticipants.
			return reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void initGroupChat() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_initGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isGroupChat() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_isGroupChat, data, reply, 0);
			reply.readException();
			// Booleans come back as ints, and any nonzero value reads as true; isIncoming and
			// isMostRecent decode their answers the same way.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isIncoming() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_isIncoming, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isMostRecent() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_isMostRecent, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void notifyIsComposing(boolean isComposing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			// The flag is sent as 1 or 0.
			data.writeInt(isComposing ? 1 : 0);
			mRemote.transact(IIMSession$Stub.TRANSACTION_notifyIsComposing, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException sendMessage(String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			data.writeString(message);
			mRemote.transact(IIMSession$Stub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
			// As with addParticipant, a failure is reported through the returned object, so
			// callers must test it for null rather than rely on a thrown exception.
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void terminate() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
			mRemote.transact(IIMSession$Stub.TRANSACTION_terminate, data, reply, 0);
			// Only an exception reported by the remote side signals that terminate failed.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
