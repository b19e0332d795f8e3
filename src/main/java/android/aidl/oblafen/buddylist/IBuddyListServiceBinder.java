/*
 * Exposes a BuddyService to binder clients by implementing the generated stub. Most calls delegate
 * straight to the wrapped service, converting Buddy objects to IBuddy, or IBuddy to Buddy, on the
 * way. Remote IBuddyListListener callbacks are adapted by an inner wrapper that implements the
 * local BuddyListListener, so events raised by the service are converted and relayed to the
 * client. Two lists pair each remote listener with its wrapper at the same index. Registration,
 * unregistration and dead-client cleanup all edit both lists while holding the binder's monitor,
 * and then register or unregister the wrapper with the service after the lock is released.
 */
package android.aidl.oblafen.buddylist;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.meldevo.oblafen.contacts.BuddyListImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;

/**
 * Binder-side adapter. It holds no buddy state of its own beyond the listener pairing; everything
 * else is read from or written to the service.
 */
public class IBuddyListServiceBinder extends IBuddyListService$Stub {

    /**
     * The single backing service, assigned once in the constructor and used by every delegating
     * method and by each listener wrapper.
     */
    final BuddyService service;
    // Remote listeners and their local wrappers, kept at matching indices
    final ArrayList iListeners;
    /**
     * Only read or modified while synchronized on this binder, so an entry here and its partner in
     * iListeners are added and removed together.
     */
    final ArrayList listeners;
    
    public IBuddyListServiceBinder(BuddyService buddyservice) {
        super();
        iListeners = new ArrayList(5);
        listeners = new ArrayList(5);
        service = buddyservice;
    }

    public IBuddy addBuddy(int rcsType, String uri, String displayName, int privacy)
        throws RemoteException
    {
        // The returned Buddy is wrapped for the client by IBuddy.newIBuddy; the service decides
        // the rcsType, privacy and duplicate handling.
        return IBuddy.newIBuddy(service.addBuddy(rcsType, uri, displayName, privacy));
    }

    public IBuddy getBuddyInfo(String uri) {
        return IBuddy.newIBuddy(service.getBuddyInfo(uri));
    }

    public String getBuddyListFailureReason() {
        return service.getBuddyListFailureReason();
    }

    public int getBuddyPermissions(String uri) {
        return service.getBuddyPermissions(uri);
    }

    public List getIBuddyList() {
        // IBuddy.getList converts the service's whole buddy list into a list of IBuddy objects for
        // transport.
        return IBuddy.getList(service.getBuddyList());
    }

    public IBuddy getMyself() {
        return IBuddy.newIBuddy(service.getMyself());
    }

    public List getSnasList() {
        return IBuddy.getList(service.getSnasList());
    }

    public boolean isBuddyListAvailable() {
        return service.isBuddyListAvailable();
    }

    public int postSNCommand(String command) {
        return service.postSNCommand(command);
    }

    public int postSNFile(String networkName, String path) {
        return service.postSNFile(networkName, path);
    }

    public void publishMyPresence(int state, String tagline, int activity)
        throws RemoteException
    {
        service.publishMyPresence(state, tagline, activity);
    }

    public void publishMyPresenceAsIs()
        throws RemoteException
    {
        // Calls the service's no-argument overload, which republishes presence without passing a
        // new state, tagline or activity.
        service.publishMyPresence();
    }

    public void removeBuddy(String uri)
        throws RemoteException
    {
        try {
            // Exception is caught rather than OblafenException, so any failure in the lookup or the
            // removal reaches the caller as a RemoteException.
            service.removeBuddy(service.getBuddyList().getBuddy(uri));
        } catch(Exception exception) {
            // The RemoteException is thrown without a message or cause, so the original failure is
            // visible only in this printed trace.
            exception.printStackTrace();
            throw new RemoteException();
        }
    }

    public void requestSNContactList() {
        service.requestSNContactList();
    }

