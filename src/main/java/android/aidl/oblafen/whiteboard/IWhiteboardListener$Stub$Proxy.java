/*
 * Passes a whiteboard session to a remote listener as a binder, so the receiver gets a handle it
 * can call through rather than a copy. The call blocks on transact and recycles both Parcels in
 * finally.
 */
package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IWhiteboardListener$Stub$Proxy implements IWhiteboardListener {
	private final IBinder mRemote;

	IWhiteboardListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardListener");
			data.writeStrongBinder(session != null ? session.asBinder() : null);
			mRemote.transact(IWhiteboardListener$Stub.TRANSACTION_onWhiteboardSessionReceived, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
