/*
 * Declares the history service: deleting and reading chat and call history, counting unread
 * messages and missed calls, marking entries read, copying a call entry to the native call log,
 * and registering listeners.
 */
package oblafen.history;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenService2;

public interface HistoryService extends OblafenService2 {

    public void deleteHistory(String uri);

    public int getUnreadMsgsCount();

    public int getUnreadMsgsCount(String uri);

    public int getMissedCallCount();

    public void markAllMsgsAsRead(String uri);

    /**
     * Returns a long row result for the entry written to the native call log.
     */
    public long saveCallLogToNativeAdressBook(HistoryEntry entry);

    public void markAsRead(HistoryEntry entry, boolean removeIndication);

    public List getHistoryPreview();

    public List getGroupHistoryPreview();

    public List<HistoryEntry> getAllHistory();

    /**
     * These overloads narrow getAllHistory by a string key and then by int flags.
     */
    public List<HistoryEntry> getAllHistory(String bean);

    public List<HistoryEntry> getAllHistory(String bean, int flags);

    public ArrayList<HistoryEntry> getAllGroupHistory(String gcBean);

    public HistoryEntry getHistoryEntry(long id);

    public List<HistoryEntry> getRecents();

    public List<HistoryEntry> getRecentConversations(long since);

    public List<HistoryEntry> getCallHistory();

    public List<HistoryEntry> getUsersWithUnreadMsgs();

    public void addListener(HistoryListener listener);
}
