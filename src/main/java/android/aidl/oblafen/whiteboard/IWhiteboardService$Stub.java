/*
 * Service-side Binder base for IWhiteboardService: a subclass implements the three methods, and
 * onTransact decodes each request, calls the matching method and writes its result. asInterface
 * gives callers a usable IWhiteboardService from any IBinder, choosing between the local object
 * and a proxy.
 */
package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IWhiteboardService$Stub extends Binder implements IWhiteboardService {
	static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardService";
	/**
	 * These codes are what the proxy sends and onTransact switches on, so both ends must agree;
	 * changing a value breaks callers built against the old one.
	 */
	static final int TRANSACTION_addListener = 1;
	static final int TRANSACTION_createSession = 2;
	static final int TRANSACTION_getSession = 3;

	public IWhiteboardService$Stub() {
		// Registering the descriptor makes queryLocalInterface return this object, which is how
		// asInterface skips the proxy within one process.
		attachInterface(this, DESCRIPTOR);
	}

	public static IWhiteboardService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IWhiteboardService) {
			return (IWhiteboardService) iin;
		}
		return new IWhiteboardService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_addListener: {
			// enforceInterface checks the token the proxy wrote first and throws if it names
			// another interface, before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// The listener binder comes from the caller, so this is normally a proxy that
			// IWhiteboardServiceBinder later calls back through.
			IWhiteboardListener listener = IWhiteboardListener$Stub.asInterface(data.readStrongBinder());
			addListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_createSession: {
			data.enforceInterface(DESCRIPTOR);
			String target = data.readString();
			IWhiteboardSession result = createSession(target);
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_getSession: {
			data.enforceInterface(DESCRIPTOR);
			String uri = data.readString();
			IWhiteboardSession result = getSession(uri);
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
