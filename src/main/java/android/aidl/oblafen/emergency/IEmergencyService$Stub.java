/*
 * Server-side base for the emergency service. An implementation extends it and supplies the three
 * methods. onTransact checks the interface token, then maps each transaction code to one of those
 * methods, reading arguments in the order the proxy writes them. For createEmergencyCall it writes
 * the returned session back as a Binder after the no-exception marker.
 */
package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IEmergencyService$Stub extends Binder implements IEmergencyService {
	static final String DESCRIPTOR = "android.aidl.oblafen.emergency.IEmergencyService";
	static final int TRANSACTION_createEmergencyCall = 1;
	static final int TRANSACTION_prepare = 2;
	static final int TRANSACTION_setListener = 3;

	public IEmergencyService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IEmergencyService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A caller in the same process gets the object directly, so its calls skip parceling
		// entirely.
		if (iin != null && iin instanceof IEmergencyService) {
			return (IEmergencyService) iin;
		}
		return new IEmergencyService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_createEmergencyCall: {
			data.enforceInterface(DESCRIPTOR);
			String dial = data.readString();
			IMMTelSession result = createEmergencyCall(dial);
			// The no-exception marker must come before the result, because the proxy calls
			// readException before readStrongBinder.
			reply.writeNoException();
			reply.writeStrongBinder(result != null ? result.asBinder() : null);
			return true;
		}
		case TRANSACTION_prepare: {
			data.enforceInterface(DESCRIPTOR);
			String countryCode = data.readString();
			String operatorCode = data.readString();
			String gruu = data.readString();
			String device = data.readString();
			String instance = data.readString();
			prepare(countryCode, operatorCode, gruu, device, instance);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setListener: {
			data.enforceInterface(DESCRIPTOR);
			// The listener arrives as a Binder and is wrapped in a proxy here, unless it lives in
			// this process.
			IEmergencyServiceListener listener = IEmergencyServiceListener$Stub.asInterface(data.readStrongBinder());
			setListener(listener);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
