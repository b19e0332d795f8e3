/*
 * Receives onScaChanged calls over Binder and passes the decoded ISharedCallAppearance to the
 * subclass's implementation. asInterface returns the local object for an in-process binder and a
 * Proxy otherwise.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBroadworksScaListener$Stub extends Binder implements IBroadworksScaListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksScaListener";
	static final int TRANSACTION_onScaChanged = 1;

	public IBroadworksScaListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IBroadworksScaListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBroadworksScaListener) {
			return (IBroadworksScaListener) iin;
		}
		return new IBroadworksScaListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onScaChanged: {
			data.enforceInterface(DESCRIPTOR);
			// A zero flag means the sender passed null, so CREATOR is skipped and null is
			// delivered to onScaChanged.
			ISharedCallAppearance appearance = data.readInt() != 0 ? (ISharedCallAppearance) ISharedCallAppearance.CREATOR.createFromParcel(data) : null;
			onScaChanged(appearance);
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than INTERFACE_TRANSACTION and 1 go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
