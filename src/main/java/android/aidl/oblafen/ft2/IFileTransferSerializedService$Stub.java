/*
 * Service side of the same binder interface: an abstract Binder that a service subclasses to
 * supply the method bodies, and which decodes each incoming transaction. onTransact switches on
 * the transaction code, checks the interface token, and reads the arguments in the order the Proxy
 * wrote them. It then calls the matching abstract method on this and writes a no-exception marker
 * followed by any result. asInterface is the client entry point: it returns the local object when
 * caller and service share a process, and wraps a remote binder in the Proxy otherwise. The Proxy
 * uses the same TRANSACTION constants, so both sides must agree on every code and every argument
 * order.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

public abstract class IFileTransferSerializedService$Stub extends Binder
        implements IFileTransferSerializedService {
    /**
     * Names the interface on both sides. It is attached to this binder in the constructor, checked
     * by enforceInterface on each call, and returned for INTERFACE_TRANSACTION. It must match the
     * token string the Proxy writes.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft2.IFileTransferSerializedService";

    /**
     * Codes start at FIRST_CALL_TRANSACTION, the lowest code for user-defined calls, and rise by
     * one per method in declaration order; for example, TRANSACTION_cancel is
     * FIRST_CALL_TRANSACTION + 3. Inserting or reordering a method shifts every later code, so
     * Proxy and Stub must be built from the same list.
     */
    static final int TRANSACTION_addFile = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_addMultiple = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_addFileToGroupChat = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_cancel = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_getFileTransferInfo = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_setListener = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;

    static final int TRANSACTION_acceptIncoming = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;

    static final int TRANSACTION_rejectIncoming = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;

    static final int TRANSACTION_resumeFileTransfer = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;

    static final int TRANSACTION_checkDiskSpace = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;

    static final int TRANSACTION_getOngoingFileTransferList = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;

    static final int TRANSACTION_sendLocationShare = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;

    static final int TRANSACTION_sendLocationShareToChat = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;

    static final int TRANSACTION_sendLocationPull = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;

    static final int TRANSACTION_acceptLocationPull = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;

    static final int TRANSACTION_rejectLocationPull = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;

    static final int TRANSACTION_isFtHttpAvailable = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;

    /**
     * Last code, FIRST_CALL_TRANSACTION + 17, giving 18 codes for the 18 interface methods.
     */
    static final int TRANSACTION_sendShareLocationToGroup = android.os.IBinder.FIRST_CALL_TRANSACTION + 17;

    public IFileTransferSerializedService$Stub() {
        // attachInterface registers this object under DESCRIPTOR. That lets queryLocalInterface in
        // asInterface find it for a caller in the same process and skip marshalling entirely.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IFileTransferSerializedService asInterface(IBinder obj) {
        // A null binder yields null rather than a Proxy wrapping nothing.
        if ((obj == null)) {
            return null;
        }
        // queryLocalInterface returns the object attached under DESCRIPTOR only when obj lives in
        // this process. The instanceof check also rejects any other IInterface registered under
        // the same descriptor.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IFileTransferSerializedService))) {
            return ((IFileTransferSerializedService) iin);
        }
        // For a remote binder, calls go through the Proxy, which marshals each argument and blocks
        // on transact.
        return new IFileTransferSerializedService$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The Stub is its own binder, so the object handed to clients is this.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the binder system's descriptor query by writing DESCRIPTOR alone. No token
            // is checked and no result marker is written for this code.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_addFile: {
                // enforceInterface checks the token the Proxy wrote first. On a mismatch it throws
                // before any argument is read, so data sent for another interface never reaches
                // the implementation.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                boolean _arg2;
                // Decodes the int flag: 0 is false and any other value is true. The Proxy sends 1
                // or 0.
                _arg2 = (0 != data.readInt());
                String _result = this
                        .addFile(_arg0, _arg1, _arg2);
                // The marker must come before the result, because the Proxy's readException
                // consumes it before reading the String. If the implementation throws, execution
                // never reaches this line and the exception leaves onTransact instead.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_addMultiple: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0;
                // Both arrays are rebuilt in the order they were written. A null array sent by the
                // Proxy comes back as null here.
                _arg0 = data.createStringArray();
                String[] _arg1;
                _arg1 = data.createStringArray();
                String _arg2;
                _arg2 = data.readString();
                this.addMultiple(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addFileToGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _result = this.addFileToGroupChat(_arg0,
                        _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.cancel(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileTransferInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                FileTransferInfo _result = this.getFileTransferInfo(_arg0);
                reply.writeNoException();
                // A nullable Parcelable result is prefixed with 1 (present, object follows) or 0
                // (null, nothing follows). The Proxy tests this flag before calling CREATOR.
                if ((_result != null)) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, telling the object it is
                    // being written as a return value.
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setListener: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferSerializedServiceListener _arg0;
                // The binder sent by the Proxy is turned back into a listener through the listener
                // Stub's asInterface, the same wrapping this class's own asInterface performs. A
                // null binder from the Proxy arrives here when the caller passed no listener.
                _arg0 = IFileTransferSerializedServiceListener$Stub
                        .asInterface(data.readStrongBinder());
                this.setListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptIncoming: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                this.acceptIncoming(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectIncoming: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.rejectIncoming(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeFileTransfer: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.resumeFileTransfer(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkDiskSpace: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                boolean _result = this.checkDiskSpace(_arg0,
                        _arg1);
                reply.writeNoException();
                // The boolean result goes back as 1 or 0. The Proxy treats any nonzero value as
                // true.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_getOngoingFileTransferList: {
                data.enforceInterface(DESCRIPTOR);
                // There are no arguments to read; only the token is checked.
                String[] _result = this
                        .getOngoingFileTransferList();
                reply.writeNoException();
                // Written with a length prefix, so a null array comes back as null on the Proxy
                // side.
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_sendLocationShare: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                double _arg2;
                // Doubles are read latitude first, then longitude, matching the Proxy's write
                // order.
                _arg2 = data.readDouble();
                double _arg3;
                _arg3 = data.readDouble();
                IOblafenResult _result = this.sendLocationShare(
                        _arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_sendLocationShareToChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                double _arg2;
                _arg2 = data.readDouble();
                double _arg3;
                _arg3 = data.readDouble();
                IOblafenResult _result = this.sendLocationShareToChat(
                        _arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_sendLocationPull: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                IOblafenResult _result = this.sendLocationPull(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_acceptLocationPull: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                double _arg2;
                _arg2 = data.readDouble();
                double _arg3;
                _arg3 = data.readDouble();
                // The arguments are passed in read order: the first string becomes userId and the
                // second chatId, as the Proxy wrote them.
                this.acceptLocationPull(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectLocationPull: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.rejectLocationPull(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isFtHttpAvailable: {
                data.enforceInterface(DESCRIPTOR);
                // Nothing follows the token for this call, so the method is invoked as soon as
                // enforceInterface passes.
                boolean _result = this.isFtHttpAvailable();
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_sendShareLocationToGroup: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                double _arg2;
                _arg2 = data.readDouble();
                double _arg3;
                _arg3 = data.readDouble();
                this.sendShareLocationToGroup(_arg0, _arg1, _arg2,
                        _arg3);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's own handling. For codes it does not recognize it
        // returns false, reporting the transaction as unhandled.
        return super.onTransact(code, data, reply, flags);
    }
}
