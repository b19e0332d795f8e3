/*
 * Client-side proxy that reports one file transfer's progress, state and end to a remote listener
 * through mRemote, using one blocking transaction per call. Each method writes the interface token
 * and then its arguments in the order IFileTransferListener$Stub reads them. It rethrows any
 * exception the listener raised.
 */
package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IFileTransferListener$Stub$Proxy implements IFileTransferListener {
	private final IBinder mRemote;

	IFileTransferListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onFileTransferProgress(long transferredSize, long totalSize) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferListener");
			// Both sizes go as 64-bit longs, so a count above 2147483647 bytes still arrives
			// exactly; transferredSize is written first and the Stub reads it first.
			data.writeLong(transferredSize);
			data.writeLong(totalSize);
			mRemote.transact(IFileTransferListener$Stub.TRANSACTION_onFileTransferProgress, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onFileTransferStateChanged(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferListener");
			data.writeInt(state);
			mRemote.transact(IFileTransferListener$Stub.TRANSACTION_onFileTransferStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onFileTransferTerminated(boolean successful, int reason, String errorMsg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferListener");
			// The flag is sent as int 1 or 0, and the Stub reads any nonzero value as true.
			data.writeInt(successful ? 1 : 0);
			data.writeInt(reason);
			// errorMsg may be null, because writeString encodes null and readString on the far
			// side returns null.
			data.writeString(errorMsg);
			mRemote.transact(IFileTransferListener$Stub.TRANSACTION_onFileTransferTerminated, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
