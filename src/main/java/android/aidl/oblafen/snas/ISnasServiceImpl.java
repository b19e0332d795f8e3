/*
 * Client-side SnasApi that forwards each call over an ISnasService handle and translates transport
 * failures back into exceptions SnasApi callers can handle. Most methods print the RemoteException
 * and throw a bare RuntimeException. Photo data, videocast email and unprovisioning use
 * IOException, while fetchMessages, fetchUserFeed and getReachableContacts use OblafenException.
 * Some methods also update the caller's objects after the remote call, such as storing fetched
 * comments or album photos on the object passed in.
 */
package android.aidl.oblafen.snas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasApi;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

public class ISnasServiceImpl implements SnasApi {
    /**
     * Set once in the constructor; every remote call goes through it.
     */
    private final ISnasService iService;

    public ISnasServiceImpl(ISnasService iSnasService) {
        super();
        this.iService = iSnasService;
    }

    /**
     * The return inside try skips the throw below, so a RuntimeException is raised only after a
     * RemoteException has been printed. Most methods in this class follow the same pattern.
     */
    public void deletePhoto(String photoId) {
        try {
            this.iService.deletePhoto(photoId);
            return;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    /**
     * Copies the list onto message only when the remote side returned non-null. A null list, which
     * the server sends when it could not fetch, leaves any existing comments in place and yields
     * false.
     */
    public boolean fetchComments(SnasMessage message) {
        try {
            List comments = this.iService.fetchComments(message);
            boolean fetched = comments == null ? false : true;
            if(fetched) {
                message.comments = comments;
            }

            return fetched;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public List fetchMessages() throws OblafenException {
        try {
            return this.iService.fetchMessages();
        }
        catch(RemoteException e) {
            e.printStackTrace();
            // A remote failure here is reported as OblafenException code 4. fetchUserFeed uses the
            // same code, and getReachableContacts uses 3.
            throw new OblafenException(4);
        }
    }

    public int fetchConnectionStatus(int imOffset) {
        try {
            return this.iService.fetchConnectionStatus(imOffset);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public int getConnectionStatus(int imOffset) {
        try {
            return this.iService.getConnectionStatus(imOffset);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public List getFriends(int ansType) {
        try {
            return this.iService.getFriends(ansType);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public SnasMessage getMessageWithId(String msgId) {
        try {
            return this.iService.getMessageWithId(msgId);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public List getMessages() {
        try {
            return this.iService.getMessages();
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public List getMessagesForUser(String userId) {
        try {
            return this.iService.getMessagesForUser(userId);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public String getName() {
        return "snas";
    }

    /**
     * Fetches the bytes through the same transaction as getPhotoData and decodes the whole array,
     * from offset 0 to its length, with BitmapFactory. BitmapFactory returns null for bytes it
     * cannot decode.
     */
    public Bitmap getPhoto(String photoId, boolean thumbnail) throws IOException {
        try {
            byte[] photoData = this.iService.getPhoto(photoId, thumbnail);
            return BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Sends the album across and stores the returned list in album.photos, so the caller's own
     * album object ends up holding the photos.
     */
    public void getPhotoAlbumContent(SnasAlbum album) {
        try {
            album.photos = this.iService.getPhotoAlbumContent(album);
            return;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public List getPhotoAlbums(String imsApiaAlias, boolean refresh) {
        try {
            return this.iService.getPhotoAlbums(imsApiaAlias, refresh);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public String getProvisioningUrl(int snsType) {
        try {
            return this.iService.getProvisioningUrl(snsType);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public String getXmppProvisioningUrl(int imOffset) {
        try {
            return this.iService.getXmppProvisioningUrl(imOffset);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public int getXmppStatus(int imOffset) {
        try {
            return this.iService.getXmppStatus(imOffset);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    /**
     * Unlike most methods here, the RuntimeException is thrown inside the catch block; callers see
     * the same effect.
     */
    public void importFriends(List friends, int sns) {
        try {
            this.iService.importFriends(friends, sns);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * These lifecycle callbacks, like terminate, do nothing, so this class keeps no state besides
     * iService.
     */
    public void onConnectionStateChanged(int state) {
    }

    public void onInit(OblafenClient client) {
    }

    public void onProvisioned() {
    }

    public void onSignIn() {
    }

    public void onSignOut() {
    }

    public int loginXmpp(int imOffset) {
        try {
            return this.iService.loginXmpp(imOffset);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    /**
     * Posts by message id, then appends the returned comment to the caller's message, creating a
     * one-slot list on first use, and increments commentsCount. For example, a message with no
     * comments list and commentsCount 0 ends with a list holding one comment and a count of 1.
     */
    public SnasMessage postComment(SnasMessage message, String comment) {
        try {
            SnasMessage posted = this.iService.postComment(message.msgId, comment);
            if(message.comments == null) {
                message.comments = new ArrayList(1);
            }

            message.comments.add(posted);
            ++message.commentsCount;
            return posted;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    /**
     * Only the id is known here, so after posting it makes a second remote call, getMessageWithId,
     * and updates the comments and count of the message that call returns. If that lookup returns
     * null, no message is updated and the posted comment is still returned.
     */
    public SnasMessage postComment(String messageId, String comment) {
        try {
            SnasMessage posted = this.iService.postComment(messageId, comment);
            SnasMessage parent = this.getMessageWithId(messageId);
            if(parent != null) {
                if(parent.comments == null) {
                    parent.comments = new ArrayList(1);
                }

                parent.comments.add(posted);
                ++parent.commentsCount;
            }

            return posted;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public int postToMyFeed(int snsType, String message) {
        try {
            return this.iService.postToMyFeed(snsType, message);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public SnasMessage postToFeed(int snsType, String aspId, String message) {
        try {
            return this.iService.postToFeed(snsType, aspId, message);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public int publishVideo(Videocast videocast) {
        try {
            return this.iService.publishVideo(videocast);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }

    public void terminate() {
    }

    public void sendVideocastEmail(Videocast videocast, String fromUri, String toAddr, String message) throws IOException {
        try {
            this.iService.sendVideocastEmail(videocast, fromUri, toAddr, message);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            // A RemoteException becomes an IOException with a fixed message and no cause.
            throw new IOException("IMS Service Exception");
        }
    }

    /**
     * Unlike fetchMessages and fetchUserFeed, this keeps the RemoteException as the cause.
     */
    public List getReachableContacts(int snsType) throws OblafenException {
        try {
            return this.iService.getReachableContacts(snsType);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(3, e);
        }
    }

    /**
     * Returns a fixed value that does not depend on the remote service.
     */
    public int getState() {
        return 4;
    }

    public List fetchUserFeed(String aspId) throws OblafenException {
        try {
            return this.iService.fetchUserFeed(aspId);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(4);
        }
    }

    /**
     * Uses the same transaction as getPhoto but returns the undecoded bytes; a RemoteException
     * becomes a bare IOException.
     */
    public byte[] getPhotoData(String photoId, boolean thumbnail) throws IOException {
        try {
            return this.iService.getPhoto(photoId, thumbnail);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Two failures map to IOException: a false reply, meaning the server caught an IOException,
     * and a RemoteException, which here is not printed.
     */
    public void unprovisionSns(int imOffset) throws IOException {
        try {
            if(!this.iService.unprovisionSns(imOffset)) {
                throw new IOException("Failed to unprovision sns");
            }
        }
        catch(RemoteException e) {
            throw new IOException("triggered by RemoteException");
        }
    }

    /**
     * Upload failures surface as a RuntimeException, while the server side turns SnasApi's
     * IOException into a RemoteException first.
     */
    public void uploadPhoto(int sns, byte[] photo, String caption) {
        try {
            this.iService.uploadPhoto(sns, photo, caption);
            return;
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }

        throw new RuntimeException();
    }
}
