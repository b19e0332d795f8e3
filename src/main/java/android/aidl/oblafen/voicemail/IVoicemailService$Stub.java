/*
 * Receives incoming binder transactions for the voicemail interface and turns each one into a call
 * on the abstract service methods that a subclass implements. asInterface is the entry point for
 * callers holding an IBinder: it returns the local object when the binder lives in this process,
 * and otherwise wraps it in IVoicemailService$Stub$Proxy. onTransact reads the arguments from data
 * in a fixed order, calls the matching method, then writes a no-exception header followed by any
 * result to reply. Objects that may be null travel as an int flag, 1 or 0, followed by the
 * object's own parcel form only when the flag is 1.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

public abstract class IVoicemailService$Stub extends Binder implements IVoicemailService
{
  /**
   * Interface token checked by every transaction handler; the constructor, asInterface and the
   * descriptor query at the end of onTransact repeat the same literal, so renaming the interface
   * means changing all of them together.
   */
  private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IVoicemailService";
  /**
   * Transaction codes pick which method a call reaches; the numbering is not alphabetical
   * (deleteMulti is 3, delete is 4), and each value must stay equal to the code the calling side
   * writes, or calls land on the wrong handler.
   */
  static final int TRANSACTION_blockLivecastForUser = 18;
  static final int TRANSACTION_create = 1;
  static final int TRANSACTION_createVideoCast = 2;
  static final int TRANSACTION_delete = 4;
  static final int TRANSACTION_deleteMulti = 3;
  static final int TRANSACTION_downloadFolder = 6;
  static final int TRANSACTION_downloadThumb = 7;
  static final int TRANSACTION_downloadVideoFile = 8;
  static final int TRANSACTION_getBlockedLivecastUsers = 20;
  static final int TRANSACTION_getFolder = 5;
  static final int TRANSACTION_getLocalVideoFile = 10;
  static final int TRANSACTION_getUnreadMailCount = 9;
  static final int TRANSACTION_getVoicemail = 11;
  static final int TRANSACTION_isLivecastBlockedForUser = 19;
  static final int TRANSACTION_markAsRead = 12;
  static final int TRANSACTION_send = 13;
  static final int TRANSACTION_sendAndTranscode = 14;
  static final int TRANSACTION_sendEmailLink = 21;
  static final int TRANSACTION_sendVideocast = 15;
  static final int TRANSACTION_setListener = 16;
  static final int TRANSACTION_uploadVideoFile = 17;

  public IVoicemailService$Stub()
  {
    // Registers this object under the descriptor so that queryLocalInterface on this binder,
    // inside the same process, returns it directly instead of going through parcels.
    attachInterface(this, "android.aidl.oblafen.voicemail.IVoicemailService");
  }

  public static IVoicemailService asInterface(IBinder obj)
  {
    // A null binder gives a null service rather than a proxy, so callers must check the result
    // before use.
    if (obj == null)
      return null;
    // The instanceof check covers a local object registered under the same descriptor that does
    // not implement this interface; in that case a proxy is built instead of a failing cast.
    IInterface localIInterface = obj.queryLocalInterface("android.aidl.oblafen.voicemail.IVoicemailService");
    if ((localIInterface != null) && (localIInterface instanceof IVoicemailService))
      return (IVoicemailService)localIInterface;
    return new IVoicemailService$Stub$Proxy(obj);
  }

  @Override
  public IBinder asBinder()
  {
    // The stub is its own binder, so handing it to another process exposes this object's
    // onTransact.
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Each case first calls enforceInterface, which reads the descriptor token the caller wrote at
    // the front of data and rejects the call if it differs; only then are the arguments read, in
    // exactly the order they were written.
    switch (code)
    {
    default:
      // Codes not listed here go to Binder's own handling, which returns false for codes it does
      // not know.
      return super.onTransact(code, data, reply, flags);
    case TRANSACTION_create:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      String _arg0 = data.readString();
      int _arg1 = data.readInt();
      Voicemail _result = create(_arg0, _arg1);
      reply.writeNoException();
      // A null Voicemail is sent as a single 0; otherwise 1 is followed by the Voicemail's fields,
      // which the reader parses only after seeing the 1.
      if (_result != null)
      {
        reply.writeInt(1);
        _result.writeToParcel(reply, 1);
      }
      else {
        reply.writeInt(0);
      }
      return true;
    }
    case TRANSACTION_createVideoCast:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      String _arg0 = data.readString();
      // Booleans travel as ints: any nonzero value reads as true, so 1, 2 or -1 all become true.
      boolean _arg1 = data.readInt() != 0;
      Videocast _result = createVideoCast(_arg0, _arg1);
      reply.writeNoException();
      if (_result != null)
      {
        reply.writeInt(1);
        _result.writeToParcel(reply, 1);
      }
      else {
        reply.writeInt(0);
      }
      return true;
    }
    case TRANSACTION_deleteMulti:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      // Reads a count and then each Voicemail through its CREATOR; a negative count, as written
      // for a null list, yields null, which deleteMulti then receives.
      List _arg0 = data.createTypedArrayList(Voicemail.CREATOR);
      deleteMulti(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_delete:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      // Reads the presence flag for a nullable Voicemail; when it is 0 no object bytes follow, so
      // the next read starts at the following argument.
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      delete(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_getFolder:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      int _arg0 = data.readInt();
      List _result = getFolder(_arg0);
      reply.writeNoException();
      // writeTypedList writes the element count and then each element; a null list is written as a
      // count of -1, which the reader turns back into null.
      reply.writeTypedList(_result);
      return true;
    }
    case TRANSACTION_downloadFolder:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      int _arg0 = data.readInt();
      List _result = downloadFolder(_arg0);
      reply.writeNoException();
      reply.writeTypedList(_result);
      return true;
    }
    case TRANSACTION_downloadThumb:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      Bitmap _result = downloadThumb(_arg0);
      reply.writeNoException();
      if (_result != null)
      {
        reply.writeInt(1);
        _result.writeToParcel(reply, 1);
      }
      else {
        reply.writeInt(0);
      }
      return true;
    }
    case TRANSACTION_downloadVideoFile:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      // The progress listener arrives as a binder reference, so calls made on it are sent back to
      // the process that passed it.
      IProgressListener _arg1 = IProgressListener$Stub.asInterface(data.readStrongBinder());
      downloadVideoFile(_arg0, _arg1);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_getUnreadMailCount:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      int _result = getUnreadMailCount();
      reply.writeNoException();
      reply.writeInt(_result);
      return true;
    }
    case TRANSACTION_getLocalVideoFile:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      String _result = getLocalVideoFile(_arg0);
      reply.writeNoException();
      reply.writeString(_result);
      return true;
    }
    case TRANSACTION_getVoicemail:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      int _arg0 = data.readInt();
      Voicemail _result = getVoicemail(_arg0);
      reply.writeNoException();
      if (_result != null)
      {
        reply.writeInt(1);
        _result.writeToParcel(reply, 1);
      }
      else {
        reply.writeInt(0);
      }
      return true;
    }
    case TRANSACTION_markAsRead:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      markAsRead(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_send:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      send(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_sendAndTranscode:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      sendAndTranscode(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_sendVideocast:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      List _arg0 = data.createStringArrayList();
      // The recipient list is read before the Videocast, matching the argument order of
      // sendVideocast and the order the caller wrote them.
      Videocast _arg1;
      if (data.readInt() != 0)
        _arg1 = (Videocast)Videocast.CREATOR.createFromParcel(data);
      else {
        _arg1 = null;
      }
      sendVideocast(_arg0, _arg1);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_setListener:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      // Like the progress listeners, the service listener is a binder from the caller, so events
      // delivered through it cross back into that process.
      IVoicemailServiceListener _arg0 = IVoicemailServiceListener$Stub.asInterface(data.readStrongBinder());
      setListener(_arg0);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_uploadVideoFile:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      IProgressListener _arg1 = IProgressListener$Stub.asInterface(data.readStrongBinder());
      uploadVideoFile(_arg0, _arg1);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_blockLivecastForUser:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      String _arg0 = data.readString();
      String _arg1 = data.readString();
      boolean _arg2 = data.readInt() != 0;
      blockLivecastForUser(_arg0, _arg1, _arg2);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_isLivecastBlockedForUser:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      String _arg0 = data.readString();
      boolean _result = isLivecastBlockedForUser(_arg0);
      reply.writeNoException();
      // Boolean results are written as 1 or 0 after the no-exception header.
      reply.writeInt(_result ? 1 : 0);
      return true;
    }
    case TRANSACTION_getBlockedLivecastUsers:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      String[] _result = getBlockedLivecastUsers();
      reply.writeNoException();
      // writeStringArray writes the length then each string; a null array is written as length -1.
      reply.writeStringArray(_result);
      return true;
    }
    case TRANSACTION_sendEmailLink:
    {
      data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
      Voicemail _arg0;
      if (data.readInt() != 0)
        _arg0 = (Voicemail)Voicemail.CREATOR.createFromParcel(data);
      else {
        _arg0 = null;
      }
      String _arg1 = data.readString();
      String _arg2 = data.readString();
      // The boolean result is the only failure signal here, since no exception is written;
      // IVoicemailServiceBinder returns false when the underlying send throws.
      boolean _result = sendEmailLink(_arg0, _arg1, _arg2);
      reply.writeNoException();
      reply.writeInt(_result ? 1 : 0);
      return true;
    }
    // This code is not one of the numbered transactions: it answers a query for the interface
    // descriptor by writing just the descriptor string, with no token check and no exception
    // header.
    case 1598968902:
      reply.writeString("android.aidl.oblafen.voicemail.IVoicemailService");
      return true;
    }
  }
}
