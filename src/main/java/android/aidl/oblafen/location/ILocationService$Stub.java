/*
 * Service-side dispatcher for the location interface. The constructor attaches this object under
 * DESCRIPTOR, so asInterface hands the object itself back to callers in the same process.
 * onTransact checks the token on remote calls, invokes the subclass's getLastLocation and writes
 * the result in the layout the proxy reads.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class ILocationService$Stub extends Binder implements ILocationService {
	
	public static ILocationService asInterface(IBinder obj)
	{
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof ILocationService) {
			return ((ILocationService) iin);
		}
		return new ILocationService$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Reply layout: a no-exception header, then int 1 followed by the Location, or int 0
			// for null.
			case TRANSACTION_getLastLocation: {
				data.enforceInterface(DESCRIPTOR);
				Location _result = getLastLocation();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
			}
		}
		// Codes not handled here go to Binder's default handling, which returns false for a code
		// it does not know.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The class name gives "android.aidl.oblafen.location.ILocationService", the same token the
	 * proxy writes, so enforceInterface accepts proxy calls.
	 */
	private static final String DESCRIPTOR = ILocationService.class.getName();
	
	public ILocationService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	static final int TRANSACTION_getLastLocation = IBinder.FIRST_CALL_TRANSACTION + 0;
}
