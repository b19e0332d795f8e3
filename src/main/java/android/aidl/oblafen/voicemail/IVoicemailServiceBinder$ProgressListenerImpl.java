/*
 * Adapts a remote IProgressListener to the local TransferProgressListener interface so the
 * voicemail service can report transfer progress back across the binder. Each callback forwards
 * its arguments unchanged; a RemoteException is printed and swallowed, so it never propagates to
 * the code reporting the transfer.
 */
package android.aidl.oblafen.voicemail;

import android.os.RemoteException;

import oblafen.voicemail.TransferProgressListener;

class IVoicemailServiceBinder$ProgressListenerImpl
  implements TransferProgressListener
{
  private final IProgressListener listener;

  IVoicemailServiceBinder$ProgressListenerImpl(IProgressListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onTransferComplete(String videoPath)
  {
    try {
      this.listener.onTransferComplete(videoPath);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onTransferError()
  {
    try
    {
      this.listener.onTransferError();
    }
    catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onTransferProgress(long videoFileSize, long progress)
  {
    try {
      this.listener.onTransferProgress(videoFileSize, progress);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
