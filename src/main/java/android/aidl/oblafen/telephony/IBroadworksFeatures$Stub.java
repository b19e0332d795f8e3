/*
 * Server-side dispatcher for the call-forward interface. A subclass supplies the two methods, and
 * onTransact unpacks each incoming parcel, calls them and writes the reply the proxy expects.
 * asInterface is the entry point for callers holding an IBinder: it returns the local object when
 * that object is in the same process, and a proxy otherwise.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBroadworksFeatures$Stub extends Binder implements
		IBroadworksFeatures {
	private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksFeatures";
	static final int TRANSACTION_getCallForwardProperty = 1;
	static final int TRANSACTION_setCallForward = 2;

	public IBroadworksFeatures$Stub() {
		// Registering under the descriptor is what lets queryLocalInterface in asInterface find
		// this object in-process.
		this.attachInterface(this, "android.aidl.oblafen.telephony.IBroadworksFeatures");
	}

	public static IBroadworksFeatures asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		} else {
			IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.telephony.IBroadworksFeatures");
			// A same-process hit skips parceling entirely. Any other binder is wrapped in
			// IBroadworksFeatures$Stub$Proxy.
			return iin != null && iin instanceof IBroadworksFeatures ? (IBroadworksFeatures) iin
					: new IBroadworksFeatures$Stub$Proxy(obj);
		}
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 1:
			// enforceInterface checks the token the proxy wrote first and rejects a parcel meant
			// for another interface.
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksFeatures");
			// Java evaluates arguments left to right, so the first readString is featureProperty
			// and the second is uid, matching the proxy's write order.
			String _result = this.getCallForwardProperty(data.readString(), data.readString());
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		case TRANSACTION_setCallForward:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksFeatures");
			boolean _result1 = this.setCallForward(data.readString(), data.readInt() != 0, data.readString());
			reply.writeNoException();
			reply.writeInt(_result1 ? 1 : 0);
			return true;
		case 1598968902:
			// interface descriptor query
			reply.writeString("android.aidl.oblafen.telephony.IBroadworksFeatures");
			return true;
		default:
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
