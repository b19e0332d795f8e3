/*
 * Client side of the RTMP connection interface. Each method writes the interface token and its
 * arguments into a fresh parcel, sends it with a synchronous transact using a code from
 * IMediaRTMPConnection$Stub, and rethrows any exception the remote side reported. None of the
 * calls reads a value from the reply.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMediaRTMPConnection$Stub$Proxy implements IMediaRTMPConnection {
	private final IBinder mRemote;

	/**
	 * Holds the remote binder; asBinder returns this same reference, so the proxy can be passed on
	 * in other binder calls.
	 */
	IMediaRTMPConnection$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void close() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnection");
			mRemote.transact(IMediaRTMPConnection$Stub.TRANSACTION_close, data, reply, 0);
			reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void play(boolean acceptVideoSwitch, boolean acceptAudioSwitch) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnection");
			// Each boolean is sent as 1 or 0, with the video flag first, and the stub reads them
			// in that order.
			data.writeInt(acceptVideoSwitch ? 1 : 0);
			data.writeInt(acceptAudioSwitch ? 1 : 0);
			mRemote.transact(IMediaRTMPConnection$Stub.TRANSACTION_play, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void publish(boolean videoOnly) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnection");
			data.writeInt(videoOnly ? 1 : 0);
			mRemote.transact(IMediaRTMPConnection$Stub.TRANSACTION_publish, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setListener(IMediaRTMPConnectionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnection");
			// A null listener is sent as a null binder, which the stub turns back into null.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IMediaRTMPConnection$Stub.TRANSACTION_setListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
