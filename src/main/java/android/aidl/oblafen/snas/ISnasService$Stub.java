/*
 * Receives incoming Binder transactions for the ISnasService interface and turns each one into a
 * call on the abstract ISnasService methods that a subclass implements. onTransact picks a case by
 * transaction code and checks the interface token. It then reads the arguments from the data
 * Parcel in the order the sender wrote them, calls the method, and writes a no-exception header
 * followed by the result into the reply. asInterface works in the other direction: a caller
 * holding an IBinder gets either the local object itself or a SnasServiceProxy around the binder.
 * Both paths rely on the same descriptor string, which must match exactly on every side.
 */
package android.aidl.oblafen.snas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

/**
 * Abstract because it only marshals; each ISnasService method is left to a subclass, such as
 * ISnasServiceBinder.
 */
public abstract class ISnasService$Stub extends Binder implements ISnasService {
    /**
     * Interface token checked by enforceInterface and returned for the interface query. The code
     * repeats it as a literal in each place rather than reading this field, so a rename must
     * change every copy.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.snas.ISnasService";
    /**
     * Transaction codes, one per method. onTransact switches on the same numbers written as
     * literals, so a code changed here must also be changed in its case and wherever transactions
     * are sent.
     */
    static final int TRANSACTION_deletePhoto = 14;
    static final int TRANSACTION_fetchComments = 6;
    static final int TRANSACTION_fetchConnectionStatus = 12;
    static final int TRANSACTION_fetchMessages = 2;
    static final int TRANSACTION_fetchUserFeed = 3;
    static final int TRANSACTION_getConnectionStatus = 11;
    static final int TRANSACTION_getFriends = 17;
    static final int TRANSACTION_getMessageWithId = 5;
    static final int TRANSACTION_getMessages = 1;
    static final int TRANSACTION_getMessagesForUser = 4;
    static final int TRANSACTION_getPhoto = 10;
    static final int TRANSACTION_getPhotoAlbumContent = 9;
    static final int TRANSACTION_getPhotoAlbums = 8;
    static final int TRANSACTION_getProvisioningUrl = 13;
    static final int TRANSACTION_getReachableContacts = 24;
    static final int TRANSACTION_getXmppProvisioningUrl = 16;
    static final int TRANSACTION_getXmppStatus = 15;
    static final int TRANSACTION_importFriends = 18;
    static final int TRANSACTION_loginXmpp = 21;
    static final int TRANSACTION_postComment = 7;
    static final int TRANSACTION_postToFeed = 20;
    static final int TRANSACTION_postToMyFeed = 19;
    static final int TRANSACTION_publishVideo = 22;
    static final int TRANSACTION_sendVideocastEmail = 26;
    static final int TRANSACTION_unprovisionSns = 25;
    static final int TRANSACTION_uploadPhoto = 23;

    public ISnasService$Stub() {
        // Registers this object under its descriptor so that queryLocalInterface on this binder
        // returns it, which is what lets asInterface skip the proxy for callers in the same
        // process.
        this.attachInterface(this, "android.aidl.oblafen.snas.ISnasService");
    }

