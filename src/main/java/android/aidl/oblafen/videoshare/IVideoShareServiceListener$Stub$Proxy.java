/*
 * Sends video share callbacks to a listener in another process. Each method writes the interface
 * token and its arguments into a pooled Parcel and makes a blocking transact call with flags 0. It
 * then rethrows any exception the remote side reported through readException. Both Parcels are
 * recycled in finally, even when transact or readException throws.
 */
package android.aidl.oblafen.videoshare;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoShareServiceListener$Stub$Proxy implements IVideoShareServiceListener {
	/**
	 * Binder of the remote listener. asBinder returns it, so the proxy can itself be passed across
	 * a connection.
	 */
	private final IBinder mRemote;

	IVideoShareServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onVideoShareStateChanged(boolean out, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
			// Booleans are sent as ints, 1 for true and 0 for false. This one must come before
			// state to match the order in which the Stub reads them.
			data.writeInt(out ? 1 : 0);
			data.writeInt(state);
			mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onVideoShareStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCallHealthChanged(int health) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
			data.writeInt(health);
			mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onCallHealthChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onRemoteIsRecording(boolean recording) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
			data.writeInt(recording ? 1 : 0);
			mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onRemoteIsRecording, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
