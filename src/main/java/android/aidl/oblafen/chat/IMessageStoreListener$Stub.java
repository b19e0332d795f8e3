/*
 * Receives listener callbacks over Binder and dispatches them to the abstract
 * IMessageStoreListener methods that a subclass implements. asInterface turns an IBinder into a
 * listener: it returns the local object when it lives in this process and a proxy otherwise.
 * onTransact unpacks each incoming call by its transaction code.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMessageStoreListener$Stub extends Binder implements IMessageStoreListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessageStoreListener";
	static final int TRANSACTION_onSyncStarted = 1;
	static final int TRANSACTION_onSyncCompleted = 2;
	static final int TRANSACTION_onSyncFailed = 3;

	public IMessageStoreListener$Stub() {
		// Registering the descriptor lets queryLocalInterface in asInterface find this object, so
		// same-process callers skip parceling.
		attachInterface(this, DESCRIPTOR);
	}

	public static IMessageStoreListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IMessageStoreListener) {
			return (IMessageStoreListener) iin;
		}
		return new IMessageStoreListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onSyncStarted: {
			// Rejects a parcel whose interface token differs from the descriptor before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			onSyncStarted();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSyncCompleted: {
			data.enforceInterface(DESCRIPTOR);
			onSyncCompleted();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSyncFailed: {
			data.enforceInterface(DESCRIPTOR);
			// Reads key, then description, the same order the proxy writes them.
			int key = data.readInt();
			String description = data.readString();
			onSyncFailed(key, description);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
