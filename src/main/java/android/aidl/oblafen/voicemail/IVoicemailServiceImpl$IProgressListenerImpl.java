/*
 * Wraps a local TransferProgressListener in a binder stub so the voicemail service in another
 * process can call back with transfer progress, completion or error; each callback passes its
 * arguments straight through to the wrapped listener.
 */
package android.aidl.oblafen.voicemail;

import oblafen.voicemail.TransferProgressListener;

class IVoicemailServiceImpl$IProgressListenerImpl extends IProgressListener$Stub
{
  private final TransferProgressListener listener;
  final IVoicemailServiceImpl outer;

  IVoicemailServiceImpl$IProgressListenerImpl(IVoicemailServiceImpl impl, TransferProgressListener listener)
  {
    this.outer = impl;
    this.listener = listener;
  }

  @Override
  public void onTransferComplete(String videoFullFilePath) {
    this.listener.onTransferComplete(videoFullFilePath);
  }

  @Override
  public void onTransferError()
  {
    this.listener.onTransferError();
  }

  @Override
  public void onTransferProgress(long videoFileSize, long progress)
  {
    this.listener.onTransferProgress(videoFileSize, progress);
  }
}
