package android.aidl.oblafen.snas;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

/**
 * Client-side proxy that marshals each ISnasService call into a Binder transaction on mRemote.
 * Each method writes the interface token first, then its arguments in declaration order, and reads
 * the reply in a fixed order: exception status first, then the result. Transaction codes are not
 * sequential in method order: uploadPhoto uses 23, getReachableContacts 24, unprovisionSns 25 and
 * sendVideocastEmail 26, while deletePhoto uses 14 and getXmppStatus 15. Any change to a code or
 * to the write order must be mirrored on the receiving side, or the call will read the wrong
 * fields.
 */
class SnasServiceProxy implements ISnasService
{
    /**
     * The proxy keeps the binder as given and never replaces it, so all calls go to the same
     * remote object.
     */
    SnasServiceProxy(IBinder remote)
    {
        mRemote = remote;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

	/**
	 * Returns the same descriptor that every method writes as its interface token.
	 */
	public String getInterfaceDescriptor()
    {
        return DESCRIPTOR;
    }
    
    /*
     * Get list of {@link SnasMessage} messages.
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    public List<SnasMessage> getMessages() throws RemoteException {
        // Both parcels come from the pool and are recycled in finally, so they go back even when
        // transact or readException throws. The same pattern repeats in every method below.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasMessage> _result;
        try {
            // The interface token must be written first, so the receiving side can check that the
            // caller is talking to this interface before it reads any arguments.
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(1, data, reply, 0);
            // readException must run before any result is read. It rethrows an exception the
            // remote side reported, and only after it does the result data start.
            reply.readException();
            _result = reply.createTypedArrayList(SnasMessage.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
    /*
     * Fetch messages from Message Inbox of social networking services.
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    public List<SnasMessage> fetchMessages() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasMessage> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(2, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasMessage.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    /*
     * Fetch latest messages for given user.
     * @param userId ID of user
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    public List<SnasMessage> fetchUserFeed(String userId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasMessage> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(userId);
            mRemote.transact(3, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasMessage.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
    /*
     * Get messages previously fetched for user by fetchUserFeed
     * @param userId ID of user
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    public List<SnasMessage> getMessagesForUser(String userId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasMessage> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(userId);
            mRemote.transact(4, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasMessage.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
    /*
     * Get message with given message ID.
     * @param messageId ID of message
     * @return {@link SnasMessage} message
     * @throws RemoteException
     */
    public SnasMessage getMessageWithId(String messageId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        SnasMessage _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(messageId);
            mRemote.transact(5, data, reply, 0);
            reply.readException();
            // A leading int marks whether a message follows. Zero means the remote side returned
            // null, so nothing more is read from the reply.
            if (0 != reply.readInt()) {
                _result = (SnasMessage) SnasMessage.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
    /*
     * Fetch comments to given message from social networking services.
     * @param message message for which to fetch comments
     * @return list of {@link SnasMessage} messages
     * @throws RemoteException
     */
    public List<SnasMessage> fetchComments(SnasMessage message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasMessage> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Parcelable arguments are written with a presence flag, 1 followed by the object or 0
            // alone, so a null message can still be sent and the receiving side knows whether to
            // unparcel one.
            if (null != message) {
                data.writeInt(1);
                message.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            mRemote.transact(6, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasMessage.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
 
	/*
     * Post comment to message on social networking service.
     * @param messageId ID of message
     * @param text text of comment
     * @return {@link SnasMessage} message
     * @throws RemoteException
     */
	public SnasMessage postComment(String messageId, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        SnasMessage _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(messageId);
            data.writeString(text);
            mRemote.transact(7, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = (SnasMessage) SnasMessage.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}

	/*
     * Get list of photo albums for given user.
     * @param userId User ID
     * @return list of {@link SnasAlbum} photo albums
     * @throws RemoteException
     */
	public List<SnasAlbum> getPhotoAlbums(String userId, boolean unknown) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasAlbum> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(userId);
            // Booleans go over the wire as ints, with true as 1 and false as 0.
            data.writeInt(unknown ? 1 : 0);
            mRemote.transact(8, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasAlbum.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}

	/*
     * Get list of photos for given album.
     * @param album {@link SnasAlbum} photo album
     * @return list of {@link SnasPhoto} photos
     * @throws RemoteException
     */
	public List<SnasPhoto> getPhotoAlbumContent(SnasAlbum album) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasPhoto> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
        	// A null album is sent as a 0 flag with no album data, matching the scheme used for
        	// messages.
        	if (null != album) {
                data.writeInt(1);
            	album.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            mRemote.transact(9, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasPhoto.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Get photo data with given ID. 
     * If hires is true returns original photo and thumbnail otherwise.
     * @param photoId ID of photo
     * @param hires is hi-res photo requested
     * @return raw photo data
     * @throws RemoteException
     */
	public byte[] getPhoto(String photoId, boolean hires) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        byte[] _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(photoId);
            // The hires flag is encoded as 1 or 0. According to the interface comment, true asks
            // for the original photo and false for a thumbnail.
            data.writeInt(hires ? 1 : 0);
            mRemote.transact(10, data, reply, 0);
            reply.readException();
            // The photo bytes arrive as a length-prefixed array, so a null array sent by the
            // remote side stays null here.
            _result = reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}

	/*
     * Send photo to given account service.
     * @param accountId ID of account(accountId)
     * @param photo raw photo data
     * @param caption caption of a photo
     * @throws RemoteException
     */
	public void uploadPhoto(int accountId, byte[] photo, String caption)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            // The photo is written as a length-prefixed byte array. The whole array travels inside
            // one transaction, so very large photos are limited by the Binder transaction buffer.
            data.writeByteArray(photo);
            data.writeString(caption);
            mRemote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}

	/*
     * Get list of reachable contacts.
     * @param accountId ID of account(accountId)
     * @return list of reachable contacts
     * @throws RemoteException
     */
	public List<String> getReachableContacts(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(24, data, reply, 0);
            reply.readException();
            _result = reply.createStringArrayList();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}

	/*
     * Delete photo with given ID.
     * @param photoId ID of photo
     * @throws RemoteException
     */
	public void deletePhoto(String photoId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(photoId);
            mRemote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}

	/*
     * Get status of XMPP connection for given account ID.
     * @param accountId ID of account
     * @return status of account
     * @throws RemoteException
     */
	public int getXmppStatus(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(15, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Get status of connection to account.
     * @param accountId ID of account
     * @return status of account
     * @throws RemoteException
     */
	public int getConnectionStatus(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(11, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Fetch status of connection to account.
     * @param accountId ID of account
     * @return status of account
     * @throws RemoteException
     */
	public int fetchConnectionStatus(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(12, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Get URL where user can finish account provisioning.
     * @param accountId ID of account
     * @return URL for account provisioning
     * @throws RemoteException
     */
	public String getProvisioningUrl(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(13, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Get URL where user can finish XMPP account provisioning.
     * @param accountId ID of account
     * @return URL for XMPP account provisioning
     * @throws RemoteException
     */
	public String getXmppProvisioningUrl(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(16, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}

	/*
     * Get list of friends from account with given ID.
     * @param accountId ID of account (account ID)
     * @return list of {@link SnasFriend} friends
     * @throws RemoteException
     */
	public List<SnasFriend> getFriends(int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<SnasFriend> _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(17, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(SnasFriend.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Import given friends into account with given ID.
     * @param friends list of {@link SnasFriend} friends
     * @param accountId ID of account (account ID)
     * @throws RemoteException
     */
	public void importFriends(List<SnasFriend> friends, int accountId)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The friends list is written before the account ID. The receiving side must read the
            // typed list first and then the int.
            data.writeTypedList(friends);
            data.writeInt(accountId);
            mRemote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}

	/*
     * Post message to my feed of account with given ID.
     * @param accountId ID of account (account ID)
     * @param message message
     * @return operation's return value code
     * @throws RemoteException
     */
	public int postToMyFeed(int accountId, String message)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            data.writeString(message);
            mRemote.transact(19, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Post message to given feed.
     * @param accountId ID of account (accountId)
     * @param feedId ID of feed
     * @param message message
     * @return posted {@link SnasMessage} message
     * @throws RemoteException
     */
	public SnasMessage postToFeed(int accountId, String feedId, String message)
			throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        SnasMessage _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            data.writeString(feedId);
            data.writeString(message);
            mRemote.transact(20, data, reply, 0);
            reply.readException();
            // Same presence flag as the other message results: 0 yields null and skips reading a
            // message.
            if (0 != reply.readInt()) {
            	_result = (SnasMessage) SnasMessage.CREATOR.createFromParcel(reply);
            } else {
            	_result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
	}
	
	/*
     * Login to XMPP.
     * @param accountId ID of account (accountId)
     * @return status of login
     * @throws RemoteException
     */
    public int loginXmpp(int accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(21, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
    /*
     * Publish a videocast (video recording)
     * @param video recording
     * @return operation's return value code
     * @throws RemoteException
     */
    public int publishVideo(Videocast video) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null video is sent as a 0 flag with no video data.
            if (null != video) {
                data.writeInt(1);
                video.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            mRemote.transact(22, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
    
	/*
     * Send videocast(video recording) via email.
     * @param video recording
     * @throws RemoteException
     */
    public void sendVideocastEmail(Videocast video, String email,
			String subject, String body) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The video, or its 0 flag, comes first, followed by email, subject and body in that
            // order. The receiving side reads these fields positionally.
            if (null != video) {
                data.writeInt(1);
                video.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            data.writeString(email);
            data.writeString(subject);
            data.writeString(body);
            mRemote.transact(26, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
	
	/*
     * Unprovision account.
     * @param accountId ID of account
     * @return success of operation
     * @throws RemoteException
     */
    public boolean unprovisionSns(int accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            mRemote.transact(25, data, reply, 0);
            reply.readException();
            // The boolean comes back as an int, and any nonzero value counts as true, so a reply
            // of 2 is still success.
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }


	/**
	 * Interface token written at the start of every transaction. It has to equal the name the
	 * receiving side checks against.
	 */
	private static final String DESCRIPTOR = "android.aidl.oblafen.snas.ISnasService";

	private IBinder mRemote;

}
