/*
 * Receiving side of the group chat listener callbacks. onTransact checks the interface token,
 * reads the arguments for the given transaction code in the order the proxy wrote them, calls the
 * matching abstract method implemented by a subclass, and writes an empty no-exception reply.
 * asInterface returns the local object for a binder in this process and a proxy otherwise.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRcsGroupChatListener$Stub extends Binder implements IRcsGroupChatListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsGroupChatListener";
	/**
	 * The proxy refers to these same constants, so a change here reaches both sides together.
	 */
	static final int TRANSACTION_onNewGroupChat = 1;
	static final int TRANSACTION_onGroupMessage = 2;
	static final int TRANSACTION_onParticipantChange = 3;
	static final int TRANSACTION_onConnectivityChange = 4;
	static final int TRANSACTION_onComposing = 5;
	static final int TRANSACTION_onChatMessageFailed = 6;
	static final int TRANSACTION_onChatMessageSucceeded = 7;

	public IRcsGroupChatListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IRcsGroupChatListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A local listener is returned as is, so its methods run directly on the calling thread
		// with no parceling.
		if (iin != null && iin instanceof IRcsGroupChatListener) {
			return (IRcsGroupChatListener) iin;
		}
		return new IRcsGroupChatListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onNewGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String subject = data.readString();
			// createStringArray allocates a fresh array, or returns null when the proxy sent a
			// null array.
			String[] participants = data.createStringArray();
			int type = data.readInt();
			onNewGroupChat(chatId, subject, participants, type);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onGroupMessage: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String formattedSender = data.readString();
			String senders = data.readString();
			String msgId = data.readString();
			String mime = data.readString();
			int state = data.readInt();
			// If the subclass method throws, the exception leaves onTransact before
			// writeNoException is written.
			onGroupMessage(chatId, formattedSender, senders, msgId, mime, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onParticipantChange: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String uri = data.readString();
			int change = data.readInt();
			int state = data.readInt();
			onParticipantChange(chatId, uri, change, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onConnectivityChange: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			int state = data.readInt();
			onConnectivityChange(chatId, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onComposing: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String[] composing = data.createStringArray();
			onComposing(chatId, composing);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onChatMessageFailed: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String msgId = data.readString();
			int reason = data.readInt();
			onChatMessageFailed(chatId, msgId, reason);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onChatMessageSucceeded: {
			data.enforceInterface(DESCRIPTOR);
			String chatId = data.readString();
			String msgId = data.readString();
			onChatMessageSucceeded(chatId, msgId);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes fall through to Binder.onTransact, which handles the framework's own codes
		// and otherwise returns false.
		return super.onTransact(code, data, reply, flags);
	}
}
