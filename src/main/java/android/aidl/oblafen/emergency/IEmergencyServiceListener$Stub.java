/*
 * Base class that a process extends to receive emergency service callbacks. For each code,
 * onTransact checks the interface token, decodes the argument, calls the abstract method and
 * replies with no exception. asInterface lets the service side turn a received Binder into this
 * listener type.
 */
package android.aidl.oblafen.emergency;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IEmergencyServiceListener$Stub extends Binder implements IEmergencyServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.emergency.IEmergencyServiceListener";
	static final int TRANSACTION_onError = 1;
	static final int TRANSACTION_onEmergencyService = 2;

	public IEmergencyServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IEmergencyServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IEmergencyServiceListener) {
			return (IEmergencyServiceListener) iin;
		}
		return new IEmergencyServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onError: {
			data.enforceInterface(DESCRIPTOR);
			// The reason comes back as null if the sender wrote a null string.
			String reason = data.readString();
			onError(reason);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onEmergencyService: {
			data.enforceInterface(DESCRIPTOR);
			onEmergencyService();
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than 1, 2 and INTERFACE_TRANSACTION fall through to Binder's default
		// handling.
		return super.onTransact(code, data, reply, flags);
	}
}
