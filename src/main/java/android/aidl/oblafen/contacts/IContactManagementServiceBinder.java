/*
 * Adapts a local ContactManagementService to the IContactManagementService$Stub interface so that
 * other processes can call it. When a service call throws OblafenException, the binder catches it
 * and returns it wrapped in an IOblafenException. vCard calls turn IOException into null or false,
 * and buddies are converted to IBuddy. The constructor registers an inner listener on the service,
 * and that listener passes each event on to the remote listeners. It works from a locked snapshot
 * of the list, so the list can change while events are being delivered.
 */
package android.aidl.oblafen.contacts;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.DeadObjectException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.contacts.AvatarListener;
import oblafen.contacts.ContactManagementService;
import oblafen.vcard.ContactCardSource;

/**
 * Service-side binder that exposes a ContactManagementService to other processes. OblafenException
 * is returned as an IOblafenException value, so null means success.
 */
public class IContactManagementServiceBinder extends IContactManagementService$Stub {
    /**
     * Set once in the constructor; every call below delegates to it.
     */
    private final ContactManagementService service;
	/**
	 * Stores remote listener proxies. Add, remove and the snapshot taken in getListeners all
	 * hold this object's lock.
	 */
	private final ArrayList listeners = new ArrayList(3);
    
    public IContactManagementServiceBinder(ContactManagementService service) {
        super();
        
        this.service = service;
        
        // Until a remote client calls addListener, events from the service reach an empty snapshot
        // and go nowhere.
        service.addListener(new ContactManagementServiveListenerImpl());
    }

    public IOblafenException sharePresence(int type, String uid, String alias, String statusNote, int retentionTime) {
    	try {
    		service.sharePresence(type, uid, alias, statusNote, retentionTime);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			// The exception travels back to the caller as a return value; the catch covers only
			// OblafenException, so other failures are not converted.
			return new IOblafenException(e);
		}
    }
    
    public IOblafenException acceptPresenceInvitation(int type, String userName, Watcher watcher, String messageText) {
    	try {
    		service.acceptPresenceInvitation(type, userName, watcher, messageText);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
    }
    
    @SuppressWarnings("deprecation")
	public IOblafenException rejectPresenceInvitation(Watcher watcher) {
		try {
			service.rejectPresenceInvitation(watcher);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
    }
    
    public String getMyVCard() {
		try {
			// The card crosses the process boundary as text and the caller parses it again; an
			// IOException yields null, which the caller must read as failure.
			return service.getMyVCard().toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    public boolean updateMyVCard(String vCard) {
		try {
			// An IOException from either parsing the text or applying the update gives false.
			service.updateMyVCard(ContactCardSource.parse(vCard));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    public IBuddy getPresenceInfoByUID(String uid) {
    	Buddy b = service.getPresenceInfoByUID(uid);
    	// A missing buddy is passed on as null rather than converted.
    	return b == null ? null : IBuddy.newIBuddy(b);
    }
    
    public String getContactUID(String uid) {
    	return service.getContactUID(uid);
    }
    
    public void updateAvatar(String uid, byte[] avatar, String mime) {
    	// Avatar updates are ignored.
    }

	public IOblafenException removePresence(String userName, String messageText) {
		try {
			service.removePresence(userName, messageText);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}
	
    public synchronized void addListener(IContactManagementServiceListener listener) {
    	// Duplicate registrations are ignored, so a listener gets each event once.
    	if (!listeners.contains(listener))
    		listeners.add(listener);
    }
    
    public synchronized void removeListener(IContactManagementServiceListener listener) {
    	// Removing a listener that was never added changes nothing.
    	listeners.remove(listener);
    }
    
    final synchronized IContactManagementServiceListener[] getListeners() {
    	// Returns a copy so delivery can loop without holding the lock while the dead-listener
    	// cleanup calls removeListener.
    	return (IContactManagementServiceListener[]) listeners.toArray(new IContactManagementServiceListener[listeners.size()]);
    }

	public IOblafenException convertImsBuddyToNative(String exitingRcsBuddyUid,
			String betBuddyName) {
		try {
			service.convertImsBuddyToNative(exitingRcsBuddyUid, betBuddyName);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}
	
	public int isPollingContacts() {
		return service.isPollingContacts();
	}
	
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean enabled) {
		service.setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(enabled);
	}
	
	public Map getUidToUriMap() {
		return service.getUidToUriMap();
	}
	
	/**
	 * @return the timestamp of the last contact database update.
	 */
	public long getLastContactDbUpdateTs() {
		return service.getLastContactDbUpdateTs();
	}
	
	// Forwards service events to the remote listeners, dropping the ones whose process has died.
	private class ContactManagementServiveListenerImpl implements AvatarListener {
		public void onAvatarUpdated(String uid) {
			// The snapshot is taken once, so removals during the loop change the list but not this
			// array.
			IContactManagementServiceListener[] iteratedList = getListeners();
			
			for (IContactManagementServiceListener l : iteratedList)
				try {
					l.onAvatarUpdated(uid);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IContactManagementServiceBinder.this.removeListener(l);
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
		
		public void onPollingContactsStatusChanged(int status) {
			// Same delivery rule as onAvatarUpdated: dead listeners are dropped, other failures
			// are logged and skipped.
			for (IContactManagementServiceListener l : getListeners())
				try {
					l.onPollingContactsStatusChanged(status);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IContactManagementServiceBinder.this.removeListener(l);
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
		
		public void onPerformAddressBookSync() {
			for (IContactManagementServiceListener l : getListeners())
				try {
					l.onPerformAddressBookSync();
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IContactManagementServiceBinder.this.removeListener(l);
				} catch (Throwable th) {
					th.printStackTrace();
				}
		}
	}
}
