/*
 * Service-side base of the messaging binder interface: a subclass supplies the
 * IRcsMessagingService methods, and onTransact maps each incoming transaction code to one of them.
 * Every case first checks the interface token, reads arguments in the order the proxy wrote them
 * and calls the method. It then writes a no-exception header followed by any result. Listener and
 * session objects cross as binders and are wrapped or unwrapped through their own stubs.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSession$Stub;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRcsMessagingService$Stub extends Binder implements IRcsMessagingService {
	/**
	 * Token that enforceInterface checks on every call and that INTERFACE_TRANSACTION reports.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsMessagingService";
	/**
	 * Codes 1 to 17 in declaration order. The proxy sends the same constants, so renumbering one
	 * here changes which method a client call reaches.
	 */
	static final int TRANSACTION_chatOpened = 1;
	static final int TRANSACTION_endChat = 2;
	static final int TRANSACTION_addInstantMessageListener = 3;
	static final int TRANSACTION_addIsComposingListener = 4;
	static final int TRANSACTION_addBlockedUri = 5;
	static final int TRANSACTION_markMessageAsDisplayed = 6;
	static final int TRANSACTION_isComposing = 7;
	static final int TRANSACTION_notifyIsComposing = 8;
	static final int TRANSACTION_removeInstantMessageListener = 9;
	static final int TRANSACTION_removeIsComposingListener = 10;
	static final int TRANSACTION_sendMessage = 11;
	static final int TRANSACTION_getBlockedList = 12;
	static final int TRANSACTION_removeBlockedUri = 13;
	static final int TRANSACTION_isBlockedUri = 14;
	static final int TRANSACTION_extendToConference = 15;
	static final int TRANSACTION_getPendingVoicemailCount = 16;
	static final int TRANSACTION_sendFileInLargeMode = 17;

	public IRcsMessagingService$Stub() {
		// Lets asInterface in this process find this object by DESCRIPTOR.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder owned by this process yields the implementation itself,
	 * so calls bypass parceling; any other binder gets a new proxy.
	 */
	public static IRcsMessagingService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IRcsMessagingService) {
			return (IRcsMessagingService) iin;
		}
		return new IRcsMessagingService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_chatOpened: {
			// Throws instead of dispatching when the token in the parcel is not DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			chatOpened(uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_endChat: {
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			endChat(uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addInstantMessageListener: {
			data.enforceInterface(DESCRIPTOR);
			// The listener arrives as a binder and is turned into an IInstantMessageListener by
			// its stub before registration.
			IInstantMessageListener listener = IInstantMessageListener$Stub.asInterface(data.readStrongBinder());
			addInstantMessageListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addIsComposingListener: {
			data.enforceInterface(DESCRIPTOR);
			IIsComposingListener listener = IIsComposingListener$Stub.asInterface(data.readStrongBinder());
			addIsComposingListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addBlockedUri: {
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			addBlockedUri(uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_markMessageAsDisplayed: {
			data.enforceInterface(DESCRIPTOR);
			String messageId = data.readString();
			String remoteUri = data.readString();
			int result = markMessageAsDisplayed(messageId, remoteUri);
			reply.writeNoException();
			// The int result follows the no-exception header; the proxy reads them in that order.
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_isComposing: {
			data.enforceInterface(DESCRIPTOR);
			String uuid = data.readString();
			boolean result = isComposing(uuid);
			reply.writeNoException();
			// true is sent as 1 and false as 0.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_notifyIsComposing: {
			data.enforceInterface(DESCRIPTOR);
			String uuid = data.readString();
			// Any nonzero int counts as true.
			boolean state = data.readInt() != 0;
			notifyIsComposing(uuid, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeInstantMessageListener: {
			data.enforceInterface(DESCRIPTOR);
			IInstantMessageListener listener = IInstantMessageListener$Stub.asInterface(data.readStrongBinder());
			// The listener to remove is rebuilt from the binder in the same way as in the add
			// case.
			removeInstantMessageListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeIsComposingListener: {
			data.enforceInterface(DESCRIPTOR);
			IIsComposingListener listener = IIsComposingListener$Stub.asInterface(data.readStrongBinder());
			removeIsComposingListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessage: {
			data.enforceInterface(DESCRIPTOR);
			String to = data.readString();
			String msg = data.readString();
			sendMessage(to, msg);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBlockedList: {
			data.enforceInterface(DESCRIPTOR);
			String[] result = getBlockedList();
			reply.writeNoException();
			// A null array from the implementation is written as null and reaches the proxy as
			// null.
			reply.writeStringArray(result);
			return true;
		}
		case TRANSACTION_removeBlockedUri: {
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			removeBlockedUri(uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isBlockedUri: {
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			boolean result = isBlockedUri(uri);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_extendToConference: {
			data.enforceInterface(DESCRIPTOR);
			String callId = data.readString();
			// Reads callId, participants and subject in the proxy's write order.
			String[] participants = data.createStringArray();
			String subject = data.readString();
			IIMSession result = extendToConference(callId, participants, subject);
			reply.writeNoException();
			// Only the session's binder goes back; a null session is sent as a null binder.
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_getPendingVoicemailCount: {
			data.enforceInterface(DESCRIPTOR);
			int result = getPendingVoicemailCount();
			reply.writeNoException();
			// The count is written without any check.
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_sendFileInLargeMode: {
			data.enforceInterface(DESCRIPTOR);
			String to = data.readString();
			String filePath = data.readString();
			sendFileInLargeMode(to, filePath);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes fall through to the Binder default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
