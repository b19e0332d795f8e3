/*
 * Sends is-composing updates to a remote listener binder, packing the arguments into a parcel in
 * the same order IIsComposingListener$Stub reads them.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IIsComposingListener$Stub$Proxy implements IIsComposingListener {
	private final IBinder mRemote;

	IIsComposingListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Blocks until the remote side replies, because flags is 0. readException rethrows any
	 * exception the receiver reported, and both parcels are recycled even if transact fails.
	 */
	public void onIsComposingUpdate(String contributionId, String from, String to, boolean isComposing) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IIsComposingListener");
			data.writeString(contributionId);
			data.writeString(from);
			data.writeString(to);
			data.writeInt(isComposing ? 1 : 0);
			mRemote.transact(IIsComposingListener$Stub.TRANSACTION_onIsComposingUpdate, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
