/*
 * Client-side proxy for group chat listener callbacks, used to deliver events to a listener living
 * in another process. Each method writes the interface token and then its arguments in a fixed
 * order. It makes a blocking transact on the wrapped IBinder with a code from
 * IRcsGroupChatListener$Stub, rethrows any exception from the reply, and recycles both parcels in
 * finally.
 */
package android.aidl.oblafen.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IRcsGroupChatListener$Stub$Proxy implements IRcsGroupChatListener {
	private final IBinder mRemote;

	IRcsGroupChatListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onNewGroupChat(String chatId, String subject, String[] participants, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeString(subject);
			// writeStringArray stores a length before the elements (-1 for a null array), so the
			// stub's createStringArray restores either null or an array of the same length.
			data.writeStringArray(participants);
			// type goes last, after the array, matching the read order in onTransact.
			data.writeInt(type);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onNewGroupChat, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Six arguments are sent as five strings followed by one int; onTransact reads them in this
	 * same order, so adding or reordering a parameter must change both sides.
	 */
	public void onGroupMessage(String chatId, String formattedSender, String senders, String msgId, String mime, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeString(formattedSender);
			data.writeString(senders);
			data.writeString(msgId);
			data.writeString(mime);
			data.writeInt(state);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onGroupMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onParticipantChange(String chatId, String uri, int change, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeString(uri);
			// change is written before state; because both are plain ints, swapping them on one
			// side only would silently exchange their values on the other.
			data.writeInt(change);
			data.writeInt(state);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onParticipantChange, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onConnectivityChange(String chatId, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeInt(state);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onConnectivityChange, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onComposing(String chatId, String[] composing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			// An empty composing array arrives as an empty array and a null one as null.
			data.writeStringArray(composing);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onComposing, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onChatMessageFailed(String chatId, String msgId, int reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeString(msgId);
			// reason follows msgId; onChatMessageSucceeded sends the same two strings without it,
			// under its own transaction code.
			data.writeInt(reason);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onChatMessageSucceeded(String chatId, String msgId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
			data.writeString(chatId);
			data.writeString(msgId);
			mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageSucceeded, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
