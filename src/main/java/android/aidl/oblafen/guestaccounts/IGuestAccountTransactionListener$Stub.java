/*
 * Server-side base for the guest account transaction listener. A subclass implements onReferSent,
 * and onTransact unpacks each incoming Binder call into it. asInterface gives callers either the
 * local object itself or a proxy around a remote binder.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IGuestAccountTransactionListener$Stub extends Binder implements IGuestAccountTransactionListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.guestaccounts.IGuestAccountTransactionListener";
	static final int TRANSACTION_onReferSent = 1;

	public IGuestAccountTransactionListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder yields null. A binder that lives in this process returns the object itself, so
	 * calls skip parceling. Any other binder is wrapped in a proxy.
	 */
	public static IGuestAccountTransactionListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IGuestAccountTransactionListener) {
			return (IGuestAccountTransactionListener) iin;
		}
		return new IGuestAccountTransactionListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onReferSent: {
			// Rejects a parcel whose interface token does not match DESCRIPTOR before any argument
			// is read.
			data.enforceInterface(DESCRIPTOR);
			boolean success = data.readInt() != 0;
			String error = data.readString();
			onReferSent(success, error);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes fall to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
