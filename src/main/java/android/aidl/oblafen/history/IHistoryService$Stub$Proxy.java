/*
 * Client-side proxy that turns each IHistoryService call into a Binder transaction on a remote
 * object. Every method takes a request and a reply Parcel from the pool, writes the interface
 * token and then its arguments in a fixed order, and calls transact with that method's code. It
 * then calls readException so a failure on the service side is rethrown here, reads the result out
 * of the reply, and recycles both parcels in a finally block. The codes and the argument order
 * must match the switch in the stub's onTransact, which reads the same values in the same
 * sequence.
 */
package android.aidl.oblafen.history;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

class IHistoryService$Stub$Proxy
  implements IHistoryService
{
  /**
   * The binder every transaction is sent through; asBinder also returns it, so the proxy and the
   * remote object share one identity.
   */
  private IBinder mRemote;
  
  IHistoryService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public void deleteHistory(String remote_id)
    throws RemoteException
  {
    // Each obtained parcel is recycled exactly once in the finally block, even when transact or
    // readException throws, so parcels go back to the pool on every path.
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      // The token comes first so that the stub's enforceInterface can reject a parcel built for a
      // different interface before it reads any argument.
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeString(remote_id);
      // Code 13 picks the deleteHistory branch in the stub's switch. Flags 0 makes this a two-way
      // call, so the reply is filled before transact returns.
      this.mRemote.transact(13, _data, _reply, 0);
      // Void methods still read the reply header, because that is how an exception raised by the
      // service reaches the caller.
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getAllGroupHistory(String groupChatId)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeString(groupChatId);
      this.mRemote.transact(18, _data, _reply, 0);
      _reply.readException();
      // Reads the element count that the stub's writeTypedList wrote, then builds each
      // HistoryEntry through CREATOR. A null list on the service side arrives as null, not as an
      // empty list.
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getAllHistory()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(1, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getAllHistoryForRemote(String remote_id)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeString(remote_id);
      this.mRemote.transact(6, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getAllHistoryWithType(String remote_id, int type)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      // The string goes before the int because the stub's case 2 calls readString and then
      // readInt. Swapping either side would misread both values.
      _data.writeString(remote_id);
      _data.writeInt(type);
      this.mRemote.transact(2, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getCallHistory()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(4, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  /**
   * Returns the same descriptor that is written as the token, so it matches what the stub checks.
   */
  public String getInterfaceDescriptor()
  {
    return "android.aidl.oblafen.history.IHistoryService";
  }
  
  public List getGroupHistoryPreview()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(17, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public HistoryEntry getHistoryEntry(long id)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeLong(id);
      // Code 3 selects getHistoryEntry, and the reply may carry no entry at all.
      this.mRemote.transact(3, _data, _reply, 0);
      _reply.readException();
      HistoryEntry _result;
      // The stub writes 1 before a present entry and 0 for null. The flag is therefore read first,
      // and the entry is parsed only when the flag is non-zero.
      if (_reply.readInt() != 0) {
        _result = (HistoryEntry)HistoryEntry.CREATOR.createFromParcel(_reply);
      } else {
        _result = null;
      }
      return _result;
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getHistoryPreview()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(7, _data, _reply, 0);
      _reply.readException();
      return _reply.createTypedArrayList(HistoryEntry.CREATOR);
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public int getMissedCallCount()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(5, _data, _reply, 0);
      _reply.readException();
      // The count is a plain int that follows the exception header.
      return _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getRecentConversations(long timeframe)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeLong(timeframe);
      this.mRemote.transact(14, _data, _reply, 0);
      _reply.readException();
      // Unlike the entry queries, this one returns strings: the stub sends them with
      // writeStringList, and createStringArrayList reads them back.
      return _reply.createStringArrayList();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getRecents()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(15, _data, _reply, 0);
      _reply.readException();
      // Also a string list, read the same way as for getRecentConversations.
      return _reply.createStringArrayList();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public int getTotalUnreadMsgsCount()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(8, _data, _reply, 0);
      _reply.readException();
      return _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public int getUnreadMsgsCount(String remote)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeString(remote);
      this.mRemote.transact(9, _data, _reply, 0);
      _reply.readException();
      return _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public List getUsersWithUnreadMsgs()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      this.mRemote.transact(10, _data, _reply, 0);
      _reply.readException();
      // Another string list, matching the stub's writeStringList in case 10.
      return _reply.createStringArrayList();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public void markAllMsgsAsRead(String remote)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeString(remote);
      this.mRemote.transact(11, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public void markAsRead(long id, boolean isRead)
    throws RemoteException
  {
    // The boolean travels as an int. For example, isRead true writes 1, the stub reads 1 as
    // non-zero and passes true, while false writes 0.
    int i = 0;
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      _data.writeLong(id);
      if (isRead) {
        i = 1;
      }
      _data.writeInt(i);
      this.mRemote.transact(12, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public void setListener(IHistoryServiceListener listener)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
      // A null listener is sent as a null binder. Otherwise the listener's binder is sent, and the
      // stub rebuilds a listener from it with IHistoryServiceListener$Stub.asInterface so that the
      // service can call back.
      IBinder _remote;
      if (listener != null) {
        _remote = listener.asBinder();
      } else {
        _remote = null;
      }
      _data.writeStrongBinder(_remote);
      this.mRemote.transact(16, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
}
