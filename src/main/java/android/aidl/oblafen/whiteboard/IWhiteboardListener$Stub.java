/*
 * Receives whiteboard sessions for a local listener. onTransact checks the interface token, turns
 * the received binder into an IWhiteboardSession through IWhiteboardSession$Stub.asInterface and
 * calls the abstract onWhiteboardSessionReceived. asInterface returns the local object in-process
 * and an IWhiteboardListener$Stub$Proxy otherwise.
 */
package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IWhiteboardListener$Stub extends Binder implements IWhiteboardListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardListener";
	static final int TRANSACTION_onWhiteboardSessionReceived = 1;

	public IWhiteboardListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IWhiteboardListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IWhiteboardListener) {
			return (IWhiteboardListener) iin;
		}
		return new IWhiteboardListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onWhiteboardSessionReceived: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the binder the proxy wrote with writeStrongBinder. The sender may have written
			// null in place of a session.
			IWhiteboardSession session = IWhiteboardSession$Stub.asInterface(data.readStrongBinder());
			onWhiteboardSessionReceived(session);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
