/*
 * Keeps the registry of whiteboard sessions and listeners for one client, backed by a native peer
 * set up in the constructor. Sessions join the list when created locally through the native call
 * or when native code reports an incoming one. They leave when a session reports termination, or
 * all at once when terminate clears both lists. Both lists are guarded by the instance lock.
 * Incoming-session notification walks a snapshot array, so one listener's failure is caught on its
 * own and does not stop the rest.
 */
package com.meldevo.oblafen.whiteboard;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import oblafen.OblafenClient;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

public class WhiteboardServiceImpl extends InternalService
    implements WhiteboardService
{

    private final ArrayList listeners = new ArrayList(3);
    private final ArrayList existingSessions = new ArrayList(3);
    private long peer;

    public WhiteboardServiceImpl(OblafenClientImpl client)
    {
        super(client);
        nativeInit(client);
        Log.logMessage(new Object[] {
            "WhiteboardServiceAcme: <init>"
        });
    }

    public String getName()
    {
        return "whiteboard";
    }

    public synchronized void terminate()
    {
        listeners.clear();
        existingSessions.clear();
    }

    public synchronized WhiteboardSession createSession(String remoteUri)
    {
        WhiteboardSession session = nativeCreateSession(remoteUri);
        existingSessions.add(session);
        return session;
    }

    public synchronized WhiteboardSession getSession(String sessionId)
    {
        // A null id returns null without searching; if ids repeat, the first matching session in
        // creation order is returned.
        if(sessionId != null)
        {
            Iterator iterator = existingSessions.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                WhiteboardSession session = (WhiteboardSession)iterator.next();
                if(sessionId.equals(session.getSessionId()))
                    return session;
            } while(true);
        }
        return null;
    }

    synchronized void onSessionTerminated(WhiteboardSession session)
    {
        // Called by a session whose state changes to 3; removal uses equals, so a session not in
        // the list is ignored.
        existingSessions.remove(session);
    }

    public void onProvisioned()
    {
    }

    public void onInit(OblafenClient client)
    {
    }

    public void onConnectionStateChanged(int state)
    {
    }

    public void onSignIn()
    {
    }

    public void onSignOut()
    {
    }

    public synchronized void addListener(WhiteboardListener listener)
    {
        // Duplicate registrations are ignored, so each listener is notified at most once per
        // event.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeListener(WhiteboardListener listener)
    {
        listeners.remove(listener);
    }

    private synchronized WhiteboardListener[] getListeners()
    {
        // Returns a copy so callbacks can add or remove listeners without disturbing the loop that
        // is notifying them.
        return (WhiteboardListener[])listeners.toArray(new WhiteboardListener[listeners.size()]);
    }

    // Called from native code when a remote party starts a session
    private synchronized void onIncomingWhiteboardingSession(WhiteboardSession session)
    {
        try
        {
            // The session is registered before listeners run, so getSession can already find it
            // from inside a callback.
            existingSessions.add(session);
            Log.logMessage(new Object[] {
                "WhiteboardServiceAcme: onIncomingWhiteboardingSession: from: ", session.getRemoteUri()
            });
            WhiteboardListener currentListeners[] = getListeners();
            WhiteboardListener notifiedListeners[] = currentListeners;
            int count = notifiedListeners.length;
            for(int index = 0; index < count; index++)
            {
                WhiteboardListener listener = notifiedListeners[index];
                try
                {
                    listener.onWhiteboardSessionReceived(session);
                }
                catch(Throwable throwable)
                {
                    // A throwing listener is only printed, and the loop goes on to the next one.
                    throwable.printStackTrace();
                }
            }

        }
        catch(Throwable throwable)
        {
            Log.logException(throwable, new String[] {
                "WhiteboardServiceAcme: exception in onIncomingWhiteboardingSession"
            });
        }
    }

    private native void nativeInit(OblafenClientImpl client);

    private native WhiteboardSession nativeCreateSession(String remoteUri);


}
