/*
 * Receiving end of session events: a subclass implements the seven callbacks, passes its binder to
 * IWhiteboardSession.setListener, and onTransact turns each incoming transaction back into one
 * callback call. The request layout for each code mirrors IWhiteboardSessionListener$Stub$Proxy,
 * and writeNoException is written only after the callback returns.
 */
package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

public abstract class IWhiteboardSessionListener$Stub extends Binder implements IWhiteboardSessionListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardSessionListener";
	/**
	 * Codes 1 to 7 are shared with the proxy; they number the callbacks independently of
	 * IWhiteboardSession$Stub's codes, so the same value means different calls on the two
	 * interfaces.
	 */
	static final int TRANSACTION_onSessionStateChanged = 1;
	static final int TRANSACTION_onBackgroundChanged = 2;
	static final int TRANSACTION_onClearBackground = 3;
	static final int TRANSACTION_onClear = 4;
	static final int TRANSACTION_onPointAddedToSegment = 5;
	static final int TRANSACTION_onMoveCursorTo = 6;
	static final int TRANSACTION_onRemoteBrushChanged = 7;

	public IWhiteboardSessionListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IWhiteboardSessionListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// When the listener object is in this process, asInterface returns it directly and
		// callbacks become plain method calls without parceling.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IWhiteboardSessionListener) {
			return (IWhiteboardSessionListener) iin;
		}
		return new IWhiteboardSessionListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onSessionStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			int state = data.readInt();
			onSessionStateChanged(state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onBackgroundChanged: {
			data.enforceInterface(DESCRIPTOR);
			String mediaName = data.readString();
			onBackgroundChanged(mediaName);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onClearBackground: {
			data.enforceInterface(DESCRIPTOR);
			onClearBackground();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onClear: {
			data.enforceInterface(DESCRIPTOR);
			onClear();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPointAddedToSegment: {
			data.enforceInterface(DESCRIPTOR);
			float x = data.readFloat();
			float y = data.readFloat();
			boolean lastPointInSegment = data.readInt() != 0;
			onPointAddedToSegment(x, y, lastPointInSegment);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onMoveCursorTo: {
			data.enforceInterface(DESCRIPTOR);
			float x = data.readFloat();
			float y = data.readFloat();
			onMoveCursorTo(x, y);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onRemoteBrushChanged: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the null marker first; a nonzero int means a WhiteboardBrush body follows and
			// is rebuilt by its CREATOR, otherwise the callback gets null.
			WhiteboardBrush brush = data.readInt() != 0 ? (WhiteboardBrush) WhiteboardBrush.CREATOR.createFromParcel(data) : null;
			onRemoteBrushChanged(brush);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
