/*
 * Dispatches incoming transfer progress calls to a local IProgressListener implementation.
 * onTransact verifies the interface token, reads the arguments in the order
 * IProgressListener$Stub$Proxy writes them and calls one of the three abstract methods.
 * asInterface returns the local object for an in-process binder and a proxy otherwise, so callers
 * can use either in the same way.
 */
package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IProgressListener$Stub extends Binder implements IProgressListener {
	/**
	 * Must equal the token the proxy writes, or enforceInterface rejects the call.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IProgressListener";
	static final int TRANSACTION_onTransferComplete = 1;
	static final int TRANSACTION_onTransferError = 2;
	static final int TRANSACTION_onTransferProgress = 3;

	public IProgressListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IProgressListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IProgressListener) {
			return (IProgressListener) iin;
		}
		return new IProgressListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onTransferComplete: {
			data.enforceInterface(DESCRIPTOR);
			String videoPath = data.readString();
			onTransferComplete(videoPath);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onTransferError: {
			data.enforceInterface(DESCRIPTOR);
			onTransferError();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onTransferProgress: {
			data.enforceInterface(DESCRIPTOR);
			// Size is read before progress. Swapping these reads would silently exchange the two
			// values.
			long videoFileSize = data.readLong();
			long progress = data.readLong();
			onTransferProgress(videoFileSize, progress);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
