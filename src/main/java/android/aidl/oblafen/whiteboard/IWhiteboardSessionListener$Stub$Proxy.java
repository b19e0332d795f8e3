/*
 * Handle on a session listener that lives in another process; IWhiteboardSessionBinder's relay
 * calls it once per session event. Each callback parcels its arguments after the interface token,
 * makes a blocking transact with the matching IWhiteboardSessionListener$Stub code, and calls
 * readException so a failure on the listener side is thrown back to the relay. Request and reply
 * parcels are recycled in finally on every path.
 */
package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

class IWhiteboardSessionListener$Stub$Proxy implements IWhiteboardSessionListener {
	private final IBinder mRemote;

	IWhiteboardSessionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onSessionStateChanged(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			data.writeInt(state);
			// Flags 0 means the call blocks until the listener's onTransact finishes, so the
			// caller waits for each remote callback to complete.
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
			// Rethrows any exception the listener side wrote into the reply.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onBackgroundChanged(String mediaName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			data.writeString(mediaName);
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onBackgroundChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onClearBackground() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onClearBackground, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onClear() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onClear, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onPointAddedToSegment(float x, float y, boolean lastPointInSegment) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			data.writeFloat(x);
			data.writeFloat(y);
			// The flag is sent as int 1 or 0; the stub reads any nonzero value as true.
			data.writeInt(lastPointInSegment ? 1 : 0);
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onPointAddedToSegment, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onMoveCursorTo(float x, float y) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			data.writeFloat(x);
			data.writeFloat(y);
			// x is written before y, and the stub must read them in that order.
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onMoveCursorTo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onRemoteBrushChanged(WhiteboardBrush brush) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
			// Null marker first: 1 followed by the brush's parcel body, or 0 alone; the stub reads
			// the int to decide whether to call WhiteboardBrush.CREATOR.
			if (brush != null) {
				data.writeInt(1);
				brush.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onRemoteBrushChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
