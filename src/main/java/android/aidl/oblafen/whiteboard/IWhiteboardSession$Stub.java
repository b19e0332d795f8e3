/*
 * Service-side Binder base for IWhiteboardSession, extended by IWhiteboardSessionBinder.
 * onTransact checks the interface token, reads the arguments in the order the proxy wrote them,
 * calls the abstract method, then writes writeNoException followed by any result. asInterface
 * returns the local object when the binder belongs to this process and a proxy otherwise, so
 * in-process callers skip parceling.
 */
package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

public abstract class IWhiteboardSession$Stub extends Binder implements IWhiteboardSession {
	static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardSession";
	/**
	 * Codes 1 to 17 are shared with the proxy through these constants; each must stay unique and
	 * fixed, since a mismatched code would dispatch a request to the wrong method and misread its
	 * arguments.
	 */
	static final int TRANSACTION_getRemoteDisplayName = 1;
	static final int TRANSACTION_getRemoteUri = 2;
	static final int TRANSACTION_getSessionId = 3;
	static final int TRANSACTION_accept = 4;
	static final int TRANSACTION_addPointToSegment = 5;
	static final int TRANSACTION_clear = 6;
	static final int TRANSACTION_clearBackground = 7;
	static final int TRANSACTION_getLocalBrush = 8;
	static final int TRANSACTION_getRemoteBrush = 9;
	static final int TRANSACTION_getRemoteCursorPosition = 10;
	static final int TRANSACTION_getState = 11;
	static final int TRANSACTION_isIncoming = 12;
	static final int TRANSACTION_moveCursorTo = 13;
	static final int TRANSACTION_setListener = 14;
	static final int TRANSACTION_terminate = 15;
	static final int TRANSACTION_updateBrush = 16;
	static final int TRANSACTION_setBackground = 17;

	public IWhiteboardSession$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IWhiteboardSession asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// queryLocalInterface returns non-null only for a binder in this process with this
		// descriptor attached; the instanceof check guards the cast.
		if (iin != null && iin instanceof IWhiteboardSession) {
			return (IWhiteboardSession) iin;
		}
		return new IWhiteboardSession$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// The platform's interface query code, answered with the descriptor alone and no status
		// header.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_getRemoteDisplayName: {
			data.enforceInterface(DESCRIPTOR);
			String result = getRemoteDisplayName();
			// The status header goes before the result because the proxy calls readException
			// before reading any value.
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getRemoteUri: {
			data.enforceInterface(DESCRIPTOR);
			String result = getRemoteUri();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getSessionId: {
			data.enforceInterface(DESCRIPTOR);
			String result = getSessionId();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_accept: {
			data.enforceInterface(DESCRIPTOR);
			accept();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addPointToSegment: {
			data.enforceInterface(DESCRIPTOR);
			float x = data.readFloat();
			float y = data.readFloat();
			// Reads x, y and the flag in the exact order the proxy wrote them; swapping the reads
			// would mix up the coordinates.
			boolean lastPointInSegment = data.readInt() != 0;
			addPointToSegment(x, y, lastPointInSegment);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_clear: {
			data.enforceInterface(DESCRIPTOR);
			clear();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_clearBackground: {
			data.enforceInterface(DESCRIPTOR);
			clearBackground();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getLocalBrush: {
			data.enforceInterface(DESCRIPTOR);
			WhiteboardBrush result = getLocalBrush();
			reply.writeNoException();
			// Writes the null marker the proxy expects: 1 and the brush's fields, or 0 alone when
			// there is no brush.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getRemoteBrush: {
			data.enforceInterface(DESCRIPTOR);
			WhiteboardBrush result = getRemoteBrush();
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getRemoteCursorPosition: {
			data.enforceInterface(DESCRIPTOR);
			float[] result = getRemoteCursorPosition();
			reply.writeNoException();
			// writeFloatArray writes a negative length for null, so a missing position reaches the
			// proxy as null.
			reply.writeFloatArray(result);
			return true;
		}
		case TRANSACTION_getState: {
			data.enforceInterface(DESCRIPTOR);
			int result = getState();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_isIncoming: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isIncoming();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_moveCursorTo: {
			data.enforceInterface(DESCRIPTOR);
			float x = data.readFloat();
			float y = data.readFloat();
			moveCursorTo(x, y);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setListener: {
			data.enforceInterface(DESCRIPTOR);
			// A null binder gives a null listener, which is passed to setListener unchanged.
			IWhiteboardSessionListener listener = IWhiteboardSessionListener$Stub.asInterface(data.readStrongBinder());
			setListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_terminate: {
			data.enforceInterface(DESCRIPTOR);
			terminate();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_updateBrush: {
			data.enforceInterface(DESCRIPTOR);
			WhiteboardBrush brush = data.readInt() != 0 ? (WhiteboardBrush) WhiteboardBrush.CREATOR.createFromParcel(data) : null;
			updateBrush(brush);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setBackground: {
			data.enforceInterface(DESCRIPTOR);
			String mediaName = data.readString();
			setBackground(mediaName);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above go to Binder.onTransact, which handles the platform's own codes
		// and returns false for the rest.
		return super.onTransact(code, data, reply, flags);
	}
}
