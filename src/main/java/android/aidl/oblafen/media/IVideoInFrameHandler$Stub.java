/*
 * Receiving half of IVideoInFrameHandler. This Binder subclass unpacks each incoming transaction
 * and calls the matching abstract method, which a subclass such as IVideoInFrameHandlerBinder
 * implements. asInterface returns the object itself when the binder is in the same process and
 * otherwise wraps it in the Proxy, so callers use one type either way.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class IVideoInFrameHandler$Stub
  extends Binder
  implements IVideoInFrameHandler
{
  private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoInFrameHandler";
  /**
   * These codes must match the numbers the Proxy passes to transact; the switch below uses the
   * same literal values.
   */
  static final int TRANSACTION_init = 1;
  static final int TRANSACTION_setMemfile = 2;
  static final int TRANSACTION_onVideoFrameReady = 3;
  static final int TRANSACTION_onVideoFrame = 4;
  static final int TRANSACTION_release = 5;
  
  public IVideoInFrameHandler$Stub()
  {
    attachInterface(this, "android.aidl.oblafen.media.IVideoInFrameHandler");
  }
  
  public static IVideoInFrameHandler asInterface(IBinder obj)
  {
    if (obj == null) {
      return null;
    }
    IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
    // A binder in the same process skips parceling, so calls go straight to the object.
    if ((iin != null) && ((iin instanceof IVideoInFrameHandler))) {
      return (IVideoInFrameHandler)iin;
    }
    return new IVideoInFrameHandler$Stub$Proxy(obj);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case 1: 
    {
      // Each case first checks the interface token written by the Proxy; a mismatch makes
      // enforceInterface throw a SecurityException.
      data.enforceInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
      
      int _arg1 = data.readInt();
      int _arg2 = data.readInt();
      int _arg3 = data.readInt();
      String _arg4 = data.readString();
      init(_arg1, _arg2, _arg3, _arg4);
      reply.writeNoException();
      return true;
    }
    case 2: 
    {
      data.enforceInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
      
      ParcelFileDescriptor _arg0;
      // Mirrors the Proxy's marker: 0 means no descriptor was sent, so null is passed on.
      if (data.readInt() != 0) {
        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
      } else {
        _arg0 = null;
      }
      int _arg1 = data.readInt();
      setMemfile(_arg0, _arg1);
      reply.writeNoException();
      return true;
    }
    case 3: 
    {
      data.enforceInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
      
      boolean _arg0 = data.readInt() != 0;
      int _arg1 = data.readInt();
      int _arg2 = data.readInt();
      // The result is written after writeNoException, matching the Proxy's order of readException
      // followed by readInt.
      boolean _result = onVideoFrameReady(_arg0, _arg1, _arg2);
      reply.writeNoException();
      reply.writeInt(_result ? 1 : 0);
      return true;
    }
    case 4: 
    {
      data.enforceInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
      
      byte[] _arg0 = data.createByteArray();
      boolean _arg1 = data.readInt() != 0;
      int _arg2 = data.readInt();
      int _arg3 = data.readInt();
      boolean _result = onVideoFrame(_arg0, _arg1, _arg2, _arg3);
      reply.writeNoException();
      reply.writeInt(_result ? 1 : 0);
      return true;
    }
    case 5: 
      data.enforceInterface("android.aidl.oblafen.media.IVideoInFrameHandler");
      
      release();
      reply.writeNoException();
      return true;
    // This code is answered with the descriptor string instead of calling a method.
    case 1598968902: 
      reply.writeString("android.aidl.oblafen.media.IVideoInFrameHandler");
      return true;
    }
    // Unknown codes fall back to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
