/*
 * Server-side dispatcher for the shared call appearance interface. A subclass supplies the six
 * methods, and onTransact checks the interface token, reads arguments in the proxy's write order,
 * calls the method and writes the reply. asInterface gives callers either the in-process object or
 * an IBroadworksSca$Stub$Proxy around a remote binder.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBroadworksSca$Stub extends Binder implements
		IBroadworksSca {
	private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksSca";
	static final int TRANSACTION_addScaListener = 1;
	static final int TRANSACTION_removeListener = 2;
	static final int TRANSACTION_getCurrentAppearance = 3;
	static final int TRANSACTION_bargeOrRetrieveCall = 4;
	static final int TRANSACTION_getScaLineIndex = 5;
	static final int TRANSACTION_isScaNotifyEnabled = 6;

	public IBroadworksSca$Stub() {
		// Attaching under the descriptor lets queryLocalInterface recognise this object in the
		// same process.
		this.attachInterface(this, "android.aidl.oblafen.telephony.IBroadworksSca");
	}

	public static IBroadworksSca asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		} else {
			IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			// In-process callers get this object directly, and no parcels are built.
			return iin != null && iin instanceof IBroadworksSca ? (IBroadworksSca) iin
					: new IBroadworksSca$Stub$Proxy(obj);
		}
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case TRANSACTION_addScaListener:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			// The incoming binder is turned back into a listener object before being passed on.
			// removeListener below does the same, so the subclass compares listener objects, not
			// raw binders.
			this.addScaListener(IBroadworksScaListener$Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case TRANSACTION_removeListener:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			this.removeListener(IBroadworksScaListener$Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case TRANSACTION_getCurrentAppearance:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			ISharedCallAppearance _result2 = this.getCurrentAppearance();
			reply.writeNoException();
			// The 1 or 0 marker tells the proxy whether a parcelable follows. Flag 1 marks the
			// write as a return value.
			if (_result2 != null) {
				reply.writeInt(1);
				_result2.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case TRANSACTION_bargeOrRetrieveCall:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			// Java evaluates the arguments left to right, so readString then readInt matches the
			// proxy's uri-then-line order.
			IMMTelSession _result = this.bargeOrRetrieveCall(data.readString(), data.readInt());
			reply.writeNoException();
			// A null session is written as a null binder rather than being dereferenced.
			reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
			return true;
		case TRANSACTION_getScaLineIndex:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			int _result1 = this.getScaLineIndex(data.readString());
			reply.writeNoException();
			reply.writeInt(_result1);
			return true;
		case TRANSACTION_isScaNotifyEnabled:
			data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
			boolean _result3 = this.isScaNotifyEnabled();
			reply.writeNoException();
			// The boolean is encoded as 1 or 0, which the proxy reads back with != 0.
			reply.writeInt(_result3 ? 1 : 0);
			return true;
		case 1598968902:
			// interface descriptor query
			reply.writeString("android.aidl.oblafen.telephony.IBroadworksSca");
			return true;
		default:
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
