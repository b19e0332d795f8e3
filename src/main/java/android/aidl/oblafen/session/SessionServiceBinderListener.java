/*
 * Receives session events from the local SessionService and relays each event to every remote
 * ISessionServiceListener registered on the binder. Each loop works on a snapshot array from
 * getListeners, so removing a listener during delivery does not disturb the iteration. A
 * DeadObjectException means the remote listener's process is gone, so that listener is
 * unregistered; any other failure is printed, and delivery continues to the remaining listeners.
 */
package android.aidl.oblafen.session;

import android.os.DeadObjectException;

import oblafen.session.SessionListener;

class SessionServiceBinderListener
    implements SessionListener
{
	final ISessionServiceBinder binder;

    SessionServiceBinderListener(ISessionServiceBinder stub)
    {
        binder = stub;
    }

    @Override
    public void onSessionReceived(String sessionId, String from, String contentType)
    {
        for(ISessionServiceListener listener : binder.getListeners())
        {
            try
            {
                listener.onSessionReceived(sessionId, from, contentType);
            }
            catch(DeadObjectException e)
            {
                e.printStackTrace();
                // Dropping the dead listener stops later events from being sent to a process that
                // cannot receive them.
                binder.removeSessionServiceListener(listener);
            }
            catch(Throwable e)
            {
                // Catching Throwable keeps one failing listener from blocking delivery to the
                // others.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCustomSessionStateChanged(String sessionId, int state)
    {
        for(ISessionServiceListener listener : binder.getListeners())
        {
            try
            {
                // The local onCustomSessionStateChanged event is forwarded to remote listeners as
                // onSessionStateChanged.
                listener.onSessionStateChanged(sessionId, state);
            }
            catch(DeadObjectException e)
            {
                e.printStackTrace();
                binder.removeSessionServiceListener(listener);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String from, byte data[])
    {
        for(ISessionServiceListener listener : binder.getListeners())
        {
            try
            {
                listener.onSessionDataReceived(sessionId, from, data);
            }
            catch(DeadObjectException e)
            {
                e.printStackTrace();
                binder.removeSessionServiceListener(listener);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
	
}
