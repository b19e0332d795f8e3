/*
 * Base class for receiving one file transfer's callbacks across Binder. A listener extends it.
 * onTransact checks the token, reads the arguments for codes 1 to 3 in proxy order, calls the
 * matching abstract method and writes an empty success reply. asInterface returns the local object
 * for an in-process Binder and a proxy otherwise.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IFileTransferListener$Stub extends Binder implements IFileTransferListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferListener";
	static final int TRANSACTION_onFileTransferProgress = 1;
	static final int TRANSACTION_onFileTransferStateChanged = 2;
	static final int TRANSACTION_onFileTransferTerminated = 3;

	public IFileTransferListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IFileTransferListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// queryLocalInterface returns null for a Binder from another process, so every
		// cross-process case takes the proxy branch below.
		if (iin != null && iin instanceof IFileTransferListener) {
			return (IFileTransferListener) iin;
		}
		return new IFileTransferListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onFileTransferProgress: {
			data.enforceInterface(DESCRIPTOR);
			long transferredSize = data.readLong();
			long totalSize = data.readLong();
			onFileTransferProgress(transferredSize, totalSize);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			int state = data.readInt();
			onFileTransferStateChanged(state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferTerminated: {
			data.enforceInterface(DESCRIPTOR);
			// Booleans travel as ints: 1 becomes true, 0 becomes false, and any other nonzero
			// value also becomes true.
			boolean successful = data.readInt() != 0;
			int reason = data.readInt();
			String errorMsg = data.readString();
			onFileTransferTerminated(successful, reason, errorMsg);
			reply.writeNoException();
			return true;
		}
		}
		// Codes outside 1 to 3 and INTERFACE_TRANSACTION go to Binder's default handler.
		return super.onTransact(code, data, reply, flags);
	}
}
