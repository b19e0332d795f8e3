/*
 * Service-side base for an IM session. A subclass implements the nineteen session methods, and
 * onTransact maps each incoming transaction code to one of them, reading arguments and writing
 * results in the layout the proxy expects. asInterface hands back the object itself when it lives
 * in the caller's process, and a proxy otherwise. Each numbered case checks the interface token
 * first and writes the no-exception marker before any result.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;

public abstract class IIMSession$Stub extends Binder implements IIMSession {
	/**
	 * The proxy writes this interface token and enforceInterface checks it. It is also the answer
	 * to INTERFACE_TRANSACTION queries.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.im.IIMSession";
	/**
	 * Codes run from 1 to 19 in alphabetical method order. The proxy sends the same constants, so
	 * inserting or reordering one shifts calls onto the wrong method.
	 */
	static final int TRANSACTION_accept = 1;
	static final int TRANSACTION_addParticipant = 2;
	static final int TRANSACTION_dropConfParticipant = 3;
	static final int TRANSACTION_getContributionId = 4;
	static final int TRANSACTION_getInitiatorUri = 5;
	static final int TRANSACTION_getParticipants = 6;
	static final int TRANSACTION_getRemoteDisplayName = 7;
	static final int TRANSACTION_getRemoteUri = 8;
	static final int TRANSACTION_getSessionId = 9;
	static final int TRANSACTION_getState = 10;
	static final int TRANSACTION_getSubject = 11;
	static final int TRANSACTION_getWhoIsComposing = 12;
	static final int TRANSACTION_initGroupChat = 13;
	static final int TRANSACTION_isGroupChat = 14;
	static final int TRANSACTION_isIncoming = 15;
	static final int TRANSACTION_isMostRecent = 16;
	static final int TRANSACTION_notifyIsComposing = 17;
	static final int TRANSACTION_sendMessage = 18;
	static final int TRANSACTION_terminate = 19;

	public IIMSession$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder whose local interface is an IIMSession is returned as is,
	 * so calls stay direct in-process calls.
	 */
	public static IIMSession asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IIMSession) {
			return (IIMSession) iin;
		}
		return new IIMSession$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the standard descriptor query without enforcing the token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_accept: {
			data.enforceInterface(DESCRIPTOR);
			accept();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addParticipant: {
			data.enforceInterface(DESCRIPTOR);
			String remoteUri = data.readString();
			IOblafenException result = addParticipant(remoteUri);
			reply.writeNoException();
			// A null result is sent as flag 0 alone. Otherwise flag 1 precedes the exception's own
			// fields, which the proxy reads back through CREATOR.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_dropConfParticipant: {
			data.enforceInterface(DESCRIPTOR);
			String remoteUri = data.readString();
			// Arguments are read in the order the proxy wrote them: remoteUri, then reason.
			String reason = data.readString();
			dropConfParticipant(remoteUri, reason);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getContributionId: {
			data.enforceInterface(DESCRIPTOR);
			String result = getContributionId();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getInitiatorUri: {
			data.enforceInterface(DESCRIPTOR);
			Uri result = getInitiatorUri();
			reply.writeNoException();
			// The same flag scheme as for exceptions lets a null initiator Uri reach the proxy as
			// null.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getParticipants: {
			data.enforceInterface(DESCRIPTOR);
			List result = getParticipants();
			reply.writeNoException();
			// writeList writes null and each element according to its own type. An element of a
			// type Parcel cannot write makes the reply fail.
			reply.writeList(result);
			return true;
		}
		case TRANSACTION_getRemoteDisplayName: {
			data.enforceInterface(DESCRIPTOR);
			String result = getRemoteDisplayName();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getRemoteUri: {
			data.enforceInterface(DESCRIPTOR);
			String result = getRemoteUri();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getSessionId: {
			data.enforceInterface(DESCRIPTOR);
			String result = getSessionId();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getState: {
			data.enforceInterface(DESCRIPTOR);
			int result = getState();
			reply.writeNoException();
			// The state int is written unchanged, with no validation of its range.
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getSubject: {
			data.enforceInterface(DESCRIPTOR);
			String result = getSubject();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getWhoIsComposing: {
			data.enforceInterface(DESCRIPTOR);
			List result = getWhoIsComposing();
			reply.writeNoException();
			reply.writeList(result);
			return true;
		}
		case TRANSACTION_initGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			initGroupChat();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isGroupChat: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isGroupChat();
			reply.writeNoException();
			// Booleans go out as 1 or 0, as in the two cases that follow.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_isIncoming: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isIncoming();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_isMostRecent: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isMostRecent();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_notifyIsComposing: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int counts as composing.
			boolean isComposing = data.readInt() != 0;
			notifyIsComposing(isComposing);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessage: {
			data.enforceInterface(DESCRIPTOR);
			String message = data.readString();
			IOblafenException result = sendMessage(message);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				// Same flag-then-fields layout as addParticipant, so the proxy decodes both
				// results with the same code.
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_terminate: {
			data.enforceInterface(DESCRIPTOR);
			terminate();
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