    /**
     * Registering the same remote listener twice adds two pairs and two wrappers, so the client
     * then receives each event twice; each removeBuddyListListener call removes one pair.
     */
    public void addBuddyListListener(IBuddyListListener ibuddylistlistener) {
        // The wrapper is built before taking the lock, so only the two list appends happen while
        // the monitor is held.
        BuddyListListenerImpl buddylistlistenerimpl = new BuddyListListenerImpl(ibuddylistlistener);
        synchronized(this) {
            iListeners.add(ibuddylistlistener);
            listeners.add(buddylistlistenerimpl);
        }
        // Service registration happens after the lock is released, so the binder's monitor is not
        // held while the service runs.
        service.addBuddyListListener(buddylistlistenerimpl);
    }

    public void removeBuddyListListener(IBuddyListListener ibuddylistlistener) {
        BuddyListListenerImpl buddylistlistenerimpl = null;
        synchronized(this) {
            // indexOf compares with equals and returns the first match, or -1 when the listener
            // was never added or is already gone.
            int i = iListeners.indexOf(ibuddylistlistener);
            if(i > -1) {
                iListeners.remove(i);
                // Removing at the same index keeps the two lists aligned; the removed wrapper is
                // what the service knows, not the remote listener.
                buddylistlistenerimpl = (BuddyListListenerImpl)listeners.remove(i);
            }
        }
        // A null wrapper means nothing matched, so an unknown listener is ignored rather than
        // reported.
        if(buddylistlistenerimpl != null)
            service.removeBuddyListListener(buddylistlistenerimpl);
    }

    public void setBuddyPermissions(String uri, int privacy) {
        service.setBuddyPermissions(uri, privacy);
    }

    public void setUserIdle(boolean idle, long since)
        throws RemoteException
    {
        service.setUserIdle(idle, since);
    }

    public void startHyperAvailability()
        throws RemoteException
    {
        service.startHyperAvailability();
    }

    public void submitSNContactList(List list) {
        // The client's IBuddy list is rebuilt into a fresh local BuddyListImpl named "snas" before
        // submission. An empty list still submits an empty BuddyListImpl.
        BuddyListImpl buddylistimpl = new BuddyListImpl("snas");
        Buddy buddy;
        // The add sits in the loop's update clause, so it runs after the body has converted the
        // current element with IBuddy.newBuddy.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); buddylistimpl.addBuddy(buddy)) {
            IBuddy ibuddy = (IBuddy)iterator.next();
            buddy = IBuddy.newBuddy(ibuddy);
        }

