/*
 * Client-side proxy that forwards the two emergency listener callbacks to mRemote as blocking
 * Binder transactions. Each method writes the interface token first and rethrows any exception the
 * listener reported.
 */
package android.aidl.oblafen.emergency;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IEmergencyServiceListener$Stub$Proxy implements IEmergencyServiceListener {
	private final IBinder mRemote;

	IEmergencyServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onError(String reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyServiceListener");
			data.writeString(reason);
			// Flags 0 mean the caller blocks until the listener's onError finishes, so a slow
			// listener delays the sender.
			mRemote.transact(IEmergencyServiceListener$Stub.TRANSACTION_onError, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onEmergencyService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyServiceListener");
			// Only the token is sent here, so the other side has no arguments to decode.
			mRemote.transact(IEmergencyServiceListener$Stub.TRANSACTION_onEmergencyService, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
