/*
 * Client-side binder proxy that turns each IGuestAccountService call into a Parcel, sends it
 * through the remote IBinder and waits for the reply. The transaction codes and the order of
 * arguments written here must match what IGuestAccountService$Stub.onTransact reads, or the far
 * side will misread the call. Listeners travel as binder references so the service can call back
 * into this process.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IGuestAccountService$Stub$Proxy implements IGuestAccountService {
    private IBinder mRemote;

    IGuestAccountService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.guestaccounts.IGuestAccountService";
    }

    @Override
    public void referToEmail(String email, String firstName, IGuestAccountTransactionListener listener) throws RemoteException {
        android.os.IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountService");
            _data.writeString(email);
            _data.writeString(firstName);
            // A null listener is not rejected; it is sent as a null binder.
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            // Code 1 selects referToEmail in onTransact, and flag 0 makes the call synchronous, so
            // this thread waits for the reply.
            this.mRemote.transact(1, _data, _reply, 0);
            // Rethrows on this side any exception that the service recorded in the reply.
            _reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void referToSms(String cellPhone, String firstName, IGuestAccountTransactionListener listener) throws RemoteException {
        android.os.IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountService");
            _data.writeString(cellPhone);
            _data.writeString(firstName);
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            // Code 2 selects referToSms in onTransact.
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
