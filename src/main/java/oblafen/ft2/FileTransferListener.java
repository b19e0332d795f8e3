package oblafen.ft2;

/**
 * Callbacks pass only the FT id. Details come from
 * FileTransferSerializedService.getFileTransferInfo.
 */
public interface FileTransferListener
{
  /**
   * Indicates that this is a new incoming file transfer. It is up to this application to accept or reject
   * the transfer offer (see @ref FileTransferSerializedService.acceptIncoming() and @ref rejectIncoming()).
   *
   * @param ftId The file transfer ID given by the Oblafen Client, as a result of receiving an incoming file transfer
   *             message.
   */
  public void onIncomingFileTransfer(String ftId);

  /**
   * 
   * @param ftId The file transfer ID given by the Oblafen Client, as a result of receiving an incoming file transfer
   *             message.
   */
  public void onFileTransferStateChanged(String ftId);
  
  public void onFileTransferProgress(String ftId, double progress);
  /**
   * Indicates that this file transfer is complete. May be both outgoing and incoming.
   *
   * @param ftId The file transfer ID
   * @param isOutgoing whether the transfer was outgoing
   * @param error the error code
   */
  public void onFileTransferComplete(String ftId, boolean isOutgoing, int error);
  
  public void onFileTransferFailed(String ftId);
  
  public void onLocationShareReceived(LocationShareInfo info);

  public void onLocationPullReceived(String shareId, String payload);

  
}
