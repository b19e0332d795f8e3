/*
 * Receives is-composing callbacks over binder and hands them to the subclass's
 * onIsComposingUpdate; asInterface chooses between the local object and a proxy.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IIsComposingListener$Stub extends Binder implements IIsComposingListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.im.IIsComposingListener";
	static final int TRANSACTION_onIsComposingUpdate = 1;

	public IIsComposingListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the object itself within the same process, and a new proxy
	 * otherwise.
	 */
	public static IIsComposingListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IIsComposingListener) {
			return (IIsComposingListener) iin;
		}
		return new IIsComposingListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * Reads fields in the proxy's write order: contributionId, from, to, and then the flag as an
	 * int, where any non-zero value means true. A mismatch in this order would hand each string to
	 * the wrong parameter.
	 */
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onIsComposingUpdate: {
			data.enforceInterface(DESCRIPTOR);
			String contributionId = data.readString();
			String from = data.readString();
			String to = data.readString();
			boolean isComposing = data.readInt() != 0;
			onIsComposingUpdate(contributionId, from, to, isComposing);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
