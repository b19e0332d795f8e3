package oblafen.contacts;

import java.io.IOException;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.vcard.ContactCardSource;

/** The interface for the contact service. */
public interface ContactManagementService extends OblafenService2 {

	/**
	 * Reject a presence invitation.
	 * 
	 * @param watcher the watcher whose subscription request is rejected
	 * @throws OblafenException
	 */
	void rejectPresenceInvitation(Watcher watcher) throws OblafenException;

	/**
	 * Accept a presence invitation.
	 * 
	 * @param publicationType
	 * @param remoteAddress
	 * @param watcher
	 * @param displayName
	 * @throws OblafenException
	 */
	void acceptPresenceInvitation(int publicationType, String remoteAddress, Watcher watcher,
			String displayName) throws OblafenException;

	/**
	 * Suppress a presence subscription
	 * 
	 * @param remoteAddress remote address to suppress
	 * @param clientCallId unique identifier for the subscription to suppress
	 * @throws OblafenException
	 */
	void removePresence(String remoteAddress, String clientCallId) throws OblafenException;

	/**
	 * Share presence with a contact
	 * 
	 * @param publicationType
	 * @param contactAddress
	 * @param linkedId
	 * @param from
	 * @param reqTimeout
	 * @throws OblafenException
	 */
	void sharePresence(int publicationType, String contactAddress, String linkedId, String from,
			int reqTimeout) throws OblafenException;

	/**
	 * Retrieve presence information from a subscribed item
	 * 
	 * @param subscriptionId the subscribed id for the presence item to retrieve
	 * @return a Buddy object containing the presence information or null if no subscription exist
	 *         for this id
	 */
	Buddy getPresenceInfoByUID(String subscriptionId);

	/**
	 * Update the linkedId for an imsBuddy object to a native one.
	 *
	 * @param buddyUri the buddy uri key to update to
	 * @param contactUri the native uri to replace the key with
	 */
	void convertImsBuddyToNative(String buddyUri, String contactUri) throws OblafenException;

	/**
	 * Retrieve the id currently associated for an imsBuddy ( RCS presence object )
	 *
	 * @param contactUri uri to lookup
	 * @return a string with the associated id or <code>null</code> if none found
	 */
	String getContactUID(String contactUri);

	/**
	 * Set the flag to enable/disable autodeletion of RCS buddies absent from the address book
	 *
	 * @param v value
	 */
	void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean v);

	/**
	 * Get the internal map that stores contact ids to uri
	 *
	 * @return a Map object with keys as linked ids and value as contact uris
	 */
	Map getUidToUriMap();

	/**
	 * Fetch the timestamp for last address book sync
	 *
	 * @return timestamp as long
	 */
	long getLastContactDbUpdateTs();

	/**
	 * Add an avatarChangeListener
	 *
	 * @param listener listener to add
	 */
	void addListener(AvatarListener listener);

	/**
	 * @return the current polling status for contact avatars
	 */
	int isPollingContacts();
	
	/**
	 * Store the contact card of the current account
	 *
	 * @param vCard vCard to set
	 * @throws IOException
	 */
	void updateMyVCard(ContactCardSource vCard) throws IOException;

	/**
	 * Loads the contact card of the current account.
	 *
	 * @return a ContactCardSource object
	 * @throws IOException if an error occurs while trying to load the contact.
	 */
	ContactCardSource getMyVCard() throws IOException;
}
