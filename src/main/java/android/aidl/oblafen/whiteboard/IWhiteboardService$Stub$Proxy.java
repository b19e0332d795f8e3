package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IWhiteboardService$Stub$Proxy implements IWhiteboardService {
	private final IBinder mRemote;

	IWhiteboardService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void addListener(IWhiteboardListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
			// A null listener is sent as a null binder, and the stub's asInterface then hands null
			// to addListener.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IWhiteboardService$Stub.TRANSACTION_addListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IWhiteboardSession createSession(String target) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
			data.writeString(target);
			mRemote.transact(IWhiteboardService$Stub.TRANSACTION_createSession, data, reply, 0);
			reply.readException();
			// The reply holds the session's binder; asInterface yields null for a null binder, the
			// object itself when the session lives in this process, or a new proxy otherwise.
			return IWhiteboardSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IWhiteboardSession getSession(String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
			data.writeString(uri);
			mRemote.transact(IWhiteboardService$Stub.TRANSACTION_getSession, data, reply, 0);
			reply.readException();
			return IWhiteboardSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
