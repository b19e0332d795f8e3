/*
 * Client-side half of the messaging binder interface. Each method writes the interface token and
 * its arguments into a pooled data parcel and makes a blocking transact under the matching
 * IRcsMessagingService$Stub code. It then rethrows any exception the service reported and reads
 * the result, if there is one. The argument order, the token and the codes must match
 * IRcsMessagingService$Stub.onTransact exactly. Both parcels are recycled in a finally block on
 * every path, including when transact or readException throws.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSession$Stub;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Created by IRcsMessagingService$Stub.asInterface for binders owned by another process.
 */
class IRcsMessagingService$Stub$Proxy implements IRcsMessagingService {
	/**
	 * The remote object every call targets. asBinder returns it, so passing this proxy through a
	 * parcel sends that same remote object.
	 */
	private final IBinder mRemote;

	IRcsMessagingService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void chatOpened(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Must equal the stub's DESCRIPTOR, or enforceInterface on the service side rejects
			// the call.
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uri);
			// Flags 0: the call waits for the service to finish and reply.
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_chatOpened, data, reply, 0);
			// Rethrows an exception the service wrote into the reply; for void methods this is all
			// that is read.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void endChat(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uri);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_endChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			// Only the listener's binder crosses; a null listener goes as a null binder.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addInstantMessageListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addIsComposingListener(IIsComposingListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addIsComposingListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addBlockedUri(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uri);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addBlockedUri, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int markMessageAsDisplayed(String messageId, String remoteUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			// messageId is written before remoteUri; swapping them here alone would swap them on
			// the service side.
			data.writeString(messageId);
			data.writeString(remoteUri);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_markMessageAsDisplayed, data, reply, 0);
			reply.readException();
			// The int is returned as the service produced it, with no interpretation on this side.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isComposing(String uuid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uuid);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isComposing, data, reply, 0);
			reply.readException();
			// Any nonzero reply int is read as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void notifyIsComposing(String uuid, boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uuid);
			// The boolean travels as 1 or 0.
			data.writeInt(state ? 1 : 0);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_notifyIsComposing, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			// The binder sent is listener.asBinder(), the same one an earlier add call for this
			// listener sent.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeInstantMessageListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeIsComposingListener(IIsComposingListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeIsComposingListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Writes to and then msg, and reads nothing beyond the exception check.
	 */
	public void sendMessage(String to, String msg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(to);
			data.writeString(msg);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getBlockedList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_getBlockedList, data, reply, 0);
			reply.readException();
			// Returns null if the service wrote a null array, otherwise a new array of the strings
			// the service wrote.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeBlockedUri(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uri);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeBlockedUri, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Uses the same boolean encoding as isComposing.
	 */
	public boolean isBlockedUri(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(uri);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isBlockedUri, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IIMSession extendToConference(String callId, String[] participants, String subject) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(callId);
			// participants is written between callId and subject, matching the stub's read order.
			data.writeStringArray(participants);
			data.writeString(subject);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_extendToConference, data, reply, 0);
			reply.readException();
			// The service returns a binder, not data; IIMSession$Stub.asInterface wraps it so that
			// later calls on the session go to the service.
			return IIMSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getPendingVoicemailCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_getPendingVoicemailCount, data, reply, 0);
			reply.readException();
			// The count is taken as the service wrote it; no range check is done here.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendFileInLargeMode(String to, String filePath) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
			data.writeString(to);
			// Only the path string crosses binder, not the file contents.
			data.writeString(filePath);
			mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_sendFileInLargeMode, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
