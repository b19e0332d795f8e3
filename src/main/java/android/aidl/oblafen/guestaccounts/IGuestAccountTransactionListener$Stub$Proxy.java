/*
 * Client-side proxy that turns an onReferSent call into a blocking Binder transaction on the
 * remote listener. It writes the interface token, the success flag and the error text, then waits
 * for the reply.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IGuestAccountTransactionListener$Stub$Proxy implements IGuestAccountTransactionListener {
	private final IBinder mRemote;

	IGuestAccountTransactionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onReferSent(boolean success, String error) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountTransactionListener");
			// The boolean travels as an int, 1 or 0, and the stub reads any nonzero value as true.
			data.writeInt(success ? 1 : 0);
			data.writeString(error);
			mRemote.transact(IGuestAccountTransactionListener$Stub.TRANSACTION_onReferSent, data, reply, 0);
			// Rethrows any exception that the remote side wrote into the reply.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
