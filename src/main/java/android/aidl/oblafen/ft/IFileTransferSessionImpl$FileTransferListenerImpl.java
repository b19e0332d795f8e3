/*
 * Binder callback object that IFileTransferSessionImpl hands to the remote session. It receives
 * progress, state and termination events and passes each one to the enclosing object's listener,
 * skipping the event when that listener is null. It reads impl.listener on every event rather than
 * caching it.
 */
package android.aidl.oblafen.ft;

class IFileTransferSessionImpl$FileTransferListenerImpl extends IFileTransferListener$Stub {
  final IFileTransferSessionImpl impl;

  IFileTransferSessionImpl$FileTransferListenerImpl(IFileTransferSessionImpl iFileTransferSessionImpl) {
    this.impl = iFileTransferSessionImpl;
  }

  public void onFileTransferProgress(long transferredSize, long totalSize) {
    if (this.impl.listener != null) {
      this.impl.listener.onFileTransferProgress(transferredSize, totalSize);
    }

  }

  public void onFileTransferStateChanged(int state) {
    if (this.impl.listener != null) {
      this.impl.listener.onFileTransferStateChanged(state);
    }

  }

  public void onFileTransferTerminated(boolean successful, int reason, String errorMsg) {
    if (this.impl.listener != null) {
      this.impl.listener.onFileTransferTerminated(successful, reason, errorMsg);
    }

  }

}
