/*
 * Sends RTMP playback and publish events to a listener in another process. Each of the six methods
 * writes the token, the connection as a binder reference and any int argument, then makes a
 * synchronous transact and rethrows an exception the listener reported. Because the connection
 * travels as a binder, the receiver gets a handle to the same connection and can call back into
 * it.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMediaRTMPConnectionListener$Stub$Proxy implements IMediaRTMPConnectionListener {
	private final IBinder mRemote;

	/**
	 * The listener's remote binder; every event goes to it.
	 */
	IMediaRTMPConnectionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * conn is written before errorCode, and the stub reads the binder first and the int second, so
	 * swapping the writes would misread both.
	 */
	public void onPlaybackFailed(IMediaRTMPConnection conn, int errorCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			// A null conn is written as a null binder and arrives as null.
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			data.writeInt(errorCode);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onPlaybackFailed, data, reply, 0);
			// A failed transact throws RemoteException itself; readException covers the other
			// case, rethrowing an exception the listener side wrote into its reply.
			reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when the call throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void onPlaybackStarted(IMediaRTMPConnection conn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onPlaybackStarted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPlaybackStopped(IMediaRTMPConnection conn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onPlaybackStopped, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPublishFailed(IMediaRTMPConnection conn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onPublishFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPublishStarted(IMediaRTMPConnection conn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onPublishStarted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * count is sent as a plain int, with no range check on either side.
	 */
	public void onWatcherCount(IMediaRTMPConnection conn, int count) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaRTMPConnectionListener");
			data.writeStrongBinder(conn != null ? conn.asBinder() : null);
			data.writeInt(count);
			mRemote.transact(IMediaRTMPConnectionListener$Stub.TRANSACTION_onWatcherCount, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
