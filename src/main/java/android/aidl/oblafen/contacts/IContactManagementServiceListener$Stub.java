/*
 * Server-side base for contact listener callbacks. An implementation extends it, and onTransact
 * decodes each incoming transaction, calls the matching abstract method and writes an empty
 * success reply. asInterface is what the other side uses to wrap a received Binder. It returns the
 * local object when the Binder lives in this process and a Stub$Proxy otherwise.
 */
package android.aidl.oblafen.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IContactManagementServiceListener$Stub extends Binder implements IContactManagementServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.contacts.IContactManagementServiceListener";
	/**
	 * These codes are shared with the proxy, and changing one side alone would send calls to the
	 * wrong method.
	 */
	static final int TRANSACTION_onAvatarUpdated = 1;
	static final int TRANSACTION_onPollingContactsStatusChanged = 2;
	static final int TRANSACTION_onPerformAddressBookSync = 3;

	public IContactManagementServiceListener$Stub() {
		// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
		// itself.
		attachInterface(this, DESCRIPTOR);
	}

	public static IContactManagementServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IContactManagementServiceListener) {
			return (IContactManagementServiceListener) iin;
		}
		return new IContactManagementServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the framework's descriptor query, which carries no interface token to check.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onAvatarUpdated: {
			// Throws SecurityException if the caller wrote a different interface token.
			data.enforceInterface(DESCRIPTOR);
			String uid = data.readString();
			onAvatarUpdated(uid);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPollingContactsStatusChanged: {
			data.enforceInterface(DESCRIPTOR);
			int status = data.readInt();
			onPollingContactsStatusChanged(status);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPerformAddressBookSync: {
			data.enforceInterface(DESCRIPTOR);
			onPerformAddressBookSync();
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder, which handles its own built-in codes and returns false for
		// the rest.
		return super.onTransact(code, data, reply, flags);
	}
}
