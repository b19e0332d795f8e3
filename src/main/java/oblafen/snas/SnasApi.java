/*
 * Declares the social-network operations offered as a service: per-network connection and XMPP
 * provisioning, friend lists, feed messages and comments, photo albums and uploads, and videocast
 * sharing. Several calls take an int sns to pick the network, while message, comment and photo
 * calls identify their target by string id instead.
 */
package oblafen.snas;

import java.io.IOException;
import java.util.List;

import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.voicemail.Videocast;

/**
 * The methods that declare OblafenException or IOException can fail with those exceptions, while the
 * plain get methods declare none.
 */
public interface SnasApi extends OblafenService2 {
    
    ////////////////////////////provisioning apis using xmpp ip////////////////////
    public int fetchConnectionStatus(int sns);
    /**
     * Unlike fetchConnectionStatus, these status and URL getters also declare no exception, so
     * failures must surface through their return values.
     */
    public int getConnectionStatus(int sns);
    public String getProvisioningUrl(int sns);
    public int getXmppStatus(int sns);
    public String getXmppProvisioningUrl(int sns);
    public int loginXmpp(int sns);

    public void unprovisionSns(int sns) throws IOException;
    
    public List getFriends(int sns) throws OblafenException;
    public List getReachableContacts(int sns) throws OblafenException;
    public void importFriends(List friends, int sns);
    
    /**
     * fetchMessages and fetchUserFeed declare OblafenException, getMessages and getMessagesForUser
     * declare none, and fetchComments reports its outcome as a boolean.
     */
    public List fetchMessages() throws OblafenException;
    public List getMessages();
    public List fetchUserFeed(String userId) throws OblafenException;
    public List getMessagesForUser(String userId);
    public boolean fetchComments(SnasMessage msg);
    public SnasMessage getMessageWithId(String messageId);
    public int postToMyFeed(int sns, String message);
    public SnasMessage postToFeed(int sns, String message, String to);
    public SnasMessage postComment(String msgId, String comment);

    public List getPhotoAlbums(String userId, boolean reload) throws OblafenException;
    /**
     * Returns nothing, so the caller passes the album in and reads it afterwards.
     */
    public void getPhotoAlbumContent(SnasAlbum album) throws OblafenException;
    public byte[] getPhotoData(String id, boolean thumbnail) throws IOException;
    public void uploadPhoto(int sns, byte[] data, String caption) throws IOException;
    public void deletePhoto(String photoId);

    public void sendVideocastEmail(Videocast videocast, String emails,
        String friendList, String customMessage) throws IOException;
    public int publishVideo(Videocast videocast);

    /**
     * Holds five network display names as a constant shared by every implementation.
     */
    public static final String[] SOCIAL_NETWORKS = {
        "Facebook", "Google Talk", "Twitter", "Flickr", "YouTube"};
}
