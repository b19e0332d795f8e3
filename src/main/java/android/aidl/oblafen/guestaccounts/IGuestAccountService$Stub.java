/*
 * Server-side base for IGuestAccountService: subclasses implement the two calls, and incoming
 * transactions are unpacked here and sent to them. Clients use asInterface to turn an IBinder into
 * the interface, getting either the local object or a Proxy.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IGuestAccountService$Stub extends Binder implements IGuestAccountService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.guestaccounts.IGuestAccountService";
    static final int TRANSACTION_referToEmail = 1;
    static final int TRANSACTION_referToSms = 2;

    public IGuestAccountService$Stub() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
        // returns it and calls skip parceling.
        attachInterface(this, DESCRIPTOR);
    }

    public static IGuestAccountService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Any other binder, such as one from another process, is wrapped in a Proxy that marshals
        // each call.
        if (iin == null || !(iin instanceof IGuestAccountService)) {
            return new IGuestAccountService$Stub$Proxy(obj);
        }
        return (IGuestAccountService) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Rejects a parcel whose interface token differs, then reads the arguments in the
                // order the Proxy wrote them.
                data.enforceInterface(DESCRIPTOR);
                referToEmail(data.readString(), data.readString(), IGuestAccountTransactionListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                referToSms(data.readString(), data.readString(), IGuestAccountTransactionListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Same value as IBinder.INTERFACE_TRANSACTION, which the framework uses to ask which
            // interface this binder serves.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
