/*
 * Client-side proxy that turns getLastLocation into one synchronous binder transaction on the
 * wrapped IBinder and parses the reply; the stub's asInterface creates it when the binder has no
 * local ILocationService attached.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ILocationService$Stub$Proxy implements ILocationService {
	
	ILocationService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.location.ILocationService";
	}

	public Location getLastLocation() throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
       Location result;
       try {
           data.writeInterfaceToken("android.aidl.oblafen.location.ILocationService");
           mRemote.transact(ILocationService$Stub.TRANSACTION_getLastLocation, data, reply, 0);
           reply.readException();
           // Flag 1 means a Location follows and 0 means the service returned null; this mirrors
           // the stub, which writes the flag before the parcel body.
           if (0 != reply.readInt()) {
               result = Location.CREATOR.createFromParcel(reply);
           } else {
               result = null;
           }
       } finally {
           reply.recycle();
           data.recycle();
       }
       return result;
	}
	
	private IBinder mRemote;
	
}
