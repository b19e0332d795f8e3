/*
 * Adapts a remote ISessionService to the local SessionService interface, so that local code can
 * call session operations directly. Each operation forwards to the remote interface; a
 * RemoteException is printed and rethrown wrapped in an unchecked RuntimeException. The
 * constructor registers a SessionServiceImplListener with the remote side, and that listener fans
 * out the remote events to the local SessionListeners kept in the vector. The lifecycle callbacks
 * do nothing.
 */
package android.aidl.oblafen.session;

import android.os.RemoteException;

import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionListener;

public class ISessionServiceImpl
    implements SessionService
{

    private final ISessionService iService;
    /**
     * Local listeners, with an initial capacity of 5; duplicates are rejected, and readers use an
     * array snapshot.
     */
    private final Vector listeners = new Vector(5);

    public ISessionServiceImpl(ISessionService service)
        throws RemoteException
    {
        iService = service;
        // Registration happens before any local listener exists, so events that arrive early are
        // delivered to an empty snapshot; if registration throws, construction fails.
        service.addSessionServiceListener(new SessionServiceImplListener(this));
    }

    @Override
    public String getName()
    {
        // Matches the key that ISessionServiceBinder passes to client.getService when it looks up
        // the session service.
        return "sessionService";
    }

    @Override
    public void onInit(OblafenClient client)
    {
    }

    @Override
    public void onProvisioned()
    {
    }

    @Override
    public void onConnectionStateChanged(int status)
    {
    }

    @Override
    public void onSignIn()
    {
    }

    @Override
    public void onSignOut()
    {
    }

    public int getState()
    {
        // Always returns the fixed value 4, whatever the connection state.
        return 4;
    }

    @Override
    public void terminate()
    {
    }

    @Override
    public String createSession(String participants[], String contentType)
    {
        try
        {
            // Callers receive an unchecked exception whose cause is the original RemoteException;
            // the other forwarding methods below follow the same pattern.
            return iService.createSession(participants, contentType);
        }
		catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveSession(String id)
    {
    	try
    	{
            iService.leaveSession(id);
    	}
		catch(RemoteException e)
    	{
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void acceptSession(String sessionId)
    {
        try
        {
            iService.acceptSession(sessionId);
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectSession(String sessionId)
    {
        try
        {
            iService.rejectSession(sessionId);
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId)
    {
        try
        {
            return iService.getSessionInfo(sessionId);
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void sendData(String sessionId, String to, byte data[])
    {
        try
        {
            iService.sendData(sessionId, to, data);
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getMySelfUri()
    {
        try
        {
            return iService.getMySelfUri();
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addSessionServiceListener(SessionListener listener)
    {
        // Duplicate registrations are ignored, based on equals.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeSessionServiceListener(SessionListener listener)
    {
        listeners.remove(listener);
    }

    final SessionListener[] getListeners()
    {
        // The copy lets SessionServiceImplListener iterate while listeners are added or removed.
        return (SessionListener[])listeners.toArray(new SessionListener[listeners.size()]);
    }


}
