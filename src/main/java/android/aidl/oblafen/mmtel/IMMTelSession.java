/*
 * Declares the operations that the proxy in this package forwards, one binder transaction per
 * call. Extending IInterface obliges every implementation to provide asBinder, which the proxy
 * answers with its wrapped binder. Every method declares RemoteException, so callers must handle a
 * failed or unreachable remote process at each call.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMMTelSession
  extends IInterface
{
  /**
   * Returns null when the proxy reads a 0 marker; otherwise it returns the IOblafenException sent
   * back by the remote side, delivered as a value rather than thrown.
   */
  public abstract IOblafenException acceptVideoOffer(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    throws RemoteException;
  
  public abstract IOblafenException endDTMF()
    throws RemoteException;
  
  public abstract long getActiveTimestamp()
    throws RemoteException;
  
  public abstract String getAudioCodec(boolean flag)
    throws RemoteException;
  
  public abstract int getAudioMediaType()
    throws RemoteException;
  
  public abstract int getCallHealth()
    throws RemoteException;
  
  public abstract int getCallPrivacy()
    throws RemoteException;
  
  public abstract String getDebugStats()
    throws RemoteException;
  
  public abstract long getDuration()
    throws RemoteException;
  
  public abstract String getLocalURI()
    throws RemoteException;
  
  /**
   * value may be null. The result may be null as well as empty, following how the proxy reads
   * string arrays.
   */
  public abstract String[] getOfferedCodecs(boolean flag, String value)
    throws RemoteException;
  
  public abstract String getRemoteDisplayName()
    throws RemoteException;
  
  public abstract String getRemoteURI()
    throws RemoteException;
  
  public abstract String getResponseReason()
    throws RemoteException;
  
  public abstract int getResponseStatusCode()
    throws RemoteException;
  
  public abstract String getSessionId()
    throws RemoteException;
  
  public abstract int getState()
    throws RemoteException;
  
  public abstract String getSubject()
    throws RemoteException;
  
  public abstract String getVideoCodec(boolean flag)
    throws RemoteException;
  
  public abstract int getVideoMediaType()
    throws RemoteException;
  
  public abstract boolean hasBeenActive()
    throws RemoteException;
  
  public abstract boolean isIncoming()
    throws RemoteException;
  
  public abstract boolean isMuteEnabled()
    throws RemoteException;
  
  public abstract boolean isRemoteOnHold()
    throws RemoteException;
  
  public abstract boolean isSpeakerOn()
    throws RemoteException;
  
  public abstract boolean isVideoActive()
    throws RemoteException;
  
  public abstract IOblafenException offerVideo(boolean firstFlag, boolean secondFlag)
    throws RemoteException;
  
  public abstract void rejectVideoOffer()
    throws RemoteException;
  
  public abstract void removeVideo()
    throws RemoteException;
  
  public abstract void setMuteEnabled(boolean enabled)
    throws RemoteException;
  
  public abstract void setSpeaker(boolean on)
    throws RemoteException;
  
  public abstract void setVideoOut()
    throws RemoteException;
  
  /**
   * digit is passed through as given; no range is enforced at this level.
   */
  public abstract IOblafenException startDTMF(int digit)
    throws RemoteException;
}
