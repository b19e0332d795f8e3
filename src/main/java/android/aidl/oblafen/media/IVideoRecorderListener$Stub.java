/*
 * Receives the recording-complete event over binder and passes it to the subclass; asInterface
 * gives callers this object or a proxy.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoRecorderListener$Stub extends Binder implements IVideoRecorderListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoRecorderListener";
	static final int TRANSACTION_onVideoRecordingComplete = 1;

	public IVideoRecorderListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null; otherwise the result is the local listener or a new proxy.
	 */
	public static IVideoRecorderListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IVideoRecorderListener) {
			return (IVideoRecorderListener) iin;
		}
		return new IVideoRecorderListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onVideoRecordingComplete: {
			data.enforceInterface(DESCRIPTOR);
			// Any non-zero int reads as true; storageRemaining follows as a raw int, read in the
			// order the proxy writes it.
			boolean recordComplete = data.readInt() != 0;
			int storageRemaining = data.readInt();
			onVideoRecordingComplete(recordComplete, storageRemaining);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
