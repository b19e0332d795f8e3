/*
 * Client-side proxy for IInstantMessagingService. Each service call becomes a binder transaction
 * on the held IBinder, and the reply is unpacked. Every method writes the interface token and the
 * arguments, transacts synchronously, and calls readException before reading any result. Results
 * come back as strings, as session binders turned into IIMSession, or as a nullable
 * IOblafenException behind a presence flag. Listener setters send the listener's binder so the
 * service can call back into this process. Both parcels are recycled in finally on every path.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class IInstantMessagingService$Stub$Proxy implements IInstantMessagingService {
	/**
	 * Binder of the service; every transaction goes through it, and asBinder returns it.
	 */
	private final IBinder mRemote;

	IInstantMessagingService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String sendMessage(String to, String message, boolean isComposing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(to);
			data.writeString(message);
			// isComposing is sent as 1 or 0 after the text. The result is the single string the
			// service writes back.
			data.writeInt(isComposing ? 1 : 0);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_sendMessage, data, reply, 0);
			// readException must come before readString, because the reply starts with the
			// exception header and reading the string first would misparse it.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String sendMessageWithHeaders(String to, byte[] content, String contentType, Map headers, boolean isComposing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(to);
			data.writeByteArray(content);
			data.writeString(contentType);
			// Headers go through writeMap, so every key and value must be a type Parcel can write.
			// A null content array is also recorded.
			data.writeMap(headers);
			data.writeInt(isComposing ? 1 : 0);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_sendMessageWithHeaders, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			// A null listener is written as a null binder instead of failing on asBinder(); what
			// the service does with it is up to the service.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_setInstantMessageListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setIsComposingListener(IIsComposingListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_setIsComposingListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setSessionListener(IInstantMessageSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_setSessionListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IIMSession getSessionForUser(String from) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(from);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_getSessionForUser, data, reply, 0);
			reply.readException();
			// The session comes back as a binder and is turned into an IIMSession by
			// IIMSession$Stub.asInterface. Passing the result to IIMSessionImpl lets a caller use
			// it as an IMSession.
			return IIMSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IIMSession getSessionWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(sessionId);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_getSessionWithId, data, reply, 0);
			reply.readException();
			return IIMSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IIMSession startGroupIMSession(String[] to, String subject, String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			// writeStringArray records the length before the entries, so the service can tell how
			// many invitees were given.
			data.writeStringArray(to);
			data.writeString(subject);
			data.writeString(uri);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_startGroupIMSession, data, reply, 0);
			reply.readException();
			return IIMSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * The order here is uri then subject, the reverse of startGroupIMSession's subject then uri,
	 * so the two are easy to swap by mistake.
	 */
	public IIMSession rejoinGroupIMSession(String uri, String subject) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(uri);
			data.writeString(subject);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_rejoinGroupIMSession, data, reply, 0);
			reply.readException();
			return IIMSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String sendSmsOverIp(String to, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(to);
			data.writeString(message);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_sendSmsOverIp, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void leaveIMSessionWithContributionID(String contributionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(contributionId);
			// A void call still transacts synchronously, and readException below reports any
			// failure from the service.
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_leaveIMSessionWithContributionID, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Only the token is written, since there are no arguments.
	 */
	public void leaveAllIMSession() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_leaveAllIMSession, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Works on a session by its id rather than through an IIMSession binder, so no session object
	 * has to be fetched first.
	 */
	public IOblafenException sendMessageInSession(String sessionId, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(sessionId);
			data.writeString(message);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_sendMessageInSession, data, reply, 0);
			reply.readException();
			// The service writes an int flag first. A nonzero flag means an IOblafenException
			// follows and is rebuilt with its CREATOR; a flag of 0 returns null without touching
			// CREATOR, the same no-error value that IIMSessionBinder.sendMessage returns.
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException addParticipantToSession(String sessionId, String participant) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
			data.writeString(sessionId);
			data.writeString(participant);
			mRemote.transact(IInstantMessagingService$Stub.TRANSACTION_addParticipantToSession, data, reply, 0);
			reply.readException();
			// Uses the same flag-then-parcelable layout as sendMessageInSession. A null result
			// means the service reported no error.
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
