/*
 * Server side of the video recorder interface. onTransact checks the token, maps each of six codes
 * onto the matching abstract method of a subclass, and writes the no-exception marker, plus the
 * result where the method has one. asInterface gives callers this object or a proxy.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoRecorder$Stub extends Binder implements IVideoRecorder {
	static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoRecorder";
	/**
	 * IVideoRecorder$Stub$Proxy reads these codes from this class, so the two sides share one
	 * numbering.
	 */
	static final int TRANSACTION_isRecording = 1;
	static final int TRANSACTION_startRecording = 2;
	static final int TRANSACTION_stopRecording = 3;
	static final int TRANSACTION_setRotationAngle = 4;
	static final int TRANSACTION_setListener = 5;
	static final int TRANSACTION_close = 6;

	public IVideoRecorder$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null; a same-process recorder is returned directly, and any other binder
	 * gets a new proxy.
	 */
	public static IVideoRecorder asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IVideoRecorder) {
			return (IVideoRecorder) iin;
		}
		return new IVideoRecorder$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_isRecording: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isRecording();
			reply.writeNoException();
			// The boolean goes back as 1 or 0 after the marker, which is the layout the proxy
			// reads.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_startRecording: {
			data.enforceInterface(DESCRIPTOR);
			// Arguments are read in the proxy's write order; a mismatch would shift every later
			// field.
			String id = data.readString();
			String profile = data.readString();
			int length = data.readInt();
			int timeout = data.readInt();
			startRecording(id, profile, length, timeout);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stopRecording: {
			data.enforceInterface(DESCRIPTOR);
			stopRecording();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setRotationAngle: {
			data.enforceInterface(DESCRIPTOR);
			int angle = data.readInt();
			setRotationAngle(angle);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setListener: {
			data.enforceInterface(DESCRIPTOR);
			// The listener is rebuilt with IVideoRecorderListener$Stub.asInterface, and a null
			// binder stays null.
			IVideoRecorderListener listener = IVideoRecorderListener$Stub.asInterface(data.readStrongBinder());
			setListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_close: {
			data.enforceInterface(DESCRIPTOR);
			close();
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
