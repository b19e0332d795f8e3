/*
 * Delivers onScaChanged to a remote listener by writing the token, a presence flag and the
 * ISharedCallAppearance into a Parcel. It then makes a synchronous transaction and rethrows any
 * remote exception.
 */
package android.aidl.oblafen.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBroadworksScaListener$Stub$Proxy implements IBroadworksScaListener {
	private final IBinder mRemote;

	IBroadworksScaListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onScaChanged(ISharedCallAppearance appearance) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksScaListener");
			// Writes 1 and then the appearance, or 0 alone for null, matching the Stub's readInt
			// check.
			if (appearance != null) {
				data.writeInt(1);
				appearance.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBroadworksScaListener$Stub.TRANSACTION_onScaChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
