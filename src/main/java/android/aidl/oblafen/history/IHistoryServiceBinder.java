/*
 * Service-side implementation that forwards each remote call to a HistoryService. It also
 * registers itself as that service's HistoryListener, so that history events are relayed to at
 * most one remote IHistoryServiceListener. Registration happens in the constructor, so events can
 * arrive before setListener is called; until then they go nowhere, and onNewHistoryEntry falls
 * back to the entry's own value. A RemoteException from the callback is printed and swallowed, so
 * a failing client does not propagate an exception into the service.
 */
package android.aidl.oblafen.history;

import android.os.RemoteException;

import java.util.List;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

public class IHistoryServiceBinder
  extends IHistoryService$Stub
  implements HistoryListener
{
  /**
   * Set only through setListener and may be null; a new call replaces the previous listener rather
   * than adding one.
   */
  private IHistoryServiceListener listener;
  private final HistoryService service;
  
  public IHistoryServiceBinder(HistoryService service)
  {
    this.service = service;
    // From here on, the service reports history events to this object.
    service.addListener(this);
  }
  
  public void deleteHistory(String remote_id)
  {
    this.service.deleteHistory(remote_id);
  }
  
  public List getAllGroupHistory(String group_id)
  {
    return this.service.getAllGroupHistory(group_id);
  }
  
  public List getAllHistory()
  {
    return this.service.getAllHistory();
  }
  
  public List getAllHistoryForRemote(String remote_id)
  {
    // The remote name maps onto the service's single-argument getAllHistory overload.
    return this.service.getAllHistory(remote_id);
  }
  
  public List getAllHistoryWithType(String remote_id, int type)
  {
    // The two-argument getAllHistory overload, which adds the type filter.
    return this.service.getAllHistory(remote_id, type);
  }
  
  public List getCallHistory()
  {
    return this.service.getCallHistory();
  }
  
  public List getGroupHistoryPreview()
  {
    return this.service.getGroupHistoryPreview();
  }
  
  public HistoryEntry getHistoryEntry(long id)
  {
    return this.service.getHistoryEntry(id);
  }
  
  public List getHistoryPreview()
  {
    return this.service.getHistoryPreview();
  }
  
  public int getMissedCallCount()
  {
    return this.service.getMissedCallCount();
  }
  
  public List getRecentConversations(long timeframe)
  {
    return this.service.getRecentConversations(timeframe);
  }
  
  public List getRecents()
  {
    return this.service.getRecents();
  }
  
  public int getTotalUnreadMsgsCount()
  {
    // The total count maps to the service's no-argument getUnreadMsgsCount.
    return this.service.getUnreadMsgsCount();
  }
  
  public int getUnreadMsgsCount(String remote)
  {
    return this.service.getUnreadMsgsCount(remote);
  }
  
  public List getUsersWithUnreadMsgs()
  {
    return this.service.getUsersWithUnreadMsgs();
  }
  
  public void markAllMsgsAsRead(String remote)
  {
    this.service.markAllMsgsAsRead(remote);
  }
  
  public void markAsRead(long id, boolean isRead)
  {
    // The remote call carries only an id, but the service expects the entry itself, so the entry
    // is looked up first and then passed on.
    HistoryEntry e = this.service.getHistoryEntry(id);
    this.service.markAsRead(e, isRead);
  }
  
  public synchronized boolean onNewHistoryEntry(HistoryEntry entry)
  {
    // Without a listener, or if the remote call fails, the entry's own read value is returned.
    boolean freshEntry = entry.read;
    // This method and setListener are synchronized on the same object, so the listener cannot be
    // swapped between this check and the call.
    if (this.listener != null) {
      try
      {
        // When the remote call succeeds, its answer replaces the default.
        freshEntry = this.listener.onNewHistoryEntry(entry);
      }
      catch (RemoteException e)
      {
        // The failure is logged and the default value is kept.
        e.printStackTrace();
      }
    }
    return freshEntry;
  }
  
  public void onHistoryEntryUpdated(HistoryEntry entry)
  {
    // Same relay as above, but with no return value, so a failure simply drops the notification.
    if (this.listener != null) {
      try
      {
        this.listener.onHistoryEntryUpdated(entry);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry)
  {
    if (this.listener != null) {
      try
      {
        this.listener.onGroupChatEntryUpdated(groupChatEntry);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public synchronized void setListener(IHistoryServiceListener listener)
  {
    this.listener = listener;
  }
}