        service.submitSNContactList(buddylistimpl);
    }

    public void subscribeExplicitly(String uri)
        throws RemoteException
    {
        service.subscribeExplicitly(uri);
    }

    public void subscribeToContacts(boolean enable)
        throws RemoteException
    {
        service.subscribeToContacts(enable);
    }

    public void updateMyself(IBuddy ibuddy) {
        // Hands the client's IBuddy and the service's current myself Buddy to IBuddy.updateBuddy.
        // No service setter or publish call is made here.
        IBuddy.updateBuddy(ibuddy, service.getMyself());
    }

    public IBuddy getBuddy(String uri, boolean subscribe, boolean createIfNotFound) {
        Buddy buddy = service.getBuddy(uri, subscribe, createIfNotFound);
        IBuddy ibuddy;
        // The null check keeps a lookup that found nothing, and did not create a buddy, from
        // reaching IBuddy.newIBuddy, so the client receives null.
        if(buddy == null)
            ibuddy = null;
        else
            ibuddy = IBuddy.newIBuddy(buddy);
        return ibuddy;
    }

    public String[] getBuddiesWithPermissions(int privacy) {
        return service.getBuddiesWithPermissions(privacy);
    }

    public Watcher[] getWatcherList() {
        return service.getWatcherList();
    }

    public void discoverServiceCaps(Uri uri) {
        service.discoverServiceCaps(uri);
    }

    public Uri getCachedUri(String uri) {
        return service.getCachedUri(uri);
    }

    public void setIndividualCaps(String uri, int include, int exclude) {
        service.setIndividualCaps(uri, include, exclude);
    }

    public void loadServiceCaps(Uri uri) {
        service.loadServiceCaps(uri);
    }

    public Uri[] getCapableUris(int caps) {
        return service.getCapableUris(caps);
    }

    public Uri getMyselfUri() {
        return service.getMyselfUri();
    }

    public void notifyActivityStarted(int activity, String remoteUri) {
        service.notifyActivityStarted(activity, remoteUri);
    }

    public void notifyActivityStopped(int activity, String remoteUri) {
        service.notifyActivityStopped(activity, remoteUri);
    }

    public void publishVolteSetting(String newSetting) {
        service.publishVolteSetting(newSetting);
    }

    public int getMyVideoCaps() {
        return service.getMyVideoCaps();
    }

    public Uri[] getCapabilities(Uri auri[]) {
        return service.getCapabilities(auri);
    }

    public void discoverUserNetwork(Uri uri) {
        service.discoverUserNetwork(uri);
    }

    public boolean hasDiscoveryUserNetworkResult(Uri uri) {
        return service.hasDiscoveryUserNetworkResult(uri);
    }

    public boolean isSameNetwork(Uri uri) {
        return service.isSameNetwork(uri);
    }

    public String getMccForUri(Uri uri) {
        return service.getMccForUri(uri);
    }

    public void setPresenceDisplayName(String displayName) {
        service.setPresenceDisplayName(displayName);
    }

    public void resetBuddies() {
        service.resetBuddies();
    }

    public void discoverServiceCapsMethod(Uri uri, String callerName) {
        // Routes to the two-argument discoverServiceCaps overload, which also passes the caller's
        // name. The one-argument form above omits it.
        service.discoverServiceCaps(uri, callerName);
    }

    public void subscribeToPollList() {
        service.subscribeToPollList();
    }

    public Map getSocialNetworkIdentities(String uri) {
        return service.getSocialNetworkIdentities(uri);
    }

    public int getNewXdmsRequestId() {
        return service.getNewXdmsRequestId();
    }

    public String[] getUidsWithCaps(int caps) {
        return service.getUidsWithCaps(caps);
    }

    public void discoverServiceCapsWithUid(Uri uri, String contactUid) {
        service.discoverServiceCapsWithUid(uri, contactUid);
    }

    public boolean isVideoCallingServiceProvisioned() {
        return service.isVideoCallingServiceProvisioned();
    }

    public int getVideoCallingServiceState(Uri uri) {
        return service.getVideoCallingServiceState(uri);
    }
    
    /**
     * Non-static so each wrapper can reach the outer lists and service when it unregisters itself.
     */
    private class BuddyListListenerImpl implements BuddyListListener {
        private final IBuddyListListener listener;
        
        BuddyListListenerImpl(IBuddyListListener listener) {
            this.listener = listener;
        }

        public void onBuddiesChanged(Buddy[] buddies) {
            // A null listener makes every callback a no-op, because each one checks the field
            // before using it.
            if(listener != null)
                try {
                    // Converts the array in order. For example, three buddies give a three-element
                    // list of IBuddy objects with the same indices.
                    ArrayList arraylist = new ArrayList(buddies.length);
                    int i = 0;
                    do {
                        if(i >= buddies.length)
                            break;
                        arraylist.add(IBuddy.newIBuddy(buddies[i]));
                        i++;
                    } while(true);
                    listener.onBuddiesChanged(arraylist);
                } catch(RemoteException remoteexception) {
                    // Any RemoteException, including a dead client, is passed to handleException
                    // instead of reaching the service's event dispatch.
                    handleException(remoteexception);
                }
        }

        public void onBuddyListUpdated() {
            if(listener != null)
                try {
                    listener.onIBuddyListUpdated();
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onGotPresenceFromHardstate() {
            if(listener != null)
                try {
                    listener.onGotPresenceFromHardstate();
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onRequestSNContactListFailed() {
            if(listener != null)
                try {
                    listener.onRequestSNContactListFailed();
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onSNCmdFailure(int reason, String text) {
            if(listener != null)
                try {
                    listener.onSNCmdFailure(reason, text);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onSNCmdResponse(int responseCode, String responseText, String uri) {
            if(listener != null)
                try {
                    listener.onSNCmdResponse(responseCode, responseText, uri);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onSNContactList(BuddyList buddylist) {
            if(listener != null)
                try {
                    // Exception is caught rather than only RemoteException, so a failure while
                    // reading or converting the list goes to handleException too. There it is only
                    // printed unless it is a DeadObjectException.
                    Buddy abuddy[] = buddylist.getBuddies();
                    ArrayList arraylist = new ArrayList(abuddy.length);
                    int i = 0;
                    do {
                        if(i >= abuddy.length)
                            break;
                        arraylist.add(IBuddy.newIBuddy(abuddy[i]));
                        i++;
                    } while(true);
                    listener.onSNContactList(arraylist);
                } catch(Exception exception) {
                    handleException(exception);
                }
        }

        public void onSnsEvent(int type, int subtype, String uri) {
            if(listener != null)
                try {
                    listener.onSnsEvent(type, subtype, uri);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onSubmitSNContactList(boolean success) {
            if(listener != null)
                try {
                    listener.onSubmitSNContactList(success);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onWatcherUpdate(Watcher awatcher[]) {
            if(listener != null)
                try {
                    listener.onWatcherUpdate(awatcher);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onServiceCapsUpdated(boolean success, Uri uri, int caps) {
            if(listener != null)
                try {
                    listener.onServiceCapsUpdated(success, uri, caps);
                } catch(DeadObjectException deadobjectexception) {
                    deadobjectexception.printStackTrace();
                    // Called inside the outer instance's method, so the same locking and index
                    // pairing apply as for a client-initiated removal.
                    removeBuddyListListener(listener);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onDiscoverUserNetworkFinished(String uid, boolean success, boolean isSameNetwork, String mcc) {
            if(listener != null)
                try {
                    listener.onDiscoverUserNetworkFinished(uid, success, isSameNetwork, mcc);
                } catch(DeadObjectException deadobjectexception) {
                    deadobjectexception.printStackTrace();
                    removeBuddyListListener(listener);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onConfigurationChanged() {
            if(listener != null)
                try {
                    listener.onConfigurationChanged();
                } catch(DeadObjectException deadobjectexception) {
                    deadobjectexception.printStackTrace();
                    removeBuddyListListener(listener);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        public void onXdmsOperationResult(int requestId, boolean isSuccessful) {
            if(listener != null)
                try {
                    listener.onXdmsOperationResult(requestId, isSuccessful);
                } catch(DeadObjectException deadobjectexception) {
                    deadobjectexception.printStackTrace();
                    removeBuddyListListener(listener);
                } catch(RemoteException remoteexception) {
                    handleException(remoteexception);
                }
        }

        // Drops this wrapper once the remote listener's process has died
        private void handleException(Exception exception) {
            // Every failure is printed, but only a dead client causes removal. Other remote errors
            // leave the listener registered for later events.
            exception.printStackTrace();
            if(exception instanceof DeadObjectException) {
                synchronized(IBuddyListServiceBinder.this) {
                    // The wrapper does not override equals, so this lookup finds this exact
                    // wrapper instance among the registered ones.
                    int i = listeners.indexOf(this);
                    // The index check against iListeners guards both removals so the two lists
                    // shrink together and never past their ends.
                    if(i > -1 && i < iListeners.size()) {
                        iListeners.remove(i);
                        listeners.remove(i);
                    }
                }
                // Runs outside the lock and even when the wrapper was no longer in the lists, so
                // the service is still told to drop it.
                service.removeBuddyListListener(this);
            }
        }
    }

}
