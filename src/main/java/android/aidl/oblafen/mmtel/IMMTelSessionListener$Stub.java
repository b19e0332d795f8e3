/*
 * Receiving half of the session-listener interface: a local listener subclasses this Stub, and
 * onTransact turns each incoming transaction code back into a call on one of the seven abstract
 * methods. asInterface lets a caller holding a raw IBinder get either the local object itself or a
 * Proxy that forwards the calls over binder.
 */
package android.aidl.oblafen.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMMTelSessionListener$Stub extends Binder implements IMMTelSessionListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IMMTelSessionListener";
	/**
	 * Codes 1 to 7 are shared with the Proxy, which sends them by name; renumbering one side alone
	 * would route calls to the wrong method.
	 */
	static final int TRANSACTION_onSessionStateChanged = 1;
	static final int TRANSACTION_onVideoAccepted = 2;
	static final int TRANSACTION_onVideoOffered = 3;
	static final int TRANSACTION_onVideoRejected = 4;
	static final int TRANSACTION_onVideoRemoved = 5;
	static final int TRANSACTION_onCallHealth = 6;
	static final int TRANSACTION_onCallPropertiesChanged = 7;

	public IMMTelSessionListener$Stub() {
		// Registering the descriptor lets queryLocalInterface on this binder return the object
		// itself, which is how asInterface skips the Proxy inside one process.
		attachInterface(this, DESCRIPTOR);
	}

	public static IMMTelSessionListener asInterface(IBinder obj) {
		// A null binder yields null rather than a Proxy around nothing.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IMMTelSessionListener) {
			return (IMMTelSessionListener) iin;
		}
		return new IMMTelSessionListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onSessionStateChanged: {
			// Throws if the caller's token is not DESCRIPTOR, before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			int state = data.readInt();
			onSessionStateChanged(sessionId, state);
			// Reached only if the callback returns normally; the Proxy's readException then finds
			// no error.
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onVideoAccepted: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			onVideoAccepted(sessionId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onVideoOffered: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			int modType = data.readInt();
			onVideoOffered(sessionId, modType);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onVideoRejected: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			onVideoRejected(sessionId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onVideoRemoved: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			int reason = data.readInt();
			onVideoRemoved(sessionId, reason);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallHealth: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			int state = data.readInt();
			onCallHealth(sessionId, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallPropertiesChanged: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			onCallPropertiesChanged(sessionId);
			reply.writeNoException();
			return true;
		}
		}
		// Codes outside 1 to 7, other than INTERFACE_TRANSACTION, go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
