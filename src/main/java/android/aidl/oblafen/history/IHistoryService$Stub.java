/*
 * Service-side dispatcher for the history interface. It is a Binder that, when a transaction
 * arrives, checks the interface token, reads the arguments in the order the proxy wrote them, and
 * calls the abstract method a subclass implements. It then writes a no-exception header followed
 * by the result. asInterface is the entry point for clients: it returns the local object directly
 * when the binder lives in this process and otherwise wraps the binder in the proxy. The
 * TRANSACTION_ constants record each method's code, and the proxy and the switch use the same
 * literal numbers, so all three must change together.
 */
package android.aidl.oblafen.history;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

public abstract class IHistoryService$Stub
  extends Binder
  implements IHistoryService
{
  /**
   * The descriptor appears in attachInterface, in every enforceInterface check, and in the
   * descriptor reply.
   */
  private static final String DESCRIPTOR = "android.aidl.oblafen.history.IHistoryService";
  static final int TRANSACTION_deleteHistory = 13;
  static final int TRANSACTION_getAllGroupHistory = 18;
  static final int TRANSACTION_getAllHistory = 1;
  static final int TRANSACTION_getAllHistoryForRemote = 6;
  static final int TRANSACTION_getAllHistoryWithType = 2;
  static final int TRANSACTION_getCallHistory = 4;
  static final int TRANSACTION_getGroupHistoryPreview = 17;
  static final int TRANSACTION_getHistoryEntry = 3;
  static final int TRANSACTION_getHistoryPreview = 7;
  static final int TRANSACTION_getMissedCallCount = 5;
  static final int TRANSACTION_getRecentConversations = 14;
  static final int TRANSACTION_getRecents = 15;
  static final int TRANSACTION_getTotalUnreadMsgsCount = 8;
  static final int TRANSACTION_getUnreadMsgsCount = 9;
  static final int TRANSACTION_getUsersWithUnreadMsgs = 10;
  static final int TRANSACTION_markAllMsgsAsRead = 11;
  static final int TRANSACTION_markAsRead = 12;
  static final int TRANSACTION_setListener = 16;
  
  public IHistoryService$Stub()
  {
    // Registers this object under the descriptor so that queryLocalInterface in asInterface finds
    // it for callers in the same process.
    attachInterface(this, "android.aidl.oblafen.history.IHistoryService");
  }
  
  public static IHistoryService asInterface(IBinder obj)
  {
    IHistoryService _result;
    // A null binder yields null rather than a proxy wrapping nothing.
    if (obj == null) {
      _result = null;
    } else {
      IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.history.IHistoryService");
      // In the same process the object is returned as is, so calls skip parceling. In every other
      // case, including a local object of another interface type, a new proxy is built.
      if ((iin != null) && ((iin instanceof IHistoryService)))
      {
        _result = (IHistoryService)iin;
      }
      else
      {
        IHistoryService$Stub$Proxy _result2 = new IHistoryService$Stub$Proxy(obj);
        _result = _result2;
      }
    }
    return _result;
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Stays true for every code handled below; only the default branch can replace it, with the
    // superclass's answer.
    boolean _result = true;
    List _result4;
    HistoryEntry _result3;
    int _result2;
    List _result6;
    List _result5;
    List _result7;
    switch (code)
    {
    default: 
      // Codes that are not listed are passed to Binder.onTransact, whose return value tells the
      // caller whether the code was handled.
      boolean _result8 = super.onTransact(code, data, reply, flags);
      _result = _result8;
      break;
    // This code asks for the interface name; the descriptor is written straight back, without a
    // token check or an exception header.
    case 1598968902: 
      reply.writeString("android.aidl.oblafen.history.IHistoryService");
      break;
    case 1: 
      // enforceInterface fails the transaction when the token does not match, before any argument
      // is read.
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result4 = getAllHistory();
      // The no-exception header must precede the result, because the proxy's readException
      // consumes it before reading the list.
      reply.writeNoException();
      reply.writeTypedList(_result4);
      break;
    case 2: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      // Java evaluates arguments left to right, so readString runs before readInt, matching the
      // proxy's write order.
      _result7 = getAllHistoryWithType(data.readString(), data.readInt());
      reply.writeNoException();
      reply.writeTypedList(_result7);
      break;
    case 3: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result3 = getHistoryEntry(data.readLong());
      reply.writeNoException();
      // Writing 1 or 0 before the entry lets the proxy tell a missing entry from a present one.
      // Flag 1 passed to writeToParcel marks the object as a return value.
      if (_result3 != null)
      {
        reply.writeInt(1);
        _result3.writeToParcel(reply, 1);
      }
      else
      {
        reply.writeInt(0);
      }
      break;
    case 4: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result7 = getCallHistory();
      reply.writeNoException();
      reply.writeTypedList(_result7);
      break;
    case 5: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result2 = getMissedCallCount();
      reply.writeNoException();
      reply.writeInt(_result2);
      break;
    case 6: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result6 = getAllHistoryForRemote(data.readString());
      reply.writeNoException();
      reply.writeTypedList(_result6);
      break;
    case 7: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result7 = getHistoryPreview();
      reply.writeNoException();
      reply.writeTypedList(_result7);
      break;
    case 8: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result2 = getTotalUnreadMsgsCount();
      reply.writeNoException();
      reply.writeInt(_result2);
      break;
    case 9: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result2 = getUnreadMsgsCount(data.readString());
      reply.writeNoException();
      reply.writeInt(_result2);
      break;
    case 10: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result4 = getUsersWithUnreadMsgs();
      reply.writeNoException();
      // String results use writeStringList, which pairs with the proxy's createStringArrayList.
      reply.writeStringList(_result4);
      break;
    case 11: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      markAllMsgsAsRead(data.readString());
      reply.writeNoException();
      break;
    case 12: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      long _arg02 = data.readLong();
      boolean _arg12;
      // _result is still true in this case, so any non-zero int gives true. For example, 1 gives
      // true and 0 gives false.
      if (data.readInt() != 0) {
        _arg12 = _result;
      } else {
        _arg12 = false;
      }
      markAsRead(_arg02, _arg12);
      reply.writeNoException();
      break;
    case 13: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      deleteHistory(data.readString());
      reply.writeNoException();
      break;
    case 14: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result6 = getRecentConversations(data.readLong());
      reply.writeNoException();
      reply.writeStringList(_result6);
      break;
    case 15: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result5 = getRecents();
      reply.writeNoException();
      reply.writeStringList(_result5);
      break;
    case 16: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      // The incoming binder is turned back into a listener interface; a null binder yields a null
      // listener.
      setListener(IHistoryServiceListener$Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 17: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      _result4 = getGroupHistoryPreview();
      reply.writeNoException();
      reply.writeTypedList(_result4);
      break;
    case 18: 
      data.enforceInterface("android.aidl.oblafen.history.IHistoryService");
      // The last case needs no break because the switch ends here, and _result stays true.
      _result4 = getAllGroupHistory(data.readString());
      reply.writeNoException();
      reply.writeTypedList(_result4);
    }
    return _result;
  }
}
