/*
 * Client side of the video recorder interface. Each call packs the token and arguments, makes a
 * synchronous transact with a code from IVideoRecorder$Stub, and rethrows any exception the remote
 * side reported. Only isRecording reads a result, an int that follows the exception marker.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoRecorder$Stub$Proxy implements IVideoRecorder {
	private final IBinder mRemote;

	/**
	 * The remote binder; asBinder returns it so the recorder can be passed along in other calls.
	 */
	IVideoRecorder$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public boolean isRecording() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_isRecording, data, reply, 0);
			reply.readException();
			// The result is read only after readException has consumed the exception header; any
			// non-zero int counts as true.
			return reply.readInt() != 0;
		} finally {
			// Both parcels return to the pool in finally, including when reading the reply throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void startRecording(String id, String profile, int length, int timeout) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			// Written in the order id, profile, length, timeout, which is the order the stub
			// reads. Both ints pass through unchanged, including zero and negative values.
			data.writeString(id);
			data.writeString(profile);
			data.writeInt(length);
			data.writeInt(timeout);
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_startRecording, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void stopRecording() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_stopRecording, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setRotationAngle(int angle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			// angle travels as a raw int; nothing on this side limits it to a range.
			data.writeInt(angle);
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_setRotationAngle, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setListener(IVideoRecorderListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			// A null listener travels as a null binder.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_setListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void close() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
			mRemote.transact(IVideoRecorder$Stub.TRANSACTION_close, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
