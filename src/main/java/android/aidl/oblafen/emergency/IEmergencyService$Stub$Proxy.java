/*
 * Client-side proxy for the emergency service. Each call writes its arguments after the interface
 * token, sends a blocking transaction to mRemote and rethrows any exception reported in the reply.
 * createEmergencyCall is the only call that returns a value: it reads a Binder from the reply and
 * wraps it as an IMMTelSession. setListener passes its listener as a Binder so the service can
 * call back.
 */
package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IEmergencyService$Stub$Proxy implements IEmergencyService {
	private final IBinder mRemote;

	IEmergencyService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public IMMTelSession createEmergencyCall(String dial) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
			data.writeString(dial);
			mRemote.transact(IEmergencyService$Stub.TRANSACTION_createEmergencyCall, data, reply, 0);
			reply.readException();
			// If the reply holds a null Binder, the result is a null session, because asInterface
			// returns null for null.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void prepare(String countryCode, String operatorCode, String gruu, String device, String instance) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
			// The five strings must stay in this order, because the Stub reads them back by
			// position and nothing names the fields.
			data.writeString(countryCode);
			data.writeString(operatorCode);
			data.writeString(gruu);
			data.writeString(device);
			data.writeString(instance);
			mRemote.transact(IEmergencyService$Stub.TRANSACTION_prepare, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setListener(IEmergencyServiceListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
			// A null listener goes out as a null Binder, and the Stub turns it back into null.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IEmergencyService$Stub.TRANSACTION_setListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
