/*
 * Client-side proxy for the serialized file transfer listener. It forwards seven callbacks to
 * mRemote as blocking Binder transactions: transfer state, progress, arrival, completion and
 * failure, each keyed by an id string, plus location share and location pull events. Each method
 * writes the interface token, then its arguments in the exact order the Stub reads them, sends its
 * transaction code and rethrows any exception from the reply. Both parcels are taken from the pool
 * on entry and returned in finally on every path.
 */
package android.aidl.oblafen.ft2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

class IFileTransferSerializedServiceListener$Stub$Proxy implements IFileTransferSerializedServiceListener {
	private final IBinder mRemote;

	IFileTransferSerializedServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onFileTransferStateChanged(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			data.writeString(id);
			// Flags 0 make this a two-way call, so the sender waits for the listener's method to
			// return before it continues.
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onFileTransferProgress(String id, double progress) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			data.writeString(id);
			// Progress is written after the id as a double, and no range is checked here; the
			// receiver gets the same value back from readDouble.
			data.writeDouble(progress);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferProgress, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onIncomingFileTransfer(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			data.writeString(id);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onIncomingFileTransfer, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onFileTransferComplete(String id, boolean success, int errorCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			data.writeString(id);
			// success is sent as int 1 or 0 ahead of errorCode, and the Stub reads them in that
			// order.
			data.writeInt(success ? 1 : 0);
			data.writeInt(errorCode);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferComplete, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onLocationShareReceived(LocationShareInfo locationShareInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			// A nullable Parcelable is framed by a presence int: 1 followed by the object's
			// fields, or just 0 for null. This tells the Stub whether to call CREATOR.
			if (locationShareInfo != null) {
				data.writeInt(1);
				// Flags 0 passed to writeToParcel mean the object is not being written as a return
				// value.
				locationShareInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onLocationShareReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onLocationPullReceived(String from, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			// from and text are read by position, so swapping them here without changing the Stub
			// would swap them at the listener.
			data.writeString(from);
			data.writeString(text);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onLocationPullReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onFileTransferFailed(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener");
			data.writeString(id);
			// Like the other calls, a failure on the listener side comes back through
			// readException as an exception thrown here.
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
