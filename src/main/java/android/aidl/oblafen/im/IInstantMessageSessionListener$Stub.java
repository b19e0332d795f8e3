/*
 * Receiving side of IInstantMessageSessionListener. A listener extends this Binder, and onTransact
 * decodes each of the six transaction codes into a call to the matching callback, then writes a
 * no-exception reply. asInterface gives callers the local object when the binder belongs to this
 * process; otherwise it wraps the binder in an IInstantMessageSessionListener$Stub$Proxy. The
 * codes and the read order in each case form the wire format shared with the proxy.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

public abstract class IInstantMessageSessionListener$Stub extends Binder implements IInstantMessageSessionListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessageSessionListener";
	/**
	 * Codes 1 to 6 identify the callbacks. They are the only link between a proxy call and the
	 * case that handles it.
	 */
	static final int TRANSACTION_onInstantMessageFailed = 1;
	static final int TRANSACTION_onInstantMessageReceived = 2;
	static final int TRANSACTION_onInstantMessageSuccessful = 3;
	static final int TRANSACTION_onParticipantsUpdate = 4;
	static final int TRANSACTION_onSessionStateChanged = 5;
	static final int TRANSACTION_onIncomingChatSession = 6;

	public IInstantMessageSessionListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder yields null, so a caller that passes no binder gets no listener rather than a
	 * proxy around nothing.
	 */
	public static IInstantMessageSessionListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// queryLocalInterface finds an object only if the constructor attached it in this process.
		// The instanceof check rejects an object of another type registered under the same
		// descriptor.
		if (iin != null && iin instanceof IInstantMessageSessionListener) {
			return (IInstantMessageSessionListener) iin;
		}
		return new IInstantMessageSessionListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// The framework's descriptor query is answered with DESCRIPTOR alone, and no token check
		// is made.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onInstantMessageFailed: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			String from = data.readString();
			int error = data.readInt();
			String message = data.readString();
			onInstantMessageFailed(contributionId, from, error, message);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onInstantMessageReceived: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			// Any nonzero int counts as true, matching the proxy's 1 or 0.
			boolean isComposing = data.readInt() != 0;
			String from = data.readString();
			String contentType = data.readString();
			byte[] content = data.createByteArray();
			String file = data.readString();
			onInstantMessageReceived(contributionId, isComposing, from, contentType, content, file);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onInstantMessageSuccessful: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			String from = data.readString();
			onInstantMessageSuccessful(contributionId, from);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onParticipantsUpdate: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			// Reads the length written by writeTypedArray and rebuilds each element with
			// IMParticipant.CREATOR.
			IMParticipant[] participants = (IMParticipant[]) data.createTypedArray(IMParticipant.CREATOR);
			onParticipantsUpdate(contributionId, participants);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSessionStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			boolean isGroup = data.readInt() != 0;
			int status = data.readInt();
			onSessionStateChanged(contributionId, isGroup, status);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onIncomingChatSession: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			boolean isMessage = data.readInt() != 0;
			onIncomingChatSession(contributionId, isMessage);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above fall through to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