    /**
     * Returns null for a null binder. If queryLocalInterface finds an ISnasService registered
     * under the descriptor, that object is returned and calls become plain method calls. Any other
     * binder is wrapped in a SnasServiceProxy.
     */
    public static ISnasService asInterface(IBinder iBinder) {
        ISnasService service;
        if (iBinder == null) {
            service = null;
        } else {
            IInterface localInterface = iBinder.queryLocalInterface("android.aidl.oblafen.snas.ISnasService");
            if (localInterface == null || !(localInterface instanceof ISnasService)) {
                service = new SnasServiceProxy(iBinder);
            } else {
                service = (ISnasService) localInterface;
            }
        }
        return service;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true when the code is handled here; for other codes it returns whatever
     * Binder.onTransact returns. In each handled case the result is written after
     * writeNoException, so the reader must read it in that same order.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch (code) {
            case 1: {
                // Rejects the transaction if the data Parcel does not start with this interface's
                // token. Every numbered case does this before reading arguments, because the token
                // precedes them in the Parcel.
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List messages = this.getMessages();
                reply.writeNoException();
                // writeTypedList writes a null list as a count of -1, and otherwise writes the
                // count followed by each item.
                reply.writeTypedList(messages);
                break;
            }
            case 2: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List messages = this.fetchMessages();
                reply.writeNoException();
                reply.writeTypedList(messages);
                break;
            }
            case 3: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List feed = this.fetchUserFeed(data.readString());
                reply.writeNoException();
                reply.writeTypedList(feed);
                break;
            }
            case 4: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List messagesForUser = this.getMessagesForUser(data.readString());
                reply.writeNoException();
                reply.writeTypedList(messagesForUser);
                break;
            }
            case 5: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                SnasMessage messageWithId = this.getMessageWithId(data.readString());
                reply.writeNoException();
                // A nullable Parcelable result is sent as a flag int: 0 for null, or 1 followed by
                // the object's fields. Cases 7 and 20 use the same layout, and writeToParcel's
                // flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                if (messageWithId == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    messageWithId.writeToParcel(reply, 1);
                }
                break;
            }
            case 6: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // Reads the nullable SnasMessage argument in that same layout. An int of 0 means
                // null; otherwise SnasMessage.CREATOR rebuilds a new message object from the
                // fields that follow.
                List comments = this.fetchComments(data.readInt() == 0 ? null : (SnasMessage) SnasMessage.CREATOR.createFromParcel(data));
                reply.writeNoException();
                reply.writeTypedList(comments);
                break;
            }
            case 7: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // Java evaluates arguments left to right, so the first string read is the message
                // id and the second is the comment text, matching the write order.
                SnasMessage comment = this.postComment(data.readString(), data.readString());
                reply.writeNoException();
                if (comment == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    comment.writeToParcel(reply, 1);
                }
                break;
            }
            case 8: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // Booleans travel as ints, and any non-zero value reads as true.
                List photoAlbums = this.getPhotoAlbums(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeTypedList(photoAlbums);
                break;
            }
            case 9: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // The album is decoded before the call so the Parcel position stays in step; a 0
                // flag passes null to getPhotoAlbumContent.
                SnasAlbum album = data.readInt() == 0 ? null : (SnasAlbum) SnasAlbum.CREATOR.createFromParcel(data);
                List albumContent = this.getPhotoAlbumContent(album);
                reply.writeNoException();
                reply.writeTypedList(albumContent);
                break;
            }
            case 10: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                String photoId = data.readString();
                boolean thumbnail = data.readInt() != 0;
                byte[] photo = this.getPhoto(photoId, thumbnail);
                reply.writeNoException();
                // writeByteArray writes a null array as length -1, and otherwise writes the length
                // followed by the bytes.
                reply.writeByteArray(photo);
                break;
            }
            case 11: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int connectionStatus = this.getConnectionStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(connectionStatus);
                break;
            }
            case 12: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int connectionStatus = this.fetchConnectionStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(connectionStatus);
                break;
            }
            case 13: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                String provisioningUrl = this.getProvisioningUrl(data.readInt());
                reply.writeNoException();
                reply.writeString(provisioningUrl);
                break;
            }
            case 14:
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                this.deletePhoto(data.readString());
                // Void methods write only the no-exception header, so the reply carries no
                // payload.
                reply.writeNoException();
                break;
            case 15: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int xmppStatus = this.getXmppStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(xmppStatus);
                break;
            }
            case 16: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                String xmppProvisioningUrl = this.getXmppProvisioningUrl(data.readInt());
                reply.writeNoException();
                reply.writeString(xmppProvisioningUrl);
                break;
            }
            case 17: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List friends = this.getFriends(data.readInt());
                reply.writeNoException();
                reply.writeTypedList(friends);
                break;
            }
            case 18:
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // createTypedArrayList reads a count and then that many SnasFriend objects,
                // returning null when the count is negative. The whole list is consumed before the
                // int that follows it is read.
                this.importFriends(data.createTypedArrayList(SnasFriend.CREATOR), data.readInt());
                reply.writeNoException();
                break;
            case 19: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int postResult = this.postToMyFeed(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(postResult);
                break;
            }
            case 20: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                SnasMessage posted = this.postToFeed(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                if (posted == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    posted.writeToParcel(reply, 1);
                }
                break;
            }
            case 21: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int loginResult = this.loginXmpp(data.readInt());
                reply.writeNoException();
                reply.writeInt(loginResult);
                break;
            }
            case 22: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                int publishResult = this.publishVideo(data.readInt() == 0 ? null : (Videocast) Videocast.CREATOR.createFromParcel(data));
                reply.writeNoException();
                reply.writeInt(publishResult);
                break;
            }
            case 23:
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // Reads snsType, then the photo bytes, then the caption, in argument order;
                // createByteArray returns null when the sender wrote a null array.
                this.uploadPhoto(data.readInt(), data.createByteArray(), data.readString());
                reply.writeNoException();
                break;
            case 24: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                List reachableContacts = this.getReachableContacts(data.readInt());
                reply.writeNoException();
                // Reachable contacts are plain strings, so they are sent with writeStringList
                // rather than writeTypedList.
                reply.writeStringList(reachableContacts);
                break;
            }
            case 25: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                boolean unprovisioned = this.unprovisionSns(data.readInt());
                reply.writeNoException();
                // The boolean result is sent as 1 for true and 0 for false.
                reply.writeInt(unprovisioned ? 1 : 0);
                break;
            }
            case 26: {
                data.enforceInterface("android.aidl.oblafen.snas.ISnasService");
                // The Videocast is read into a local first, and the three strings follow in
                // argument order: fromUri, toAddr, then message.
                Videocast videocast = data.readInt() == 0 ? null : (Videocast) Videocast.CREATOR.createFromParcel(data);
                this.sendVideocastEmail(videocast, data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                break;
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the platform's query for a binder's
            // descriptor. It is answered without enforceInterface because the caller is asking
            // which interface this is.
            case 1598968902:
                reply.writeString("android.aidl.oblafen.snas.ISnasService");
                break;
            default:
                // Any other code, including those below 1 or above 26, falls back to Binder's
                // default handling.
                handled = super.onTransact(code, data, reply, flags);
                break;
        }
        return handled;
    }
}
