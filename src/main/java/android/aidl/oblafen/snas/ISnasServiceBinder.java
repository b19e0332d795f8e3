/*
 * Server-side adapter that answers ISnasService calls, as dispatched by the stub's onTransact, by
 * forwarding each one to the SnasApi held in the service field. Most methods pass arguments and
 * results straight through. Where SnasApi throws a checked exception, a method either prints it
 * and throws a plain RemoteException, or prints it and returns a neutral value (null, false or
 * nothing) so the transaction completes normally. fetchComments and getPhotoAlbumContent differ:
 * after the SnasApi call they return a field of the argument object as the result.
 */
package android.aidl.oblafen.snas;

import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

import oblafen.OblafenException;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasApi;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

public class ISnasServiceBinder extends ISnasService$Stub {
    /**
     * Every method forwards to this object; it is set once in the constructor.
     */
    private final SnasApi service;

    public ISnasServiceBinder(SnasApi snas) {
        super();
        this.service = snas;
    }

    /**
     * A failed delete is only printed, so the caller gets a normal empty reply and cannot tell it
     * apart from success.
     */
    public void deletePhoto(String photoId) {
        try {
            // keeps the IOException handler valid even if the call does not declare it
            if (false) {
                throw (IOException) null;
            }
            this.service.deletePhoto(photoId);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns message.comments only when SnasApi reports success, and null otherwise. The stub
     * writes that null as a null list, and ISnasServiceImpl.fetchComments treats it as not
     * fetched. message is the object decoded from the transaction, so the comments are read from
     * that instance after the call.
     */
    public List fetchComments(SnasMessage message) {
        List comments = null;
        try {
            // keeps the IOException handler valid even if the call does not declare it
            if (false) {
                throw (IOException) null;
            }
            if(this.service.fetchComments(message)) {
                comments = message.comments;
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return comments;
    }

    /**
     * OblafenException cannot cross the binder, so it becomes a bare RemoteException and its code
     * and cause are lost.
     */
    public List fetchMessages() throws RemoteException {
        try {
            return this.service.fetchMessages();
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public int getConnectionStatus(int imOffset) {
        return this.service.getConnectionStatus(imOffset);
    }

    public List getFriends(int ansType) throws RemoteException {
        try {
            return this.service.getFriends(ansType);
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public SnasMessage getMessageWithId(String messageId) {
        return this.service.getMessageWithId(messageId);
    }

    public List getMessages() {
        return this.service.getMessages();
    }

    public List getMessagesForUser(String userId) {
        return this.service.getMessagesForUser(userId);
    }

    /**
     * Returns the raw bytes from getPhotoData and leaves decoding into an image to the caller, as
     * ISnasServiceImpl.getPhoto does.
     */
    public byte[] getPhoto(String photoId, boolean thumbnail) throws RemoteException {
        try {
            return this.service.getPhotoData(photoId, thumbnail);
        }
        catch(IOException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    /**
     * The album passed in is the one onTransact decoded, so the photos field read after the
     * SnasApi call becomes the reply. An OblafenException becomes a RemoteException carrying no
     * detail.
     */
    public List getPhotoAlbumContent(SnasAlbum album) throws RemoteException {
        try {
            this.service.getPhotoAlbumContent(album);
            return album.photos;
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public List getPhotoAlbums(String snsAspAlias, boolean refresh) throws RemoteException {
        try {
            return this.service.getPhotoAlbums(snsAspAlias, refresh);
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public String getProvisioningUrl(int snsType) {
        return this.service.getProvisioningUrl(snsType);
    }

    public String getXmppProvisioningUrl(int imOffset) {
        return this.service.getXmppProvisioningUrl(imOffset);
    }

    public int getXmppStatus(int imOffset) {
        return this.service.getXmppStatus(imOffset);
    }

    /**
     * friends is the SnasFriend list rebuilt by createTypedArrayList, and it is null when the
     * sender wrote a null list.
     */
    public void importFriends(List friends, int snsTypeSource) {
        this.service.importFriends(friends, snsTypeSource);
    }

    public int loginXmpp(int imOffset) {
        return this.service.loginXmpp(imOffset);
    }

    public SnasMessage postComment(String messageId, String comment) {
        return this.service.postComment(messageId, comment);
    }

    public int postToMyFeed(int snsType, String message) {
        return this.service.postToMyFeed(snsType, message);
    }

    public SnasMessage postToFeed(int snsType, String aspId, String message) {
        return this.service.postToFeed(snsType, aspId, message);
    }

    public int publishVideo(Videocast videocast) {
        return this.service.publishVideo(videocast);
    }

    public void uploadPhoto(int snsType, byte[] photoData, String caption) throws RemoteException {
        try {
            this.service.uploadPhoto(snsType, photoData, caption);
        }
        catch(IOException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public int fetchConnectionStatus(int imOffset) {
        return this.service.fetchConnectionStatus(imOffset);
    }

    public List getReachableContacts(int imOffset) throws RemoteException {
        try {
            return this.service.getReachableContacts(imOffset);
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public List fetchUserFeed(String aspId) throws RemoteException {
        try {
            return this.service.fetchUserFeed(aspId);
        }
        catch(OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    /**
     * Turns the void SnasApi call into a status: true when it returns normally, false after an
     * IOException. ISnasServiceImpl.unprovisionSns turns that false back into an IOException.
     */
    public boolean unprovisionSns(int imOffset) {
        try {
            this.service.unprovisionSns(imOffset);
            return true;
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Email failures are printed and dropped, so an IOException never reaches the caller and the
     * reply reports no exception.
     */
    public void sendVideocastEmail(Videocast videocast, String fromUri, String toAddr, String message) {
        try {
            this.service.sendVideocastEmail(videocast, fromUri, toAddr, message);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }
}
