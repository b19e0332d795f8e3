/*
 * The contract for the history service across process boundaries: queries that return lists of
 * entries or strings, single-entry and count lookups, updates to read state and deletion, and
 * registration of one callback listener. Every method declares RemoteException because callers may
 * reach it through the Binder proxy. The lists are raw; the proxy fills getRecentConversations,
 * getRecents and getUsersWithUnreadMsgs with strings and the other list methods with HistoryEntry
 * objects.
 */
package android.aidl.oblafen.history;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

public interface IHistoryService
  extends IInterface
{
  public abstract void deleteHistory(String remote_id)
    throws RemoteException;
  
  public abstract List getAllGroupHistory(String groupChatId)
    throws RemoteException;
  
  public abstract List getAllHistory()
    throws RemoteException;
  
  public abstract List getAllHistoryForRemote(String remote_id)
    throws RemoteException;
  
  public abstract List getAllHistoryWithType(String remote_id, int type)
    throws RemoteException;
  
  public abstract List getCallHistory()
    throws RemoteException;
  
  public abstract List getGroupHistoryPreview()
    throws RemoteException;
  
  /**
   * Over Binder a missing entry comes back as null, signalled by a 0 marker in the reply.
   */
  public abstract HistoryEntry getHistoryEntry(long id)
    throws RemoteException;
  
  public abstract List getHistoryPreview()
    throws RemoteException;
  
  public abstract int getMissedCallCount()
    throws RemoteException;
  
  public abstract List getRecentConversations(long timeframe)
    throws RemoteException;
  
  public abstract List getRecents()
    throws RemoteException;
  
  public abstract int getTotalUnreadMsgsCount()
    throws RemoteException;
  
  public abstract int getUnreadMsgsCount(String remote)
    throws RemoteException;
  
  public abstract List getUsersWithUnreadMsgs()
    throws RemoteException;
  
  public abstract void markAllMsgsAsRead(String remote)
    throws RemoteException;
  
  public abstract void markAsRead(long id, boolean isRead)
    throws RemoteException;
  
  /**
   * Null is accepted and travels as a null binder.
   */
  public abstract void setListener(IHistoryServiceListener listener)
    throws RemoteException;
}
