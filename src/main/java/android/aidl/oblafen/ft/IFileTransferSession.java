/*
 * Operations on one file-transfer session that may sit in another process. They cover queries for
 * its id, file, peer, sizes, state and outcome; the accept, reject and leave actions; a
 * destination path; and a callback listener. Every method can throw RemoteException because calls
 * may go through a Binder proxy.
 */
package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFileTransferSession extends IInterface {

  String getId() throws RemoteException;

  String getFilename() throws RemoteException;

  String getFilepath() throws RemoteException;

  long getFilesize() throws RemoteException;

  long getTransferredSize() throws RemoteException;

  String getRemoteDisplayName() throws RemoteException;

  String getRemoteUri() throws RemoteException;

  boolean isImageShare() throws RemoteException;

  int getState() throws RemoteException;

  void accept() throws RemoteException;

  void reject() throws RemoteException;

  void leave() throws RemoteException;

  void setDestinationFile(String filepath) throws RemoteException;

  boolean isSuccessful() throws RemoteException;

  boolean isIncoming() throws RemoteException;

  void setFileTransferListener(IFileTransferListener iFileTransferListener) throws RemoteException;
}
