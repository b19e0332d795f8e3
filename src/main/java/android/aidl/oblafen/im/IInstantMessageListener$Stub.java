/*
 * Receiving side of IInstantMessageListener. A concrete listener subclasses this Binder and
 * implements the four callbacks, and onTransact unpacks each incoming transaction and calls the
 * matching one. asInterface turns an IBinder into a listener. It returns the object itself when
 * the binder lives in this process, and otherwise wraps it in an
 * IInstantMessageListener$Stub$Proxy that sends calls across processes. The transaction codes and
 * the read order in each case must stay in step with the proxy's writes.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class IInstantMessageListener$Stub extends Binder implements IInstantMessageListener {
	/**
	 * Interface token. The proxy writes it first in every call, and enforceInterface checks it
	 * before any argument is read.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessageListener";
	/**
	 * One transaction code for each callback, numbered 1 to 4. The proxy and this stub both use
	 * these constants, so renumbering here changes both sides together.
	 */
	static final int TRANSACTION_onInstantMessageReceived = 1;
	static final int TRANSACTION_onInstantMessageSentConfirmation = 2;
	static final int TRANSACTION_onPendingVoicemailIndicator = 3;
	static final int TRANSACTION_onMessageStored = 4;

	/**
	 * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
	 * find it within the same process.
	 */
	public IInstantMessageListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IInstantMessageListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A non-null local interface means the binder is a stub in this process, so it is used
		// directly with no parceling.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IInstantMessageListener) {
			return (IInstantMessageListener) iin;
		}
		return new IInstantMessageListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onInstantMessageReceived: {
			data.enforceInterface(DESCRIPTOR);
			String from = data.readString();
			String to = data.readString();
			String contributionId = data.readString();
			byte[] content = data.createByteArray();
			String contentType = data.readString();
			// This class's loader resolves any Parcelable or Serializable values that the proxy
			// wrote with writeMap.
			Map headers = data.readHashMap(getClass().getClassLoader());
			onInstantMessageReceived(from, to, contributionId, content, contentType, headers);
			// Written after the callback returns, so the proxy's readException finds a success
			// marker before its call completes.
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onInstantMessageSentConfirmation: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			boolean accepted = data.readInt() != 0;
			int statusCode = data.readInt();
			String reasonPhrase = data.readString();
			onInstantMessageSentConfirmation(contributionId, accepted, statusCode, reasonPhrase);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPendingVoicemailIndicator: {
			data.enforceInterface(DESCRIPTOR);
			int newMsgCount = data.readInt();
			String uri = data.readString();
			onPendingVoicemailIndicator(newMsgCount, uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onMessageStored: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			String from = data.readString();
			String to = data.readString();
			onMessageStored(id, from, to);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above go to Binder.onTransact, which handles the framework's own codes
		// and returns false for any others.
		return super.onTransact(code, data, reply, flags);
	}
}
