/*
 * Caller-side half of the IVideoInFrameHandler binder interface. Each method writes the interface
 * token and its arguments into a Parcel and sends it to the remote object with a fixed code: 1
 * init, 2 setMemfile, 3 onVideoFrameReady, 4 onVideoFrame, 5 release. It then rethrows any
 * exception recorded in the reply. The argument order must match what
 * IVideoInFrameHandler$Stub.onTransact reads back. Both parcels are obtained for each call and
 * recycled in finally, so they are returned even when the call fails.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

class IVideoInFrameHandler$Stub$Proxy
  implements IVideoInFrameHandler
{
  private IBinder mRemote;
  
  IVideoInFrameHandler$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public String getInterfaceDescriptor()
  {
    return "android.aidl.oblafen.media.IVideoInFrameHandler";
  }
  
  public void init(int length, int width, int height, String format)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoInFrameHandler");
      _data.writeInt(length);
      _data.writeInt(width);
      _data.writeInt(height);
      _data.writeString(format);
      // Flag 0 makes the call synchronous: it blocks until the remote init has run and its reply
      // has been written.
      this.mRemote.transact(1, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public void setMemfile(ParcelFileDescriptor pfd, int length)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoInFrameHandler");
      // A leading 1 or 0 tells the receiver whether a descriptor follows, so a null pfd is sent as
      // just the 0 marker followed by length.
      if (pfd != null)
      {
        _data.writeInt(1);
        pfd.writeToParcel(_data, 0);
      }
      else
      {
        _data.writeInt(0);
      }
      _data.writeInt(length);
      this.mRemote.transact(2, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public boolean onVideoFrameReady(boolean isKeyFrame, int width, int height)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoInFrameHandler");
      _data.writeInt(isKeyFrame ? 1 : 0);
      _data.writeInt(width);
      _data.writeInt(height);
      this.mRemote.transact(3, _data, _reply, 0);
      _reply.readException();
      // The remote boolean comes back as an int, and any nonzero value means the frame was
      // consumed.
      int _result = _reply.readInt();
      return _result != 0;
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public boolean onVideoFrame(byte[] frame, boolean isKeyFrame, int width, int height)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoInFrameHandler");
      // The whole frame is copied into the parcel, whereas onVideoFrameReady only signals that the
      // shared region holds a new frame.
      _data.writeByteArray(frame);
      _data.writeInt(isKeyFrame ? 1 : 0);
      _data.writeInt(width);
      _data.writeInt(height);
      this.mRemote.transact(4, _data, _reply, 0);
      _reply.readException();
      int _result = _reply.readInt();
      return _result != 0;
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  public void release()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoInFrameHandler");
      this.mRemote.transact(5, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
}
