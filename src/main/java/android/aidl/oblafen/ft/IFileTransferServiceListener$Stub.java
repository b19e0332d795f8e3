/*
 * Base class for receiving incoming file transfer notices. onTransact accepts code 1, rebuilds the
 * IFileTransferSession from the passed Binder and calls onIncomingFileTransfer, then replies with
 * no exception. All other codes go to Binder.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IFileTransferServiceListener$Stub extends Binder implements IFileTransferServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferServiceListener";
	static final int TRANSACTION_onIncomingFileTransfer = 1;

	public IFileTransferServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IFileTransferServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IFileTransferServiceListener) {
			return (IFileTransferServiceListener) iin;
		}
		// A session Binder from another process lands here, so the listener talks to the session
		// through a proxy.
		return new IFileTransferServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onIncomingFileTransfer: {
			data.enforceInterface(DESCRIPTOR);
			// The session is used as the local object if its Binder lives in this process and as a
			// proxy otherwise; null stays null.
			IFileTransferSession session = IFileTransferSession$Stub.asInterface(data.readStrongBinder());
			onIncomingFileTransfer(session);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
