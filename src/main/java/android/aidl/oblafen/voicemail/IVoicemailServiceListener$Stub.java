/*
 * Turns incoming calls on a binder into onNewVoicemail calls on a local implementation, after
 * checking the interface token. asInterface gives in-process callers the object itself and remote
 * callers an IVoicemailServiceListener$Stub$Proxy.
 */
package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVoicemailServiceListener$Stub extends Binder implements IVoicemailServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IVoicemailServiceListener";
	/**
	 * The only code this listener handles, and the proxy must send the same value.
	 */
	static final int TRANSACTION_onNewVoicemail = 1;

	public IVoicemailServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IVoicemailServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IVoicemailServiceListener) {
			return (IVoicemailServiceListener) iin;
		}
		return new IVoicemailServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onNewVoicemail: {
			data.enforceInterface(DESCRIPTOR);
			int id = data.readInt();
			onNewVoicemail(id);
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than 1 and INTERFACE_TRANSACTION fall through to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
