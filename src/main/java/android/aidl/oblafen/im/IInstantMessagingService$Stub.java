/*
 * Receives incoming binder calls for the instant-messaging service and turns each one into a call
 * on the abstract methods a subclass implements. onTransact matches the transaction code and
 * checks the interface token. It then reads the arguments in the exact order the caller wrote
 * them, calls the method, and writes a no-exception marker followed by any result. asInterface
 * works in the other direction for a caller: it returns the local object when the binder lives in
 * the same process, and otherwise wraps the binder in IInstantMessagingService$Stub$Proxy.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class IInstantMessagingService$Stub extends Binder implements IInstantMessagingService {
	/**
	 * Interface token. The token each caller writes must equal this string, or enforceInterface
	 * rejects the call, and the same string answers INTERFACE_TRANSACTION, so changing it on one
	 * side breaks calls from peers built against the old value.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessagingService";
	/**
	 * Transaction codes 1 to 14 must match the codes a caller sends; renumbering them on one side
	 * only would send calls to the wrong method.
	 */
	static final int TRANSACTION_sendMessage = 1;
	static final int TRANSACTION_sendMessageWithHeaders = 2;
	static final int TRANSACTION_setInstantMessageListener = 3;
	static final int TRANSACTION_setIsComposingListener = 4;
	static final int TRANSACTION_setSessionListener = 5;
	static final int TRANSACTION_getSessionForUser = 6;
	static final int TRANSACTION_getSessionWithId = 7;
	static final int TRANSACTION_startGroupIMSession = 8;
	static final int TRANSACTION_rejoinGroupIMSession = 9;
	static final int TRANSACTION_sendSmsOverIp = 10;
	static final int TRANSACTION_leaveIMSessionWithContributionID = 11;
	static final int TRANSACTION_leaveAllIMSession = 12;
	static final int TRANSACTION_sendMessageInSession = 13;
	static final int TRANSACTION_addParticipantToSession = 14;

	/**
	 * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it, which
	 * lets asInterface skip the proxy within the same process.
	 */
	public IInstantMessagingService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder whose local interface is found and has this type is
	 * returned as it is. Any other binder, including one from another process, is wrapped in a new
	 * proxy on each call.
	 */
	public static IInstantMessagingService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IInstantMessagingService) {
			return (IInstantMessagingService) iin;
		}
		return new IInstantMessagingService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * Every handled case except the descriptor query calls enforceInterface first, then reads
	 * fields in the order and types the caller wrote; a reordered read would pair values with the
	 * wrong parameters. If an implementation method throws, writeNoException is not reached here.
	 */
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the descriptor query without checking an interface token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_sendMessage: {
			data.enforceInterface(DESCRIPTOR);
			String to = data.readString();
			String message = data.readString();
			// Booleans travel as ints: 0 reads as false and any other value, such as 1, reads as
			// true.
			boolean isComposing = data.readInt() != 0;
			String result = sendMessage(to, message, isComposing);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_sendMessageWithHeaders: {
			data.enforceInterface(DESCRIPTOR);
			String to = data.readString();
			// createByteArray gives null when the caller sent a null array, and that null is
			// passed on unchanged.
			byte[] content = data.createByteArray();
			String contentType = data.readString();
			// Map values are rebuilt with this class's loader, so any custom value class in
			// headers must be loadable from it.
			Map headers = data.readHashMap(getClass().getClassLoader());
			boolean isComposing = data.readInt() != 0;
			String result = sendMessageWithHeaders(to, content, contentType, headers, isComposing);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_setInstantMessageListener: {
			data.enforceInterface(DESCRIPTOR);
			// A null binder becomes a null listener through asInterface; a binder from another
			// process is wrapped, so later callbacks go back over binder.
			IInstantMessageListener listener = IInstantMessageListener$Stub.asInterface(data.readStrongBinder());
			setInstantMessageListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setIsComposingListener: {
			data.enforceInterface(DESCRIPTOR);
			IIsComposingListener listener = IIsComposingListener$Stub.asInterface(data.readStrongBinder());
			setIsComposingListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setSessionListener: {
			data.enforceInterface(DESCRIPTOR);
			IInstantMessageSessionListener listener = IInstantMessageSessionListener$Stub.asInterface(data.readStrongBinder());
			setSessionListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getSessionForUser: {
			data.enforceInterface(DESCRIPTOR);
			String from = data.readString();
			IIMSession result = getSessionForUser(from);
			reply.writeNoException();
			// A null session is sent as a null binder; otherwise the session's binder reference
			// travels, so the caller talks to the same session object.
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_getSessionWithId: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			IIMSession result = getSessionWithId(sessionId);
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_startGroupIMSession: {
			data.enforceInterface(DESCRIPTOR);
			// createStringArray gives null when the caller sent a null array, and
			// startGroupIMSession receives that null.
			String[] to = data.createStringArray();
			String subject = data.readString();
			String uri = data.readString();
			IIMSession result = startGroupIMSession(to, subject, uri);
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_rejoinGroupIMSession: {
			data.enforceInterface(DESCRIPTOR);
			// uri is read before subject here, which is the reverse of the order
			// startGroupIMSession reads the same two fields.
			String uri = data.readString();
			String subject = data.readString();
			IIMSession result = rejoinGroupIMSession(uri, subject);
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_sendSmsOverIp: {
			data.enforceInterface(DESCRIPTOR);
			String to = data.readString();
			String message = data.readString();
			String result = sendSmsOverIp(to, message);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_leaveIMSessionWithContributionID: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			leaveIMSessionWithContributionID(contributionId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_leaveAllIMSession: {
			data.enforceInterface(DESCRIPTOR);
			leaveAllIMSession();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessageInSession: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String message = data.readString();
			// The returned error object is sent as data after the no-exception marker: a 1
			// followed by its parcelled form, or a lone 0 for null. The caller therefore sees a
			// normal reply in both cases.
			IOblafenException result = sendMessageInSession(sessionId, message);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_addParticipantToSession: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String participant = data.readString();
			IOblafenException result = addParticipantToSession(sessionId, participant);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		}
		// Codes not handled above go to Binder, which handles its own system codes and otherwise
		// returns false.
		return super.onTransact(code, data, reply, flags);
	}
}
