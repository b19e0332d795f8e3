/*
 * Abstract server-side binder for IAvatarService that unpacks incoming transactions and calls the
 * subclass's implementation of each method. asInterface picks the caller's view: null, the local
 * stub itself, or an AvatarServiceProxy around a remote binder. onTransact reads arguments in the
 * same order the proxy writes them, calls the method, writes the no-exception header, and then
 * writes the result. The transaction codes and the descriptor are shared with AvatarServiceProxy,
 * so changing either side's order or codes breaks the other.
 */
package android.aidl.oblafen.avatars;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IAvatarService$Stub extends Binder implements IAvatarService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.avatars.IAvatarService";

    /**
     * The codes are consecutive offsets from FIRST_CALL_TRANSACTION, and the proxy sends these
     * same constants.
     */
    static final int TRANSACTION_getAvatar = ( IBinder.FIRST_CALL_TRANSACTION + 0 );
    static final int TRANSACTION_setAvatar = ( IBinder.FIRST_CALL_TRANSACTION + 1 );
    static final int TRANSACTION_postAvatarPhoto = ( IBinder.FIRST_CALL_TRANSACTION + 2 );
    static final int TRANSACTION_getAvatarFromUrl = ( IBinder.FIRST_CALL_TRANSACTION + 3 );
    static final int TRANSACTION_removeAvatar = ( IBinder.FIRST_CALL_TRANSACTION + 4 ); 

    public IAvatarService$Stub() {
        // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object
        // for callers in the same process.
        attachInterface( this, DESCRIPTOR );
    }
    
    /**
     * For a same-process binder, the stub itself is returned, so calls run as plain Java calls
     * with no parceling.
     */
    public static IAvatarService asInterface( android.os.IBinder binder ) {
        if( binder==null ) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface( DESCRIPTOR );
        if( iin!=null && iin instanceof IAvatarService ) {
            return (IAvatarService) iin;
        }
        return new AvatarServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
        switch( code ) {
            // Descriptor queries are answered directly, with no interface token to check.
            case INTERFACE_TRANSACTION: {
                reply.writeString( DESCRIPTOR );
                return true;
            }
            case TRANSACTION_getAvatar: {
                // This checks the token the proxy wrote first; on a mismatch it throws before any
                // argument is read.
                data.enforceInterface( DESCRIPTOR );
                String result = this.getAvatar( data.readString() );
                reply.writeNoException();
                reply.writeString( result );
                return true;
            }
            case TRANSACTION_setAvatar: {
                data.enforceInterface( DESCRIPTOR );
                // Java evaluates arguments left to right, so the first readString yields uri and
                // the second yields filename, matching the proxy's write order.
                this.setAvatar( data.readString(), data.readString(), 0!=data.readInt() );
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_postAvatarPhoto: {
                data.enforceInterface( DESCRIPTOR );
                IOblafenException ex = this.postAvatarPhoto( data.createByteArray() );
                reply.writeNoException();
                // A presence int precedes the parcelled exception so the proxy can tell a failure
                // from a null success.
                if( ex!=null ) {
                	reply.writeInt( 1 );
                	ex.writeToParcel( reply, 1 );
                }
                else {
                	reply.writeInt( 0 );
                }
                return true;
            }
            case TRANSACTION_getAvatarFromUrl: {
            	data.enforceInterface( DESCRIPTOR );
            	byte[] result = this.getAvatarFromUrl( data.readString() );
            	reply.writeNoException();
            	reply.writeByteArray( result );
            	return true;
            }
            case TRANSACTION_removeAvatar: {
            	data.enforceInterface( DESCRIPTOR );
            	IOblafenException ex = this.removeAvatar();
            	reply.writeNoException();
                if( ex!=null ) {
                	reply.writeInt( 1 );
                	ex.writeToParcel( reply, 1 );
                }
                else {
                	reply.writeInt( 0 );
                }
            	return true;
            }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact( code, data, reply, flags );
    }        
}
