/*
 * Exposes the client's session service through a binder: each remote call first resolves the
 * underlying SessionService through getSessionService and then forwards the call to it. On the
 * first successful resolution, the internal SessionServiceBinderListener is registered with that
 * service, so incoming session events are relayed to the remote listeners kept in the vector. The
 * same resolution step also fetches the video share and media services, which getVideoShareService
 * and getMediaService wrap in binders that are built once and then reused. Until the client and
 * its session service can be found, calls fail with RemoteException.
 */
package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaServiceBinder;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceBinder;
import android.os.RemoteException;

import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.utils.Log;

import java.util.Vector;

import com.oblafen.service.listeners.ClientSession;
import oblafen.OblafenClient;
import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.videoshare.VideoShareService;

public class ISessionServiceBinder extends ISessionService$Stub {
    /**
     * Remote listeners receiving relayed events; duplicates are rejected on add, and readers take
     * an array snapshot so that dead listeners can be removed while events are being delivered.
     */
    private final Vector listeners = new Vector();
    private final SessionServiceBinderListener internalListener;
    /**
     * Becomes true only once a non-null session service has been found; it is never reset
     * afterwards.
     */
    boolean isInitialized;
    private SessionService service;
    private VideoShareService videoShareService;
    private MediaServiceImpl mediaService;
    private IVideoShareServiceBinder videoShareBinder;
    private IMediaServiceBinder mediaServiceBinder;

    public ISessionServiceBinder() {
        isInitialized = false;
        // The single listener instance handed to the session service; it calls back into this
        // binder to reach the remote listeners.
        internalListener = new SessionServiceBinderListener(this);
    }

    // Lazily resolves the session, video share and media services from the client.
    private SessionService getSessionService() throws RemoteException {
        SessionService session = null;
        try {
            // After the first success, the cached service is returned without asking the client
            // again.
            if (isInitialized) {
                return service;
            }
            // With no client, nothing is resolved and control falls through to the RemoteException
            // at the end.
            OblafenClient client = ClientSession.getClient();
            if (client != null) {
                service = (SessionService) client.getService("sessionService");
                if (service != null) {
                    session = service;
                    // The listener is registered only on the first successful resolution, because
                    // later calls return early above and never reach this line.
                    session.addSessionServiceListener(internalListener);
                    isInitialized = true;
                }
                // Video share and media are fetched even when the session service is null, so they
                // can be set while isInitialized stays false; in that case every later call
                // fetches them again.
                videoShareService = (VideoShareService) client.getService("videoshare");
                mediaService = (MediaServiceImpl) client.getService("media");
            }
            if (service != null) {
                return service;
            }
        } catch (Exception e) {
            // Any failure, such as a ClassCastException from the casts above, is printed and then
            // reported as the RemoteException below.
            e.printStackTrace();
        }
        throw new RemoteException("service is not ready");
    }

    @Override
    public String createSession(String[] participants, String contentType)
            throws RemoteException {
        Log.logMessage("ISessionServiceBinder: createSession participants=", participants," contentType=", contentType);
        String result = getSessionService().createSession(participants, contentType);
        Log.logMessage("ISessionServiceBinder: createSession participants=", participants, " contentType=", contentType, " sessionId =", result ," done");
        return result;
    }

    @Override
    public void leaveSession(String id) throws RemoteException {
        getSessionService().leaveSession(id);
    }

    @Override
    public void acceptSession(String id) throws RemoteException {
        getSessionService().acceptSession(id);
    }

    @Override
    public void rejectSession(String id) throws RemoteException {
        getSessionService().rejectSession(id);
    }

    @Override
    public SessionInfo getSessionInfo(String id) throws RemoteException {
        return getSessionService().getSessionInfo(id);
    }

    @Override
    public void sendData(String sessionId, String to, byte[] data)
            throws RemoteException {
        getSessionService().sendData(sessionId, to, data);
    }

    @Override
    public String getMySelfUri() throws RemoteException {
        return getSessionService().getMySelfUri();
    }

    /**
     * Returns a copy, so callers can iterate over it while listeners are added or removed.
     */
    final ISessionServiceListener[] getListeners() {
        return (ISessionServiceListener[]) listeners.toArray(new ISessionServiceListener[listeners.size()]);
    }

    @Override
    public void addSessionServiceListener(ISessionServiceListener listener) {
        // Uses equals through contains, so registering the same listener twice keeps only one
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeSessionServiceListener(ISessionServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException {
        // Forces resolution so that videoShareService is populated; if resolution fails, the
        // RemoteException reaches the caller.
        if (!isInitialized) {
            getSessionService();
        }
        // The binder is created once and reused; null is returned while the client has no video
        // share service.
        if (videoShareBinder == null && videoShareService != null)
            videoShareBinder = new IVideoShareServiceBinder(videoShareService);
        Log.logMessage("ISessionServiceBinder: getVideoShareService: videoShareBinder=",videoShareBinder);
        return videoShareBinder;
    }

    @Override
    public IMediaService getMediaService() throws RemoteException {
        if (!isInitialized) {
            getSessionService();
        }
        // Follows the same once-only pattern as video share; null is returned when the client has
        // no media service.
        if (mediaServiceBinder == null && mediaService != null)
                mediaServiceBinder = new IMediaServiceBinder(mediaService);
        Log.logMessage("ISessionServiceBinder: getMediaService: mediaServiceBinder=",mediaServiceBinder);
        return mediaServiceBinder;
    }
}
