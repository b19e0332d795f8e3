/*
 * Receives session callbacks over Binder and routes them to the abstract ISessionServiceListener
 * methods that a subclass implements. asInterface chooses the local object or a Proxy, and
 * onTransact decodes each call by its transaction code, reading the fields in the order the Proxy
 * wrote them.
 */
package android.aidl.oblafen.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISessionServiceListener$Stub extends Binder implements ISessionServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.session.ISessionServiceListener";
	/**
	 * Codes 1 to 3 must match what the Proxy sends; the Proxy refers to these constants directly.
	 */
	static final int TRANSACTION_onSessionReceived = 1;
	static final int TRANSACTION_onSessionStateChanged = 2;
	static final int TRANSACTION_onSessionDataReceived = 3;

	public ISessionServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static ISessionServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A binder from this process that already carries the interface is returned as is, so
		// callbacks become direct calls.
		if (iin != null && iin instanceof ISessionServiceListener) {
			return (ISessionServiceListener) iin;
		}
		return new ISessionServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onSessionReceived: {
			// Rejects parcels whose token is not DESCRIPTOR before reading any fields.
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String from = data.readString();
			String contentType = data.readString();
			onSessionReceived(sessionId, from, contentType);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSessionStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			// The state int is passed to the implementation unchanged.
			int state = data.readInt();
			onSessionStateChanged(sessionId, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSessionDataReceived: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String from = data.readString();
			// createByteArray returns a new array, or null when the Proxy sent a null payload.
			byte[] payload = data.createByteArray();
			onSessionDataReceived(sessionId, from, payload);
			reply.writeNoException();
			return true;
		}
		}
		// Other codes, including unknown ones, get Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
