/*
 * Client-side half of the group chat binder interface. Each method packs its arguments into a data
 * parcel in a fixed order, sends it under one transaction code and waits, then unpacks the reply.
 * The token, the write order and the codes must match what IRcsGroupChatService$Stub.onTransact
 * reads, or the service reads the wrong fields. Every call obtains two pooled parcels and returns
 * them in a finally block, so they go back to the pool even when the transaction throws.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

/**
 * Built by IRcsGroupChatService$Stub.asInterface only when the binder does not belong to the
 * calling process.
 */
class IRcsGroupChatService$Stub$Proxy implements IRcsGroupChatService {
	/**
	 * The remote binder that every transaction goes to. asBinder returns it unchanged, so writing
	 * this proxy into a parcel sends the remote object and not a new one.
	 */
	private final IBinder mRemote;

	IRcsGroupChatService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void addGroupChatListener(IRcsGroupChatListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token lets the stub's enforceInterface reject parcels meant for another
			// interface; it must equal the stub's DESCRIPTOR.
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			// A null listener is sent as a null binder rather than failing here.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			// Flags 0 makes the call synchronous: transact blocks until the service has written
			// the reply.
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addGroupChatListener, data, reply, 0);
			// Rethrows on this side an exception the service wrote into the reply. It must come
			// before any result is read, because the status header comes first in the reply.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String createGroupChat(String[] participants, String subject, String geolocBlob) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			// Participants first, then subject, then geolocBlob; the stub reads them back in this
			// same order.
			data.writeStringArray(participants);
			data.writeString(subject);
			data.writeString(geolocBlob);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_createGroupChat, data, reply, 0);
			reply.readException();
			// The string that createGroupChat returned on the service side; a null written by the
			// stub comes back as null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setDisplayName(String chatId, String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			data.writeString(name);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_setDisplayName, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenResult sendMessage(String chatId, String body, String mime) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			data.writeString(body);
			data.writeString(mime);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
			// A leading int marks presence. 0 means the service returned null; any other value
			// means an IOblafenResult follows and is rebuilt through its CREATOR.
			return reply.readInt() != 0 ? (IOblafenResult) IOblafenResult.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addParticipants(String chatId, String[] participants) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			data.writeStringArray(participants);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addParticipants, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void acceptGroupChat(String chatId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_acceptGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void rejectGroupChat(String chatId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_rejectGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void leaveGroupChat(String chatId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendComposingNotification(String chatId, boolean isComposing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			// Booleans cross as ints, 1 for true and 0 for false; the stub treats any nonzero
			// value as true.
			data.writeInt(isComposing ? 1 : 0);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendComposingNotification, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public RcsGroupChatInfo getGroupChatInfo(String chatId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getGroupChatInfo, data, reply, 0);
			reply.readException();
			// Uses the same presence marker as sendMessage: 0 yields null, otherwise the
			// RcsGroupChatInfo is rebuilt from the reply.
			return reply.readInt() != 0 ? (RcsGroupChatInfo) RcsGroupChatInfo.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void leaveAllGroupChat() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			// Only the token is written, since the call takes no arguments.
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveAllGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getAllGroupChats() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getAllGroupChats, data, reply, 0);
			reply.readException();
			// createStringArray returns null when the service wrote a null array, so callers must
			// handle null as well as an empty array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Uri[] getComposingNotifications(String chatId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
			data.writeString(chatId);
			mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getComposingNotifications, data, reply, 0);
			reply.readException();
			// Each Uri is rebuilt through Uri.CREATOR; entries the service wrote as null come back
			// as null.
			return (Uri[]) reply.createTypedArray(Uri.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
