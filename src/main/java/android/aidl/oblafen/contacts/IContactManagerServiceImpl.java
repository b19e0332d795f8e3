/*
 * Gives local code a ContactManagementService that is backed by a remote
 * IContactManagementService. Each method forwards to the remote interface and rethrows a returned
 * IOblafenException as an OblafenException. Depending on the method, a RemoteException becomes
 * either an unchecked RuntimeException or OblafenException code 3. The constructor registers a
 * listener binder on the remote side, and its callbacks are passed to the local AvatarListener
 * list through a locked snapshot. The lifecycle hooks do nothing, and the name and state are
 * constants.
 */
package android.aidl.oblafen.contacts;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.contacts.AvatarListener;
import oblafen.contacts.ContactManagementService;
import oblafen.vcard.ContactCardSource;

public class IContactManagerServiceImpl implements ContactManagementService {
    /**
     * The remote interface; every call through it can fail with RemoteException.
     */
    private final IContactManagementService iService;
	/**
	 * Local listeners that are fed by the listener binder; add, remove and getListeners all hold
	 * this object's lock.
	 */
	private final ArrayList listeners = new ArrayList(3);

	public IContactManagerServiceImpl(IContactManagementService iService) throws RemoteException {
		super();
		this.iService = iService;
		// Registration is done here, so a RemoteException during it propagates out of the
		// constructor and no proxy is built.
		iService.addListener(new IContactManagementServiceListenerBinder());
	}

	public void sharePresence(int type, String uid, String alias, String statusNote, int retentionTime) throws OblafenException {
		try {
			IOblafenException e = iService.sharePresence(type, uid, alias, statusNote, retentionTime);
			// A non-null result carries a service-side OblafenException, which is rethrown here as a
			// local one.
			if (e != null)
				e.throwOblafenException();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			// Transport failures here become an unchecked RuntimeException without a cause.
			// acceptPresenceInvitation and rejectPresenceInvitation instead wrap the failure in
			// OblafenException code 3.
			throw new RuntimeException();
		}
	}
	
	public void removePresence(String userName, String messageText) throws OblafenException {
		try {
			IOblafenException e = iService.removePresence(userName, messageText);
			// Same handling as sharePresence: a returned exception is rethrown locally, and a
			// transport failure becomes a bare RuntimeException.
			if (e != null)
				e.throwOblafenException();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public String getName() {
		return "ContactManagementService";
	}
	
	public int getState() {
		// A fixed value, reported whatever state the remote service is in.
		return 4;
	}

	public void terminate() {
	}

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

	public void acceptPresenceInvitation(int type, String userName, Watcher watcher, String messageText) throws OblafenException {
		try {
			IOblafenException e = iService.acceptPresenceInvitation(type, userName, watcher, messageText);
			if (e != null)
				e.throwOblafenException();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			// The RemoteException is kept as the cause, and the checked type lets callers handle
			// it together with service errors.
			throw new OblafenException(3, e1);
		}
	}
	
	public void rejectPresenceInvitation(Watcher watcher) throws OblafenException {
		try {
			IOblafenException e = iService.rejectPresenceInvitation(watcher);
			if (e != null)
				e.throwOblafenException();
		} catch (RemoteException e) {
			// The same code-3 wrapping as acceptPresenceInvitation, but without printing the stack
			// trace first.
			throw new OblafenException(3, e);
		}
	}
	
	public ContactCardSource getMyVCard() throws IOException {
		try {
			String result = iService.getMyVCard();
			// On the binder side an IOException is returned as null, so it is turned back into an
			// IOException here, though without the original message.
			if (result == null)
				throw new IOException();
			// The text received from the remote side is parsed locally; a parse failure surfaces
			// as the IOException this method declares.
			return ContactCardSource.parse(result);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public void updateMyVCard(ContactCardSource vCard) throws IOException {
		try {
			// A false result stands for an IOException on the remote side and is rethrown as a
			// new, empty IOException.
			if (!iService.updateMyVCard(vCard.toString()))
				throw new IOException();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public Buddy getPresenceInfoByUID(String uid) {
		try {
			IBuddy result = iService.getPresenceInfoByUID(uid);
			
			// A null result means no buddy; otherwise the IBuddy is converted back into a local
			// Buddy.
			return result == null ? null : IBuddy.newBuddy(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public String getContactUID(String key) {
		try {
			return iService.getContactUID(key);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public void convertImsBuddyToNative(String exitingRcsBuddyUid,
			String betBuddyName) throws OblafenException {
		try {
			IOblafenException oblafenException = iService.convertImsBuddyToNative(exitingRcsBuddyUid, betBuddyName);
			if (oblafenException != null)
				oblafenException.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			// Unlike the other RuntimeException paths, this one keeps the RemoteException as its
			// cause.
			throw new RuntimeException(e);
		}
	}
	
    public synchronized void addListener(AvatarListener listener) {
    	// Duplicate registrations are ignored, so each listener gets an event once.
    	if (!listeners.contains(listener))
    		listeners.add(listener);
    }
    
    public synchronized void removeListener(AvatarListener listener) {
    	listeners.remove(listener);
    }
    
    final synchronized AvatarListener[] getListeners() {
    	// Returns a copy so that callbacks run without the lock and can add or remove listeners
    	// while delivery is under way.
    	return (AvatarListener[]) listeners.toArray(new AvatarListener[listeners.size()]);
    }
    
	/**
	 * Receives callbacks from the remote service and forwards each one to every local listener. A
	 * Throwable from one listener is logged and does not stop delivery to the rest, and no
	 * listener is ever removed here.
	 */
	private class IContactManagementServiceListenerBinder extends IContactManagementServiceListener$Stub {
		public void onAvatarUpdated(String uid) {
			// The snapshot is taken once, so changes to the list during the loop do not affect
			// this delivery.
			AvatarListener[] iteratedList = getListeners();
			
			for (AvatarListener l : iteratedList)
				try {
					l.onAvatarUpdated(uid);
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
		
		public void onPerformAddressBookSync() {
			for (AvatarListener l : getListeners())
				try {
					l.onPerformAddressBookSync();
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
		
		public void onPollingContactsStatusChanged(int status) {
			for (AvatarListener l : getListeners())
				try {
					l.onPollingContactsStatusChanged(status);
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
	}
	
	public int isPollingContacts() {
		try {
			return iService.isPollingContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
			// There is no fallback value; a transport failure always surfaces as an unchecked
			// exception.
			throw new RuntimeException();
		}
	}
	
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean enabled) {
		try {
			iService.setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
			// The setting lives only on the remote side; nothing is cached locally.
			throw new RuntimeException();
		}
	}
	
	public Map getUidToUriMap() {
		try {
			return iService.getUidToUriMap();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * @return the timestamp of the last contact database update.
	 */
	public long getLastContactDbUpdateTs() {
		try {
			return iService.getLastContactDbUpdateTs();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
}
