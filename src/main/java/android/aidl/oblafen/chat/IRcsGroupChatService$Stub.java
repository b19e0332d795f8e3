/*
 * Service-side base of the group chat binder interface: a concrete service extends it and
 * implements the IRcsGroupChatService methods. onTransact turns each incoming parcel back into one
 * of those calls, reading arguments in the exact order the proxy wrote them. Each reply starts
 * with a no-exception header before any result, so the proxy's readException can parse it.
 * asInterface picks between the local object and a proxy.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

public abstract class IRcsGroupChatService$Stub extends Binder implements IRcsGroupChatService {
	/**
	 * Interface token that the proxy writes and enforceInterface checks; changing it on one side
	 * only makes every call fail that check.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsGroupChatService";
	/**
	 * Transaction codes shared with the proxy, starting at 1. Renumbering on one side only would
	 * make a call run a different method.
	 */
	static final int TRANSACTION_addGroupChatListener = 1;
	static final int TRANSACTION_createGroupChat = 2;
	static final int TRANSACTION_setDisplayName = 3;
	static final int TRANSACTION_sendMessage = 4;
	static final int TRANSACTION_addParticipants = 5;
	static final int TRANSACTION_acceptGroupChat = 6;
	static final int TRANSACTION_rejectGroupChat = 7;
	static final int TRANSACTION_leaveGroupChat = 8;
	static final int TRANSACTION_sendComposingNotification = 9;
	static final int TRANSACTION_getGroupChatInfo = 10;
	static final int TRANSACTION_leaveAllGroupChat = 11;
	static final int TRANSACTION_getAllGroupChats = 12;
	static final int TRANSACTION_getComposingNotifications = 13;

	public IRcsGroupChatService$Stub() {
		// Registering this object under DESCRIPTOR lets queryLocalInterface find it when a caller
		// in the same process uses asInterface.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder. When the binder lives in this process it returns the local
	 * implementation, so calls skip parceling; otherwise it returns a new proxy around the binder.
	 */
	public static IRcsGroupChatService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IRcsGroupChatService) {
			return (IRcsGroupChatService) iin;
		}
		return new IRcsGroupChatService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the framework's descriptor query with the interface token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_addGroupChatListener: {
			data.enforceInterface(DESCRIPTOR);
			// The listener binder is wrapped by IRcsGroupChatListener$Stub.asInterface before the
			// implementation sees it.
			IRcsGroupChatListener listener = IRcsGroupChatListener$Stub.asInterface(data.readStrongBinder());
			addGroupChatListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_createGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			String[] participants = data.createStringArray();
			String subject = data.readString();
			String geolocBlob = data.readString();
			// The implementation runs only after all three arguments are read; the header is
			// written before the result string.
			String result = createGroupChat(participants, subject, geolocBlob);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_setDisplayName: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String name = data.readString();
			setDisplayName(chatId, name);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessage: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String body = data.readString();
			String mime = data.readString();
			IOblafenResult result = sendMessage(chatId, body, mime);
			reply.writeNoException();
			// Writes 1 and then the parceled result, or 0 alone for null; the proxy reads this
			// marker to decide whether a result follows.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_addParticipants: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String[] participants = data.createStringArray();
			addParticipants(chatId, participants);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_acceptGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			acceptGroupChat(chatId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_rejectGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			rejectGroupChat(chatId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_leaveGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			leaveGroupChat(chatId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendComposingNotification: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			// Any nonzero int is taken as true.
			boolean isComposing = data.readInt() != 0;
			sendComposingNotification(chatId, isComposing);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getGroupChatInfo: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			RcsGroupChatInfo result = getGroupChatInfo(chatId);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_leaveAllGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			leaveAllGroupChat();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getAllGroupChats: {
			data.enforceInterface(DESCRIPTOR);
			String[] result = getAllGroupChats();
			reply.writeNoException();
			// A null array is written so that the proxy's createStringArray returns null.
			reply.writeStringArray(result);
			return true;
		}
		case TRANSACTION_getComposingNotifications: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			Uri[] result = getComposingNotifications(chatId);
			reply.writeNoException();
			// writeTypedArray writes a length and then each Uri, with a null marker for null
			// entries.
			reply.writeTypedArray(result, 0);
			return true;
		}
		}
		// Codes not handled above go to the Binder default.
		return super.onTransact(code, data, reply, flags);
	}
}
