/*
 * Frame-delivery contract: init or setMemfile sizes the stream, setMemfile also supplies shared
 * memory, both frame calls report whether the frame was consumed, and release ends the stream.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract interface IVideoInFrameHandler
  extends IInterface
{
  public abstract void init(int length, int width, int height, String format)
    throws RemoteException;
  
  public abstract void setMemfile(ParcelFileDescriptor pfd, int length)
    throws RemoteException;
  
  public abstract boolean onVideoFrameReady(boolean isKeyFrame, int width, int height)
    throws RemoteException;
  
  public abstract boolean onVideoFrame(byte[] frame, boolean isKeyFrame, int width, int height)
    throws RemoteException;
  
  public abstract void release()
    throws RemoteException;
}
