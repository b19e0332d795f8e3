package android.aidl.oblafen.snas;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

/**
 * Binder contract for the social networking account service. SnasServiceProxy implements it on the
 * client side by writing arguments to a Parcel and calling transact with a fixed code for each
 * method. Argument order and transaction codes must match the receiving side exactly, so a method
 * cannot be reordered or given new parameters here alone. Every method may throw RemoteException
 * when the remote process dies or the transaction fails. Account-based methods take an int account
 * ID, while message, photo and user methods take string IDs. List results are built from typed
 * parcel arrays and may be null if the remote side wrote a null list. Single-message results come
 * back as null when the remote side sends the absent marker. The unknown flag of getPhotoAlbums is
 * sent as an int, 1 for true and 0 for false, and its meaning is defined only by the receiving
 * side.
 */
public interface ISnasService extends IInterface {

    /*
     * Get list of {@link SnasMessage} messages.
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    List<SnasMessage> getMessages() throws RemoteException;

    /*
     * Fetch messages from Message Inbox of social networking services.
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    List<SnasMessage> fetchMessages() throws RemoteException;
    
    /*
     * Fetch latest messages for given user.
     * @param userId ID of user
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    List<SnasMessage> fetchUserFeed(String userId) throws RemoteException;

    /*
     * Get messages previously fetched for user by fetchUserFeed
     * @param userId ID of user
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    List<SnasMessage> getMessagesForUser(String userId) throws RemoteException;
    
    /*
     * Get message with given message ID.
     * @param messageId ID of message
     * @return {@link SnasMessage} message
     * @throws RemoteException
     */
    SnasMessage getMessageWithId(String messageId) throws RemoteException;

    /*
     * Fetch comments to given message from social networking services.
     * @param message message for which to fetch comments
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    List<SnasMessage> fetchComments(SnasMessage message) throws RemoteException;
    
    /*
     * Post comment to message on social networking service.
     * @param messageId ID of message
     * @param text text of comment
     * @return {@link SnasMessage} message
     * @throws RemoteException
     */
    SnasMessage postComment(String messageId, String text) throws RemoteException;

    /*
     * Get list of reachable contacts.
     * @param accountId ID of account(accountId)
     * @return list of reachable contacts
     * @throws RemoteException
     */
    List<String> getReachableContacts(int accountId) throws RemoteException;

    /*
     * Get list of photo albums for given user.
     * @param userId User ID
     * @return list of {@link SnasAlbum} photo albums
     * @throws RemoteException
     */
    List<SnasAlbum> getPhotoAlbums(String userId, boolean unknown) throws RemoteException;
    
    /*
     * Get list of photos for given album.
     * @param album {@link SnasAlbum} photo album
     * @return list of {@link SnasPhoto} photos
     * @throws RemoteException
     */
    List<SnasPhoto> getPhotoAlbumContent(SnasAlbum album) throws RemoteException;
    
    /*
     * Get photo data with given ID. 
     * If hires is true returns original photo and thumbnail otherwise.
     * @param photoId ID of photo
     * @param hires is hi-res photo requested
     * @return raw photo data
     * @throws RemoteException
     */
    byte[] getPhoto(String photoId, boolean hires) throws RemoteException;

    /*
     * Send photo to given account service.
     * @param accountId ID of user account (account ID)
     * @param photo raw photo data
     * @param caption caption of a photo
     * @throws RemoteException
     */
    void uploadPhoto(int accountId, byte[] photo, String caption) throws RemoteException;

    /*
     * Delete photo with given ID.
     * @param photoId ID of photo
     * @throws RemoteException
     */
    void deletePhoto(String photoId) throws RemoteException;
    
    /*
     * Get status of XMPP connection for given account ID.
     * @param accountId ID of user account (account ID)
     * @return status of account
     * @throws RemoteException
     */
    int getXmppStatus(int accountId) throws RemoteException;
    
    /*
     * Get status of connection to account.
     * @param accountId ID of user account (account ID)
     * @return status of account
     * @throws RemoteException
     */
    int getConnectionStatus(int accountId) throws RemoteException;
    
    /*
     * Fetch status of connection to account.
     * @param accountId ID of user account (account ID)
     * @return status of account
     * @throws RemoteException
     */
    int fetchConnectionStatus(int accountId) throws RemoteException;
    
    /*
     * Get URL where user can finish account provisioning.
     * @param accountId ID of user account (account ID)
     * @return URL for account provisioning
     * @throws RemoteException
     */
    String getProvisioningUrl(int accountId) throws RemoteException;
    
    /*
     * Get URL where user can finish XMPP account provisioning.
     * @param accountId ID of user account (account ID)
     * @return URL for XMPP account provisioning
     * @throws RemoteException
     */
    String getXmppProvisioningUrl(int accountId) throws RemoteException;
    
    /*
     * Unprovision SNAS account.
     * @param accountId ID of user account (account ID)
     * @return success of operation
     * @throws RemoteException
     */
    public boolean unprovisionSns(int accountId) throws RemoteException;

    /*
     * Get list of friends from account with given ID.
     * @param accountId ID of account (account ID)
     * @return list of {@link SnasFriend} friends
     * @throws RemoteException
     */
    List<SnasFriend> getFriends(int accountId) throws RemoteException;
    
    /*
     * Import given friends into account with given ID.
     * @param friends list of {@link SnasFriend} friends
     * @param accountId ID of account (account ID)
     * @throws RemoteException
     */
    public void importFriends(List<SnasFriend> friends, int accountId) throws RemoteException;

    /*
     * Post message to my feed of account with given ID.
     * @param accountId ID of account (account ID)
     * @param message message
     * @return operation's return value code
     * @throws RemoteException
     */
    int postToMyFeed(int accountId, String message) throws RemoteException;
    
    /*
     * Post message to given feed of account with given ID.
     * @param accountId ID of account (account ID)
     * @param feedId ID of feed
     * @param message message
     * @return posted {@link SnasMessage} message
     * @throws RemoteException
     */
    SnasMessage postToFeed(int accountId, String feedId, String message) throws RemoteException;
    
    /*
     * Login to XMPP.
     * @param accountId ID of account (account ID)
     * @return status of login
     * @throws RemoteException
     */
    int loginXmpp(int accountId) throws RemoteException;
    
    /*
     * Publish a videocast (video recording)
     * @param video recording
     * @return operation's return value code
     * @throws RemoteException
     */
    public int publishVideo(Videocast video) throws RemoteException;
    
    /*
     * Send videocast(video recording) via email.
     * @param video recording
     * @throws RemoteException
     */
    public void sendVideocastEmail(Videocast video,
			String email, String subject, String body) throws RemoteException;

}
