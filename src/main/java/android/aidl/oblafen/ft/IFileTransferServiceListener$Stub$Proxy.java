/*
 * Client-side proxy that hands an incoming file transfer to a remote listener in one blocking
 * transaction. It passes the session as a Binder so the listener can make calls on it.
 */
package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IFileTransferServiceListener$Stub$Proxy implements IFileTransferServiceListener {
	private final IBinder mRemote;

	IFileTransferServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onIncomingFileTransfer(IFileTransferSession session) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferServiceListener");
			// A null session goes out as a null Binder and arrives as null.
			data.writeStrongBinder(session != null ? session.asBinder() : null);
			mRemote.transact(IFileTransferServiceListener$Stub.TRANSACTION_onIncomingFileTransfer, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
