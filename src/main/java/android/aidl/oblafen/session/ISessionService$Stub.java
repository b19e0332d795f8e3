/*
 * Server-side base for ISessionService. A concrete service extends it and supplies the eleven
 * interface methods. The binder runtime calls onTransact, which checks the interface token and
 * reads arguments in the order the proxy wrote them. It then calls the matching abstract method,
 * writes a no-exception header followed by the result, and returns true to mark the code as
 * handled. asInterface lets clients obtain the service from any IBinder: callers in the same
 * process get the object itself, and others get an ISessionService$Stub$Proxy that parcels each
 * call.
 */
package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

public abstract class ISessionService$Stub extends Binder
        implements ISessionService
{
    /**
     * Interface name used as the transaction token and as the answer to INTERFACE_TRANSACTION; the
     * same literal is written out at each use.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.session.ISessionService";
    /**
     * Codes start at 1, the first value available for user transactions, and each must equal the
     * literal the proxy passes to transact for the same method.
     */
    static final int TRANSACTION_createSession = 1;
    static final int TRANSACTION_leaveSession = 2;
    static final int TRANSACTION_acceptSession = 3;
    static final int TRANSACTION_rejectSession = 4;
    static final int TRANSACTION_getSessionInfo = 5;
    static final int TRANSACTION_sendData = 6;
    static final int TRANSACTION_addSessionServiceListener = 7;
    static final int TRANSACTION_removeSessionServiceListener = 8;
    static final int TRANSACTION_getMySelfUri = 9;
    static final int TRANSACTION_getVideoShareService = 10;
    static final int TRANSACTION_getMediaService = 11;

    public ISessionService$Stub() {
        // Registering this object under the descriptor is what lets queryLocalInterface in
        // asInterface find it when caller and service share a process.
        attachInterface(this, "android.aidl.oblafen.session.ISessionService");
    }

    public static ISessionService asInterface(IBinder obj) {

        // A null binder yields a null interface rather than a proxy around nothing.
        if (obj == null)
            return null;
        // A local match is returned directly, so calls skip parcelling; any other binder,
        // including one from another process, is wrapped in a proxy.
        IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.session.ISessionService");
        if (iin != null && iin instanceof ISessionService)
            return (ISessionService)iin;
        else
            return new ISessionService$Stub$Proxy(obj);

    }
    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code) {
            // Answers a descriptor query with the interface name; this case does not call
            // enforceInterface, because the query carries no token.
            case INTERFACE_TRANSACTION: {
               reply.writeString("android.aidl.oblafen.session.ISessionService");
               return true;

            }
            case TRANSACTION_createSession: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String[] _arg0 = data.createStringArray();
                String _arg1 = data.readString();
                String _result = createSession(_arg0, _arg1);
                // The header must precede the result because the proxy calls readException before
                // reading the string.
                reply.writeNoException();
                reply.writeString(_result);
                return true;

            }
            case TRANSACTION_leaveSession: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _arg0 = data.readString();
                leaveSession(_arg0);
                reply.writeNoException();
                return true;

            }
            case TRANSACTION_acceptSession: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _arg0 = data.readString();
                acceptSession(_arg0);
                reply.writeNoException();
                return true;

            }

            case TRANSACTION_rejectSession: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _arg0 = data.readString();
                rejectSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSessionInfo: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _arg0 = data.readString();
                SessionInfo _result = getSessionInfo(_arg0);
                reply.writeNoException();
                // Mirrors the proxy's null marker: 1 followed by the object, or 0 alone; the 1
                // passed to writeToParcel flags the object as a return value.
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_sendData: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                // createByteArray matches the proxy's writeByteArray, which is written after the
                // two strings, so it must be read third.
                byte[] _arg2 = data.createByteArray();
                sendData(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;

            }
            case TRANSACTION_addSessionServiceListener: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                // Turns the caller's binder into an ISessionServiceListener, a proxy when the
                // caller is remote, so the service can call back into it.
                ISessionServiceListener _arg0 = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                addSessionServiceListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeSessionServiceListener: {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                ISessionServiceListener _arg0 = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                removeSessionServiceListener(_arg0);
                reply.writeNoException();
                return true;

            }
            case TRANSACTION_getMySelfUri:
            {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                String _result = getMySelfUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;

            }
            case TRANSACTION_getVideoShareService:
            {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                IVideoShareService _result = getVideoShareService();
                reply.writeNoException();
                // A null service is sent as a null binder, which the proxy passes to asInterface.
                reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                return true;

            }
            case TRANSACTION_getMediaService:
            {
                data.enforceInterface("android.aidl.oblafen.session.ISessionService");
                IMediaService _result = getMediaService();
                reply.writeNoException();
                reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                return true;

            }
            default: {
                // Codes this interface does not define go to Binder's default handling, which
                // deals with system transactions and otherwise returns false.
                return super.onTransact(code, data, reply, flags);

            }
        }
    }
}
