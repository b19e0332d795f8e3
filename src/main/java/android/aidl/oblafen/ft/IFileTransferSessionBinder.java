/*
 * Exposes a local FileTransferSession over Binder. Each stub method forwards to the wrapped
 * session, and this object also registers itself as that session's listener so events can be
 * relayed to a remote IFileTransferListener. Each event handler forwards the event only when a
 * remote listener is set. A RemoteException is printed, not rethrown, so a failing remote listener
 * is never reported to whoever delivered the event.
 */
package android.aidl.oblafen.ft;

import android.os.RemoteException;

import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferSession;

public class IFileTransferSessionBinder extends IFileTransferSession$Stub implements
    FileTransferListener {
  /**
   * Local session that every interface method delegates to, unchanged.
   */
  private final FileTransferSession session;
  /**
   * Remote callback; null until setFileTransferListener is called, and while it is null, events
   * are dropped.
   */
  private IFileTransferListener listener;

  IFileTransferSessionBinder(FileTransferSession session) {
    this.session = session;
  }

  public void accept() {
    this.session.accept();
  }

  public void setDestinationFile(String filepath) {
    this.session.setDestinationFile(filepath);
  }

  public String getFilename() {
    return this.session.getFilename();
  }

  public String getFilepath() {
    return this.session.getFilepath();
  }

  public long getFilesize() {
    return this.session.getFilesize();
  }

  public String getRemoteDisplayName() {
    return this.session.getRemoteDisplayName();
  }

  public String getRemoteUri() {
    return this.session.getRemoteUri();
  }

  public boolean isImageShare() {
    return this.session.isImageShare();
  }

  public String getId() {
    return this.session.getId();
  }

  public int getState() {
    return this.session.getState();
  }

  public long getTransferredSize() {
    return this.session.getTransferredSize();
  }

  public boolean isIncoming() {
    return this.session.isIncoming();
  }

  public boolean isSuccessful() {
    return this.session.isSuccessful();
  }

  public void leave() {
    this.session.leave();
  }

  public void reject() {
    this.session.reject();
  }

  /**
   * The remote listener is stored before this object subscribes, so an event arriving right after
   * subscription already finds it. Passing null clears the remote listener, but this object stays
   * subscribed and simply drops events.
   */
  public void setFileTransferListener(IFileTransferListener iFileTransferListener) {
    this.listener = iFileTransferListener;
    this.session.setFileTransferListener(this);
  }

  /**
   * Relays progress unchanged to the remote listener, if one is set.
   */
  public void onFileTransferProgress(long transferredSize, long totalSize) {
    if (this.listener != null) {
      try {
        this.listener.onFileTransferProgress(transferredSize, totalSize);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }

  public void onFileTransferStateChanged(int state) {
    if (this.listener != null) {
      try {
        this.listener.onFileTransferStateChanged(state);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Passes the termination flag, reason code and message through as given; errorMsg may be null.
   */
  public void onFileTransferTerminated(boolean successful, int reason, String errorMsg) {
    if (this.listener != null) {
      try {
        this.listener.onFileTransferTerminated(successful, reason, errorMsg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }
}
