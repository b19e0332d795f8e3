/*
 * Declares the session service contract shared by the binder stub, which implements it on the
 * service side, and the proxy, which implements it on the client side. It covers session creation
 * and the accept, reject and leave steps, session lookup and data sending, and listener
 * registration. It also returns the caller's own URI and the video share and media services. Every
 * method can throw RemoteException when the binder call fails.
 */
package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

public interface ISessionService extends IInterface
{
    public abstract String createSession(String contacts[], String group) throws RemoteException;

    public abstract void leaveSession(String SessionId) throws RemoteException;

    public abstract void acceptSession(String SessionId) throws RemoteException;

    public abstract void rejectSession(String SessionId) throws RemoteException;

    /**
     * Through the proxy this may return null, which is carried as a 0 marker in the reply.
     */
    public abstract SessionInfo getSessionInfo(String SessionId) throws RemoteException;

    public abstract void sendData(String SessionId, String mime, byte data[]) throws RemoteException;

    /**
     * The listener crosses the process boundary as a binder, so the service receives a proxy to it
     * rather than the caller's object.
     */
    public abstract void addSessionServiceListener(ISessionServiceListener listener) throws RemoteException;

    public abstract void removeSessionServiceListener(ISessionServiceListener listener) throws RemoteException;

    public abstract String getMySelfUri() throws RemoteException;

    public abstract IVideoShareService getVideoShareService() throws RemoteException;

    public abstract IMediaService getMediaService() throws RemoteException;

}
