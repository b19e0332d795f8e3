/*
 * Client-side proxy that turns each IAvatarService call into a synchronous binder transaction on
 * the wrapped IBinder. Every method writes the interface token and its arguments into a pooled
 * data parcel, then sends it with the matching IAvatarService$Stub transaction code. It then reads
 * the reply in the exact order the stub writes it: the exception header first, then any result.
 * Both parcels are recycled in a finally block, so they go back to the pool even when transact or
 * readException throws.
 */
package android.aidl.oblafen.avatars;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IAvatarService$Stub.asInterface creates this when the binder does not belong to a local stub in
 * the same process.
 */
class AvatarServiceProxy implements IAvatarService {
    private IBinder mRemote;
    
    AvatarServiceProxy( IBinder remote ) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public java.lang.String getInterfaceDescriptor() {
        return "android.aidl.oblafen.avatars.IAvatarService";
    }    
    
    public String getAvatar( String uri ) throws RemoteException {
        String result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must equal the stub's DESCRIPTOR, because enforceInterface on the
            // receiving side rejects a mismatch.
            data.writeInterfaceToken( "android.aidl.oblafen.avatars.IAvatarService" );
            data.writeString( uri );            
            // Flags 0 means not one-way, so the call blocks until the service has filled the
            // reply.
            mRemote.transact( IAvatarService$Stub.TRANSACTION_getAvatar, data, reply, 0 );
            // This rethrows any exception the service wrote in place of writeNoException. It must
            // run before the result is read, because the header comes first in the reply.
            reply.readException();
            result = reply.readString();
        } finally {
            // The parcels are not used after this point; recycling returns them to the pool for
            // later obtain calls.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public void setAvatar( String uri, String filename, boolean broadcast ) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( "android.aidl.oblafen.avatars.IAvatarService" );
            data.writeString( uri );
            data.writeString( filename );
            // The stub decodes this with 0!=readInt, so 1 arrives as true and 0 as false.
            data.writeInt( broadcast ? 1 : 0 );
            mRemote.transact( IAvatarService$Stub.TRANSACTION_setAvatar, data, reply, 0 );
            reply.readException();
        } 
        finally {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
	public IOblafenException postAvatarPhoto( byte[] photo ) throws RemoteException {
		IOblafenException result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( "android.aidl.oblafen.avatars.IAvatarService" );
            // The array is written with its length ahead of the bytes, which lets the stub rebuild
            // it with createByteArray.
            data.writeByteArray( photo );
            mRemote.transact( IAvatarService$Stub.TRANSACTION_postAvatarPhoto, data, reply, 0 );
            reply.readException();
            // A leading int marks presence: nonzero means an IOblafenException follows, zero means
            // success and null is returned.
            result = 0!=reply.readInt() ? IOblafenException.CREATOR.createFromParcel( reply ) : null;
        } 
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
	}
	
	@Override
	public byte[] getAvatarFromUrl( String url ) throws RemoteException {
		byte[] result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( "android.aidl.oblafen.avatars.IAvatarService" );
            data.writeString( url );            
            mRemote.transact( IAvatarService$Stub.TRANSACTION_getAvatarFromUrl, data, reply, 0 );
            reply.readException();
            // createByteArray allocates a fresh array from the length-prefixed bytes the stub
            // wrote with writeByteArray.
            result = reply.createByteArray();
        } 
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public IOblafenException removeAvatar() throws RemoteException {
		IOblafenException result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( "android.aidl.oblafen.avatars.IAvatarService" );
            // Only the token is sent, because the call takes no arguments.
            mRemote.transact( IAvatarService$Stub.TRANSACTION_removeAvatar, data, reply, 0 );
            reply.readException();
            // The flag layout is the same as in postAvatarPhoto: a nonzero int means a parcelled
            // exception follows, and zero yields null.
            result = 0!=reply.readInt() ? IOblafenException.CREATOR.createFromParcel( reply ) : null;
        } 
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
	}
}
