/*
 * Sends the recording-complete event to a listener in another process as a synchronous binder
 * call.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoRecorderListener$Stub$Proxy implements IVideoRecorderListener {
	private final IBinder mRemote;

	IVideoRecorderListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * The flag is written as 1 or 0 before storageRemaining, the order the stub reads. A reported
	 * remote exception is rethrown, and both parcels are recycled in every case.
	 */
	public void onVideoRecordingComplete(boolean recordComplete, int storageRemaining) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorderListener");
			data.writeInt(recordComplete ? 1 : 0);
			data.writeInt(storageRemaining);
			mRemote.transact(IVideoRecorderListener$Stub.TRANSACTION_onVideoRecordingComplete, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
