package android.aidl.oblafen.contacts;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

/**
 * Interface of Contact manager service integrated into RCS Service.
 */
public interface IContactManagementService extends IInterface {
	/**
	 * Adds a contact management service listener
	 * 
	 * @param listener
	 *            Listener
	 */
	public void addListener(IContactManagementServiceListener listener) throws RemoteException;

	/**
	 * Removes a contact management service listener
	 * 
	 * @param listener
	 *            Listener
	 */
	public void removeListener(IContactManagementServiceListener listener) throws RemoteException;	
	
	public String getContactUID(String phone) throws RemoteException;

	/**
	 * The outcome comes back as a returned IOblafenException value, not as a thrown exception. A
	 * null result is sent over the binder as a 0 marker, and the proxy turns that marker back into
	 * null.
	 */
	public IOblafenException convertImsBuddyToNative(String uid, String name) throws RemoteException;



	public IOblafenException sharePresence(int reason,String PasuUri,String accountURI,String flags,int imSInit) throws RemoteException;
	
	public IOblafenException removePresence(String myUID,String contactUID) throws RemoteException;

	public void updateAvatar(String imsUri,byte[] vCard,String devCaps) throws RemoteException;

	public IOblafenException acceptPresenceInvitation(int deviceData,String fromUID,Watcher watcher,String devCaps)  throws RemoteException;
	
	public IOblafenException rejectPresenceInvitation(Watcher watcher)  throws RemoteException;	

	String getMyVCard() throws RemoteException;

	boolean updateMyVCard(String vCardStr) throws RemoteException;
	
	public IBuddy getPresenceInfoByUID(String uid) throws RemoteException;


	/**
	 * Returns an int, not a boolean. The stub and proxy pass the value through unchanged, so its
	 * meaning is set by the implementation.
	 */
	int isPollingContacts() throws RemoteException;

	void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean value) throws RemoteException;
	
	/**
	 * The raw Map is sent with Parcel.writeMap, so every key and value must be a type a Parcel can
	 * write.
	 */
	public Map  getUidToUriMap()  throws RemoteException;
	
	/**
	 * @return last update timestamp for contact db
	 */
	public long getLastContactDbUpdateTs()  throws RemoteException;


}
