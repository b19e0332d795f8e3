/*
 * Base class for receiving serialized file transfer and location events. onTransact maps codes 1
 * to 7 to the seven abstract callbacks. For each one it checks the interface token first, reads
 * the arguments in proxy order and replies with no exception. asInterface lets the sending side
 * wrap a listener Binder, returning the local object in-process and a proxy otherwise. Any code
 * other than 1 to 7 or INTERFACE_TRANSACTION goes to Binder's default handler.
 */
package android.aidl.oblafen.ft2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

public abstract class IFileTransferSerializedServiceListener$Stub extends Binder implements IFileTransferSerializedServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener";
	/**
	 * The proxy uses these same numbers, so changing a code on one side only would send a call to
	 * the wrong callback.
	 */
	static final int TRANSACTION_onFileTransferStateChanged = 1;
	static final int TRANSACTION_onFileTransferProgress = 2;
	static final int TRANSACTION_onIncomingFileTransfer = 3;
	static final int TRANSACTION_onFileTransferComplete = 4;
	static final int TRANSACTION_onLocationShareReceived = 5;
	static final int TRANSACTION_onLocationPullReceived = 6;
	static final int TRANSACTION_onFileTransferFailed = 7;

	public IFileTransferSerializedServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IFileTransferSerializedServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IFileTransferSerializedServiceListener) {
			return (IFileTransferSerializedServiceListener) iin;
		}
		return new IFileTransferSerializedServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onFileTransferStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			onFileTransferStateChanged(id);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferProgress: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			// The double is read after the id, in the order the proxy writes them.
			double progress = data.readDouble();
			onFileTransferProgress(id, progress);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onIncomingFileTransfer: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			onIncomingFileTransfer(id);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferComplete: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			// For example, if the proxy sends success true and errorCode 0, it writes 1 then 0,
			// and this code reads true and then errorCode 0.
			boolean success = data.readInt() != 0;
			int errorCode = data.readInt();
			onFileTransferComplete(id, success, errorCode);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onLocationShareReceived: {
			data.enforceInterface(DESCRIPTOR);
			// A leading 0 means null and nothing more is read. A nonzero value means the object's
			// fields follow, and CREATOR rebuilds the object from the same parcel position.
			LocationShareInfo locationShareInfo = data.readInt() != 0 ? (LocationShareInfo) LocationShareInfo.CREATOR.createFromParcel(data) : null;
			onLocationShareReceived(locationShareInfo);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onLocationPullReceived: {
			data.enforceInterface(DESCRIPTOR);
			String from = data.readString();
			// The second string is text, in the same order the proxy wrote from and text.
			String text = data.readString();
			onLocationPullReceived(from, text);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferFailed: {
			data.enforceInterface(DESCRIPTOR);
			String id = data.readString();
			onFileTransferFailed(id);
			reply.writeNoException();
			return true;
		}
		}
		// Unrecognized codes are left to Binder, which returns false for codes it does not handle.
		return super.onTransact(code, data, reply, flags);
	}
}
