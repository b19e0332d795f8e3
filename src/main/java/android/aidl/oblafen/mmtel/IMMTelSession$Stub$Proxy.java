/*
 * Turns each IMMTelSession method into one binder transaction on a wrapped IBinder, so code
 * holding this proxy can query and drive a session in another process through plain Java calls.
 * Every method runs the same sequence. It obtains two pooled parcels, writes the interface token
 * and then the arguments in parameter order, and calls transact with that method's own code and
 * flags 0. It then lets readException rethrow any error the remote side reported, decodes the
 * result, and recycles both parcels in a finally block. The only field is mRemote, and no method
 * assigns it after construction.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Client-side binder proxy: each call writes the interface token and its
 * arguments, transacts with a fixed code and reads the reply.
 * Calls returning IOblafenException get a non-zero marker int when an
 * exception object follows in the reply.
 */
class IMMTelSession$Stub$Proxy
  implements IMMTelSession
{
  /**
   * Binder every call is sent to; set once by the constructor and handed back unchanged by
   * asBinder. The constructor does not check it for null, so a null here shows up only as a
   * NullPointerException on the first transact.
   */
  private IBinder mRemote;
  
  /**
   * Wraps the given binder without contacting it; nothing is sent until a method is called.
   */
  IMMTelSession$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public IOblafenException acceptVideoOffer(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The token goes first in every request and is the same string getInterfaceDescriptor
      // returns; changing it in one place and not the others would make requests stop identifying
      // this interface.
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // The three booleans travel as three ints, 1 or 0, in parameter order:
      // acceptVideoOffer(true, false, true) sends 1, 0, 1 after the token. The receiver reads them
      // by position, so reordering these writes changes which flag means what.
      int firstValue;
      if (firstFlag) {
        firstValue = 1;
      } else {
        firstValue = 0;
      }
      data.writeInt(firstValue);
      int secondValue;
      if (secondFlag) {
        secondValue = 1;
      } else {
        secondValue = 0;
      }
      data.writeInt(secondValue);
      int thirdValue;
      if (thirdFlag) {
        thirdValue = 1;
      } else {
        thirdValue = 0;
      }
      data.writeInt(thirdValue);
      // Code 21 is what identifies acceptVideoOffer to the receiving side; the number travels, not
      // the method name. Each method here uses its own code from 1 to 33, so codes must not be
      // reused or renumbered. Flags 0 makes transact wait for the reply.
      this.mRemote.transact(21, data, reply, 0);
      // Must run before any result is read: it consumes the reply's status header and throws if
      // the remote implementation reported an exception, so the reads that follow only ever see a
      // normal reply.
      reply.readException();
      // Example: a reply of marker 1 followed by an object yields that object; marker 0 yields
      // null, and nothing after the marker is read in that case.
      if (reply.readInt() == 0) {
        return null;
      }
      // The IOblafenException is returned, not thrown, so a caller that ignores the return value
      // sees nothing of it; only transport or remote-side failures arrive as RemoteException.
      IOblafenException exception = (IOblafenException)IOblafenException.CREATOR.createFromParcel(reply);
      return exception;
    }
    finally
    {
      // Recycling in finally returns both parcels to the pool on every path, including when
      // transact or readException throws; neither may be used afterward, which is why each result
      // is copied into a local before the method returns.
      reply.recycle();
      data.recycle();
    }
  }
  
  public IOblafenException endDTMF()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // No arguments, so the request holds only the token; the reply is decoded with the same
      // marker rule as acceptVideoOffer.
      this.mRemote.transact(29, data, reply, 0);
      reply.readException();
      if (reply.readInt() == 0) {
        return null;
      }
      IOblafenException exception = (IOblafenException)IOblafenException.CREATOR.createFromParcel(reply);
      return exception;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public long getActiveTimestamp()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(17, data, reply, 0);
      reply.readException();
      // The reply value is 64 bits and must be read with readLong; any other read type would
      // misread it and shift whatever follows.
      long result = reply.readLong();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getAudioCodec(boolean flag)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      int flagValue;
      if (flag) {
        flagValue = 1;
      } else {
        flagValue = 0;
      }
      // The flag is sent as int 1 or 0. The String read back may be null if the remote side wrote
      // a null string.
      data.writeInt(flagValue);
      this.mRemote.transact(27, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getAudioMediaType()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(16, data, reply, 0);
      reply.readException();
      // The int is returned as sent, with no range check or mapping in the proxy.
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getCallHealth()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(7, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getCallPrivacy()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(30, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getDebugStats()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(33, data, reply, 0);
      reply.readException();
      // Same shape as the other String getters: token only in the request, one possibly null
      // string in the reply.
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public long getDuration()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      long result = reply.readLong();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getInterfaceDescriptor()
  {
    // Answered locally with a constant, no transaction; it must stay equal to the token every
    // method writes.
    return "android.aidl.oblafen.mmtel.IMMTelSession";
  }
  
  public String getLocalURI()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(10, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String[] getOfferedCodecs(boolean flag, String value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      int flagValue;
      if (flag) {
        flagValue = 1;
      } else {
        flagValue = 0;
      }
      // The flag int is written before the string, and the receiver must read them in that same
      // order.
      data.writeInt(flagValue);
      // value may be null; Parcel writes a null marker for it instead of failing.
      data.writeString(value);
      this.mRemote.transact(32, data, reply, 0);
      reply.readException();
      // Reads a length and then that many strings; it returns null when the remote side wrote a
      // null array, so callers must cope with null as well as an empty array.
      String[] result = reply.createStringArray();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getRemoteDisplayName()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(11, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getRemoteURI()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(9, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getResponseReason()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getResponseStatusCode()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getSessionId()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getState()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // Code 1 is the lowest code used here; codes 1 to 33 are each taken by exactly one method of
      // this class.
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getSubject()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getVideoCodec(boolean flag)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      int flagValue;
      if (flag) {
        flagValue = 1;
      } else {
        flagValue = 0;
      }
      data.writeInt(flagValue);
      this.mRemote.transact(26, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int getVideoMediaType()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(15, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean hasBeenActive()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(31, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      // Any non-zero int counts as true, not only 1: a reply of 2 gives true and 0 gives false.
      // result starts as false, so this test is the only way it becomes true.
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean isIncoming()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      // Same decoding as hasBeenActive: 0 is false and every other value is true.
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean isMuteEnabled()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(25, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean isRemoteOnHold()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(23, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean isSpeakerOn()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean isVideoActive()
    throws RemoteException
  {
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(14, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public IOblafenException offerVideo(boolean firstFlag, boolean secondFlag)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // The two flags go out as ints in order, so offerVideo(false, true) writes 0 then 1. The
      // reply uses the same marker decoding as acceptVideoOffer.
      int firstValue;
      if (firstFlag) {
        firstValue = 1;
      } else {
        firstValue = 0;
      }
      data.writeInt(firstValue);
      int secondValue;
      if (secondFlag) {
        secondValue = 1;
      } else {
        secondValue = 0;
      }
      data.writeInt(secondValue);
      this.mRemote.transact(19, data, reply, 0);
      reply.readException();
      if (reply.readInt() == 0) {
        return null;
      }
      IOblafenException exception = (IOblafenException)IOblafenException.CREATOR.createFromParcel(reply);
      return exception;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void rejectVideoOffer()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // Although nothing is returned, flags 0 still makes the call wait, so readException can
      // rethrow a failure from the remote side; a one-way call would not deliver that.
      this.mRemote.transact(22, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void removeVideo()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      this.mRemote.transact(20, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void setMuteEnabled(boolean enabled)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // Sent as 1 for true and 0 for false; isMuteEnabled in this class decodes its reply with the
      // looser rule that any non-zero value is true.
      int flagValue;
      if (enabled) {
        flagValue = 1;
      } else {
        flagValue = 0;
      }
      data.writeInt(flagValue);
      this.mRemote.transact(24, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void setSpeaker(boolean on)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      int flagValue;
      if (on) {
        flagValue = 1;
      } else {
        flagValue = 0;
      }
      data.writeInt(flagValue);
      this.mRemote.transact(13, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void setVideoOut()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // Carries only the token under code 18; any effect is decided entirely by the receiver.
      this.mRemote.transact(18, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public IOblafenException startDTMF(int digit)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
      // digit is written as a raw int with no range check in the proxy, so any value, negative
      // ones included, reaches the remote side unchanged.
      data.writeInt(digit);
      this.mRemote.transact(28, data, reply, 0);
      reply.readException();
      // Same marker layout as the other calls returning IOblafenException: 0 gives null, non-zero
      // means an object follows.
      if (reply.readInt() == 0) {
        return null;
      }
      IOblafenException exception = (IOblafenException)IOblafenException.CREATOR.createFromParcel(reply);
      return exception;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
