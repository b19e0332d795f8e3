/*
 * Client side of a cross-process file transfer and location-sharing service. Each method packs its
 * arguments into a Parcel, sends it through the held IBinder under a fixed transaction code, and
 * unpacks the reply. Every call writes the interface token first, then the arguments in the exact
 * order the Stub's onTransact reads them, so this class and the Stub must change together. After
 * transact returns, readException rethrows any exception the service recorded before any result is
 * read. Both Parcels are recycled in a finally block whether or not the call throws. The Stub's
 * asInterface creates instances when the binder does not live in this process.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

class IFileTransferSerializedService$Stub$Proxy implements
        IFileTransferSerializedService {
    /**
     * Binder handed in by the Stub's asInterface. Every transact goes through it and asBinder
     * returns it unchanged, so the proxy keeps no other state.
     */
    private IBinder mRemote;

    IFileTransferSerializedService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * Same string every method writes as its interface token. The Stub's DESCRIPTOR must equal it,
     * or enforceInterface rejects the call.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft2.IFileTransferSerializedService";
    }

    @Override
    public String addFile(String userId, String filePathName, boolean compress)
            throws RemoteException {
        // Parcels are taken from a pool with obtain and handed back with recycle in the finally
        // block. Recycling on the exception path too keeps the pool from losing Parcels when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            // The token must be written before any argument, because the Stub calls
            // enforceInterface before reading anything. A mismatched descriptor therefore fails
            // the call there.
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(userId);
            data.writeString(filePathName);
            // The flag travels as an int, 1 for true and 0 for false. The Stub treats any nonzero
            // int as true.
            data.writeInt((compress) ? (1) : (0));
            // Flags 0 makes this a blocking two-way call: the thread waits here until the
            // service's onTransact has filled reply.
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_addFile,
                    data, reply, 0);
            // Must run before the result is read. If the service method threw, the reply holds an
            // exception instead of a value, and this call rethrows it in the caller's thread.
            reply.readException();
            // Reads the String the Stub wrote right after writeNoException. It can be null if the
            // service returned null.
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addMultiple(String[] userIds, String[] filePathNames,
            String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // Each array is written as a length followed by its elements. The Stub rebuilds them
            // with createStringArray in the same order, so userIds must stay before filePathNames,
            // and message comes last.
            data.writeStringArray(userIds);
            data.writeStringArray(filePathNames);
            data.writeString(message);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_addMultiple,
                    data, reply, 0);
            // Nothing is read after readException, because for void methods the Stub writes only
            // the no-exception marker.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String addFileToGroupChat(String chatId, String filePathName)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(filePathName);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_addFileToGroupChat,
                    data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void cancel(String fileId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // The request body is just the token and one String, matching the single readString in
            // the Stub's cancel case.
            data.writeString(fileId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_cancel,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public FileTransferInfo getFileTransferInfo(String fileId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        FileTransferInfo _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(fileId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_getFileTransferInfo,
                    data, reply, 0);
            reply.readException();
            // Presence flag: the Stub writes 1 and then the object when the result is non-null,
            // and 0 alone otherwise. A 0 yields null here without reading further.
            if ((0 != reply.readInt())) {
                // CREATOR reads the fields in the order FileTransferInfo.writeToParcel wrote them
                // on the service side.
                _result = (FileTransferInfo) FileTransferInfo.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setListener(IFileTransferSerializedServiceListener listener)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // A null listener is sent as a null binder instead of being dereferenced. Otherwise
            // the listener's own binder crosses over, giving the service side a handle it can call
            // through.
            data.writeStrongBinder(((listener != null) ? (listener.asBinder())
                    : (null)));
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_setListener,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void acceptIncoming(String chatId, String fileId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(fileId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_acceptIncoming,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectIncoming(String fileId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(fileId);
            // The reject, resume and pull-reply calls below follow the cancel pattern: token,
            // string arguments, then a void reply that carries only the exception status.
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_rejectIncoming,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resumeFileTransfer(String fileId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(fileId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_resumeFileTransfer,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean checkDiskSpace(String checkDiskSpace, String availability)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(checkDiskSpace);
            data.writeString(availability);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_checkDiskSpace,
                    data, reply, 0);
            reply.readException();
            // The boolean result comes back as an int. Any nonzero value counts as true, matching
            // the Stub's 1 or 0 encoding.
            _result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOngoingFileTransferList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // The request carries only the interface token, since this call takes no arguments.
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_getOngoingFileTransferList,
                    data, reply, 0);
            reply.readException();
            // createStringArray allocates a new array from the length-prefixed data. If the Stub
            // wrote a null array, this returns null.
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenResult sendLocationShare(String userId, String filePathName,
            double latitude, double longitude) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(userId);
            data.writeString(filePathName);
            // Latitude is written before longitude, and the Stub reads two doubles in that same
            // order. Swapping the order on one side only would silently exchange the coordinates.
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_sendLocationShare,
                    data, reply, 0);
            reply.readException();
            // Same presence-flag convention as getFileTransferInfo: a 0 means the service returned
            // no IOblafenResult.
            if ((0 != reply.readInt())) {
                _result = IOblafenResult.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenResult sendLocationShareToChat(String chatId,
            String filePathName, double latitude, double longitude)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(filePathName);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_sendLocationShareToChat,
                    data, reply, 0);
            reply.readException();
            if ((0 != reply.readInt())) {
                _result = IOblafenResult.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenResult sendLocationPull(String userId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(userId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_sendLocationPull,
                    data, reply, 0);
            reply.readException();
            // A location pull sends only the user id. The result uses the same 1-or-0 presence
            // flag before any IOblafenResult data.
            if ((0 != reply.readInt())) {
                _result = IOblafenResult.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptLocationPull(String userId, String chatId,
            double latitude, double longitude) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // userId is written before chatId, and the Stub assigns the first string read to the
            // first parameter. Both strings must keep this order ahead of the two coordinates.
            data.writeString(userId);
            data.writeString(chatId);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_acceptLocationPull,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectLocationPull(String chatId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_rejectLocationPull,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isFtHttpAvailable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_isFtHttpAvailable,
                    data, reply, 0);
            reply.readException();
            // Nonzero is true. The Stub always writes exactly 1 or 0 here.
            _result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void sendShareLocationToGroup(String chatId, String filePathName,
            double latitude, double longitude) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(filePathName);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            // Like sendLocationShareToChat on the wire, but the reply carries no result object,
            // only the exception status checked below.
            mRemote.transact(
                    IFileTransferSerializedService$Stub.TRANSACTION_sendShareLocationToGroup,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
