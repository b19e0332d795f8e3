package oblafen.contacts;

/**
 * This interface is implemented by client application to receive notification when the status of
 * polling contact avatar images changes or when a contact avatar image is updated.
 */
public interface AvatarListener {

	/**
	 * Notify when the polling status of contact avatars changes.
	 * 
	 * @param status current status indicator, one of the values <code>polling contact status</code>.
	 */
	public void onPollingContactsStatusChanged(int status);

	/**
	 * Notify that an address book sync should be performed.
	 */
	public void onPerformAddressBookSync();
	
	/**
	 * Notify when the image for a SIP URI has been refreshed.
	 * 
	 * @param contactUris contact URI updated.
	 */
	public void onAvatarUpdated(String contactUris);

}
