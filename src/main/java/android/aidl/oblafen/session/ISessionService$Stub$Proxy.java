/*
 * Client-side proxy that turns each ISessionService call into a synchronous binder transaction on
 * a remote IBinder. Every method follows the same sequence. It obtains request and reply parcels
 * and writes the interface token, then writes the arguments in a fixed order. It transacts with a
 * numeric code and calls readException to rethrow anything the remote side reported, then reads
 * the result. Both parcels are recycled in finally. The codes 1 through 11 and the argument order
 * must match the TRANSACTION_ constants and read order in ISessionService$Stub.onTransact; if
 * either side changes alone, calls reach the wrong handler or misread their data.
 */
package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaService$Stub;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

class ISessionService$Stub$Proxy implements ISessionService {
    /**
     * Binder of the remote service object; all transactions go through it and asBinder returns it
     * unchanged.
     */
    private IBinder mRemote;

    ISessionService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.session.ISessionService";
    }

    @Override
    public String createSession(String[] contacts, String group) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The stub's enforceInterface reads this token first and rejects a transaction
            // carrying a different descriptor, so it must precede the arguments.
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeStringArray(contacts);
            _data.writeString(group);
            // Code 1 selects createSession in the stub; flags 0 makes this a two-way call that
            // blocks until the reply parcel is filled.
            mRemote.transact(1, _data, _reply, 0);
            // The reply begins with an exception header written by the stub's writeNoException, so
            // it must be consumed before the result string can be read.
            _reply.readException();
            String _result = _reply.readString();
            return _result;
        } finally {
            // Runs even when transact or readException throws, returning both parcels to the pool;
            // the result was already read into a local, so recycling cannot corrupt it.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void leaveSession(String SessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(SessionId);
            mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void acceptSession(String SessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(SessionId);
            mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectSession(String SessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(SessionId);
            mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public SessionInfo getSessionInfo(String SessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SessionInfo _result = null;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(SessionId);
            mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // The stub writes 0 for a null SessionInfo and 1 followed by its fields otherwise, so
            // any nonzero marker means a parcelled object follows.
            if(_reply.readInt() != 0) {
                _result = (SessionInfo)SessionInfo.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void sendData(String SessionId, String mime, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(SessionId);
            _data.writeString(mime);
            // The string, string, byte array order here matches the readString, readString,
            // createByteArray sequence in the stub.
            _data.writeByteArray(data);
            mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            // Sends the listener's binder rather than the object, so the remote side gets a handle
            // it can call back through; a null listener sends a null binder.
            _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
            mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
            mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getMySelfUri() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            String _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
            // Wraps the returned binder as a local object or a proxy through the video share
            // service's own asInterface.
            IVideoShareService _result = IVideoShareService.Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IMediaService getMediaService() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            // Same pattern as the video share call, but using IMediaService$Stub to wrap the media
            // service binder.
            IMediaService _result = IMediaService$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
