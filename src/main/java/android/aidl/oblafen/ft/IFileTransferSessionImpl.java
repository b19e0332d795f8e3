/*
 * Adapter that presents a remote IFileTransferSession as a local FileTransferSession. Each method
 * makes the matching Binder call and turns a RemoteException into an unchecked RuntimeException
 * after printing its stack trace, so callers never handle the checked exception. Listener
 * registration keeps the local listener in a package-visible field and sends the remote side a new
 * callback object that reads that field when events arrive.
 */
package android.aidl.oblafen.ft;

import android.os.RemoteException;

import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferSession;

public class IFileTransferSessionImpl implements FileTransferSession {
  private final IFileTransferSession iSession;
  /**
   * Package-visible so IFileTransferSessionImpl$FileTransferListenerImpl can read it on each
   * event; null means events are dropped.
   */
  FileTransferListener listener;

  /**
   * Every method calls through this session; a null here only fails when a method is first called.
   */
  public IFileTransferSessionImpl(IFileTransferSession iSession) {
    this.iSession = iSession;
  }

  public void accept() {
    try {
      this.iSession.accept();
    } catch (RemoteException e) {
      e.printStackTrace();
      // The RuntimeException is created without the RemoteException as its cause, so the original
      // error appears only in the printed stack trace.
      throw new RuntimeException();
    }
  }

  public void setDestinationFile(String filepath) {
    try {
      this.iSession.setDestinationFile(filepath);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public String getFilename() {
    try {
      return this.iSession.getFilename();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public String getFilepath() {
    try {
      return this.iSession.getFilepath();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public boolean isImageShare() {
    try {
      return this.iSession.isImageShare();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public long getFilesize() {
    try {
      return this.iSession.getFilesize();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public String getRemoteDisplayName() {
    try {
      return this.iSession.getRemoteDisplayName();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public String getRemoteUri() {
    try {
      return this.iSession.getRemoteUri();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public int getState() {
    try {
      return this.iSession.getState();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public long getTransferredSize() {
    try {
      return this.iSession.getTransferredSize();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public boolean isIncoming() {
    try {
      return this.iSession.isIncoming();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public boolean isSuccessful() {
    try {
      return this.iSession.isSuccessful();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public void leave() {
    try {
      this.iSession.leave();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public void reject() {
    try {
      this.iSession.reject();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public String getId() {
    try {
      return this.iSession.getId();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  /**
   * The local listener is stored before the remote call, so a callback arriving during
   * registration already finds it. A new callback object is created on every call. If the remote
   * call fails, the stored listener remains set even though an exception is thrown.
   */
  public void setFileTransferListener(FileTransferListener fileTransferListener) {
    this.listener = fileTransferListener;
    IFileTransferSessionImpl$FileTransferListenerImpl remoteListener =
        new IFileTransferSessionImpl$FileTransferListenerImpl(this);

    try {
      this.iSession.setFileTransferListener(remoteListener);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

}
