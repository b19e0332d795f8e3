/*
 * Reports the progress of a video file transfer to a listener in another process. Each call writes
 * the interface token and its arguments, blocks on transact and rethrows any remote exception.
 * Both Parcels are recycled in finally.
 */
package android.aidl.oblafen.voicemail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IProgressListener$Stub$Proxy implements IProgressListener {
	private final IBinder mRemote;

	IProgressListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onTransferComplete(String videoPath) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IProgressListener");
			// videoPath may be null, because writeString and the Stub's readString carry null
			// through.
			data.writeString(videoPath);
			mRemote.transact(IProgressListener$Stub.TRANSACTION_onTransferComplete, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends only the interface token, so no detail about the error crosses the connection.
	 */
	public void onTransferError() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IProgressListener");
			mRemote.transact(IProgressListener$Stub.TRANSACTION_onTransferError, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onTransferProgress(long videoFileSize, long progress) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IProgressListener");
			// Written as two 64-bit longs, size first, in the order in which the Stub reads them
			// back.
			data.writeLong(videoFileSize);
			data.writeLong(progress);
			mRemote.transact(IProgressListener$Stub.TRANSACTION_onTransferProgress, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
