package oblafen.ft2;

import oblafen.OblafenException;
import oblafen.OblafenService2;

/**
 * File transfers are identified by the opaque FT id returned from addFile or addFileToGroupChat.
 * cancel, resumeFileTransfer, getFileTransferInfo, acceptIncoming and rejectIncoming all take that
 * id.
 */
public interface FileTransferSerializedService extends OblafenService2
{
  /**
   * Add an incoming or outgoing file transfer.
   *
   * @param remoteUri Remote party URI. This is relevant and only needed for sending files. Incoming file transfers
   *                  always take the Remote party URI from the incoming offer indication.
   * @param filepath  File to be sent; or path to store incoming file if outgoing
   * @param isImageShare to determine this is ImageShare or not.
   * @return FT id. This is opaque string that may be used to query file transfer state, or to decide whether a
   *         notification is related to this file transfer or not.
   */
  public String addFile(String remoteUri, String filepath , boolean isImageShare);

  /**
   * Add a new file transfer to a group chat.
   *
   * @param conversationId  Opaque conversation-id, must match the one returned by addConversation() in the
   *                        ConversationService. If this is null, a temporary conversation will be created.
   * @param filepath  File to be sent
   * @return FT id. This is opaque string that may be used to query file transfer state, or to decide whether a
   *         notification is related to this file transfer or not. In the case of failure, 'null' is returned
   */
  public String addFileToGroupChat(String conversationId, String filepath);

  /**
   * Add Multiple file transfer.
   *
   * @param ListremoteUri String[] Remote party URI array. This is relevant and only needed for sending files. 
   * @param filepath  File to be sent; or path to store incoming file if outgoing
   * @param conversationId of group.
   */
  public void addMultiple(String[] ListremoteUri, String[] filepath , String conversationId);
  /**
   * Cancel an ongoing file transfer that was added earlier through addFile().
   * <p>
   * Whether the file transfer is incoming or outgoing does not matter. In either direction, the operation
   * will be interpreted as a user decision to reject the file being transferred.
   *
   * @param ftId   FT id returned earlier from addFile().
   */
  public void cancel(String ftId);

  /**
   * Checks if there is enough space in external disk to write to.
   * 
   * @param filepath of the file to be accepted.
   * @param path where to write the file to.
   * @returns true if there is enough space and false otherwise
   */
  public boolean checkDiskSpace(String filepath, String path);
  
  /**
   * Resume a file transfer
   *
   * @param ftId ID of the file to resume. The ID was returned earlier by @ref addFile().
   */
  public void resumeFileTransfer(String ftId);
  
  /**
   * Object containing information about the file transfer with the specified FT id.
   *
   * @return Returns FT info.
   * @see FileTransferListener#onIncomingFileTransfer(String)
   */
  public FileTransferInfo getFileTransferInfo(String ftId);
  
  /**
   * Accept an incoming file transfer, kindly check the path of store,
   * if it doesn't exist, UI should make sure they created.
   *
   * @param ftId      FT id of the incoming file transfer.
   * @param path      path to store the incoming file transfer
   * @see FileTransferListener#onIncomingFileTransfer(String)
   */
  public void acceptIncoming(String ftId, String path);
  
  /**
   * Reject an incoming file transfer.
   *
   * @param ftId      FT id of the incoming file transfer.
   * @see FileTransferListener#onIncomingFileTransfer(String)
   */
  public void rejectIncoming(String ftId);
  
  /**
   * Registered listeners receive the FileTransferListener callbacks, which carry the FT id rather
   * than the transfer data.
   */
  public void addListener(FileTransferListener fileTransferListener);
  public void removeListener(FileTransferListener fileTransferListener);

  /**
   * send LocationShare invitation
   *
   * @param remoteUri URI of receiver
   */
  public String sendLocationPull(String remoteUri) throws OblafenException;

  /**
   * send LocationShare
   *
   * @param remoteUri URI of receiver
   * @param place place find on map
   * @param lat latitude 
   * @param lng longitude 
   */
  public String sendLocationShare(String remoteUri, String place, double lat, double lng) throws OblafenException;

  public String sendLocationShareToChat(String payload, String conversationId, double latitude,
                                        double longitude) throws OblafenException;
  public void sendShareLocationToGroup(String payload, String conversationId, double latitude, double longitude);

  /**
   * Accept an incoming location pull.
   *
   * @param shareId unique ID for share location message.
   */
  public void acceptLocationPull(String shareId, String destination, double lat, double lng);

  /**
   * Reject an incoming location pull.
   *
   * @param shareId unique ID for share location message.
   */
  public void rejectLocationPull(String shareId);

  public boolean isFtHttpAvailable();

  public String[] getOngoingFileTransferList();
}
