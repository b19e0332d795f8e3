package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

class IWhiteboardSession$Stub$Proxy implements IWhiteboardSession {
	private final IBinder mRemote;

	IWhiteboardSession$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		// Returns the remote binder itself, so writing this proxy into another parcel passes on
		// the original session object.
		return mRemote;
	}

	public String getRemoteDisplayName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			// Flags 0 makes this a two-way call: the thread blocks until the session's onTransact
			// returns and the reply is filled.
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getRemoteDisplayName, data, reply, 0);
			reply.readException();
			// Read after the status header, in the slot the stub wrote its result; a null string
			// written there reads back as null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getRemoteUri() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getRemoteUri, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getSessionId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getSessionId, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void accept() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_accept, data, reply, 0);
			// A void call still waits for and checks the reply, so a failure the session reports
			// is thrown to the caller.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addPointToSegment(float x, float y, boolean lastPointInSegment) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			data.writeFloat(x);
			data.writeFloat(y);
			// The flag travels as an int, 1 for true and 0 for false, matching the stub's
			// readInt() != 0.
			data.writeInt(lastPointInSegment ? 1 : 0);
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_addPointToSegment, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void clear() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_clear, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void clearBackground() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_clearBackground, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public WhiteboardBrush getLocalBrush() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getLocalBrush, data, reply, 0);
			reply.readException();
			// The stub writes a leading int as a null marker: 0 means no brush and nothing
			// follows, anything else means a WhiteboardBrush body follows and is rebuilt by its
			// CREATOR.
			return reply.readInt() != 0 ? (WhiteboardBrush) WhiteboardBrush.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public WhiteboardBrush getRemoteBrush() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getRemoteBrush, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (WhiteboardBrush) WhiteboardBrush.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public float[] getRemoteCursorPosition() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getRemoteCursorPosition, data, reply, 0);
			reply.readException();
			// createFloatArray reads a length and then that many floats; a null array is written
			// with a negative length and reads back as null, so callers must handle null as well
			// as the two-element array the session binder stores.
			return reply.createFloatArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_getState, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isIncoming() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_isIncoming, data, reply, 0);
			reply.readException();
			// Any nonzero int means true, matching the 1 or 0 the stub writes.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void moveCursorTo(float x, float y) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			data.writeFloat(x);
			data.writeFloat(y);
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_moveCursorTo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setListener(IWhiteboardSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			// Sends the listener's binder so the session side can call back into this process; the
			// stub turns it back into a listener with asInterface.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_setListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void terminate() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_terminate, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void updateBrush(WhiteboardBrush brush) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			// Same null-marker layout as getLocalBrush, written in the order the stub reads it: 1
			// then the brush's fields, or 0 alone for null.
			if (brush != null) {
				data.writeInt(1);
				brush.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_updateBrush, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setBackground(String mediaName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
			data.writeString(mediaName);
			mRemote.transact(IWhiteboardSession$Stub.TRANSACTION_setBackground, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
