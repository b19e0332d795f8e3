/*
 * Adapts a remote history service to the local HistoryService interface, so callers never handle
 * RemoteException. Construction registers one HistoryServiceListenerImpl with the remote side at
 * once. That stub later receives history callbacks and forwards each one to an array snapshot of
 * the listeners collected by addListener. Query and update methods each forward one call to
 * iService and return its result unchanged, with two exceptions: getAllGroupHistory copies its
 * result into an ArrayList, and saveCallLogToNativeAdressBook always throws. The lifecycle hooks
 * have empty bodies, so sign-in, sign-out and connection changes have no effect here.
 */
package android.aidl.oblafen.history;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

/**
 * Client side of IHistoryService, presented as a local HistoryService. One callback stub is set on
 * the remote service and fans events out to the local listeners. A RemoteException is printed and
 * rethrown unchecked.
 */
public class IHistoryServiceImpl implements HistoryService {

    /**
     * Every query and update in this class delegates to this service.
     */
    private final IHistoryService iService;

    /**
     * Holds the local listeners in registration order. Vector synchronizes each single call, and
     * addListener keeps equal listeners out. The capacity of 3 is only a starting size.
     */
    private final Vector listeners = new Vector(3);

    /**
     * Receives callbacks from the remote service and forwards each one to a snapshot of the local
     * listeners. A listener that throws is logged and skipped, so the listeners after it still get
     * the event.
     */
    private class HistoryServiceListenerImpl extends IHistoryServiceListener$Stub {
        /** The entry counts as fresh if any local listener says so. */
        public boolean onNewHistoryEntry(HistoryEntry entry) {
            boolean fresh = false;
            for (HistoryListener l : getListeners()) {
                try {
                    // The non-short-circuit |= still calls every listener after one has returned
                    // true. For example, answers of false, true, false leave fresh true, and with
                    // no listeners it stays false.
                    fresh |= l.onNewHistoryEntry(entry);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return fresh;
        }

        public void onHistoryEntryUpdated(HistoryEntry entry) {
            for (HistoryListener l : getListeners()) {
                try {
                    l.onHistoryEntryUpdated(entry);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        public void onGroupChatEntryUpdated(GroupChatEntry entry) {
            for (HistoryListener l : getListeners()) {
                try {
                    l.onGroupChatEntryUpdated(entry);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the stub before any local listener can be added. An event arriving in that gap
     * reaches no one, and onNewHistoryEntry answers false. A RemoteException here aborts
     * construction.
     */
    public IHistoryServiceImpl(IHistoryService iService) {
        this.iService = iService;
        try {
            iService.setListener(new HistoryServiceListenerImpl());
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the Vector into an array so dispatch loops iterate a snapshot. A listener added
     * during a dispatch is not called for the event already in progress.
     */
    final HistoryListener[] getListeners() {
        return (HistoryListener[]) listeners.toArray(new HistoryListener[listeners.size()]);
    }

    @Override
    public void addListener(HistoryListener listener) {
        // contains uses equals, so adding the same listener twice leaves a single entry.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public String getName() {
        return "history";
    }

    /**
     * These lifecycle hooks have empty bodies, so calling them affects neither this client nor the
     * remote service.
     */
    @Override
    public void terminate() {
    }

    @Override
    public void onInit(OblafenClient client) {
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onConnectionStateChanged(int state) {
    }

    @Override
    public void deleteHistory(String uri) {
        // Each delegating method follows the same pattern: forward the call, and on
        // RemoteException print the trace and throw a RuntimeException with that exception as its
        // cause.
        try {
            iService.deleteHistory(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getUnreadMsgsCount() {
        try {
            // Maps to getTotalUnreadMsgsCount. The overload that takes a uri asks the service for
            // the count for that uri only.
            return iService.getTotalUnreadMsgsCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getUnreadMsgsCount(String uri) {
        try {
            return iService.getUnreadMsgsCount(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getMissedCallCount() {
        try {
            return iService.getMissedCallCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void markAllMsgsAsRead(String uri) {
        try {
            iService.markAllMsgsAsRead(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /** The call log is written by the service process itself; IHistoryService carries no such call. */
    @Override
    public long saveCallLogToNativeAdressBook(HistoryEntry entry) {
        throw new UnsupportedOperationException("saveCallLogToNativeAdressBook is not available through IHistoryService");
    }

    @Override
    public void markAsRead(HistoryEntry entry, boolean removeIndication) {
        try {
            // Only the entry's id crosses to the service, so no other field of the passed entry is
            // sent. A null entry fails with a NullPointerException before any remote call.
            iService.markAsRead(entry.id, removeIndication);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List getHistoryPreview() {
        try {
            return iService.getHistoryPreview();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List getGroupHistoryPreview() {
        try {
            return iService.getGroupHistoryPreview();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getAllHistory() {
        try {
            return iService.getAllHistory();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getAllHistory(String uri) {
        try {
            // The three getAllHistory overloads map to three differently named remote calls: no
            // filter, by uri, and by uri plus flags.
            return iService.getAllHistoryForRemote(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getAllHistory(String uri, int flags) {
        try {
            return iService.getAllHistoryWithType(uri, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public ArrayList<HistoryEntry> getAllGroupHistory(String groupChatId) {
        try {
            List list = iService.getAllGroupHistory(groupChatId);
            // Copies the raw list into a new ArrayList to match the declared return type, and
            // passes a null result through as null.
            return list == null ? null : new ArrayList<HistoryEntry>(list);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public HistoryEntry getHistoryEntry(long id) {
        try {
            return iService.getHistoryEntry(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getRecents() {
        try {
            return iService.getRecents();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getRecentConversations(long since) {
        try {
            return iService.getRecentConversations(since);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getCallHistory() {
        try {
            return iService.getCallHistory();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HistoryEntry> getUsersWithUnreadMsgs() {
        try {
            return iService.getUsersWithUnreadMsgs();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
