/*
 * Links native address book contacts, identified by UIDs, to presence buddies identified by SIP
 * URIs, and keeps the UID-to-URI table that getPresenceInfoByUID reads. The table is rebuilt from
 * the buddy list at sign-in and from the loaded contact URI list in syncPresenceMapping. Single
 * entries are added or dropped when presence is shared, accepted or removed. Avatar downloads are
 * copied into native contacts when their etag differs. Service capability changes schedule a
 * TriggerStartSyncEventTask, throttled by lastSyncTs, that asks AvatarListeners to sync the
 * address book. onInit must run before the sign-in and presence calls, since it resolves the buddy
 * list, avatar and cab services they use.
 */
package com.meldevo.oblafen.contacts;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.avatars.AvatarServiceListenerInternal;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.contacts.AvatarListener;
import oblafen.contacts.ContactManagementService;
import oblafen.netconfig.StackConfig;
import oblafen.vcard.ContactCardSource;

public class ContactManagementServiceImpl extends InternalService implements AvatarServiceListenerInternal,
		NativeAddressBookListener, BuddyListListener, ContactManagementService {

	private static final long DISCOVERY_REQUEST_INTERAL = 500;

	/**
	 * Default presence permission applied to a contact whenever a contact is
	 * added to contact list.
	 */
	private static final int PRESENCE_PERMISSION_DEFAULT = 2;
	/**
	 * Minimum gap in milliseconds between syncs triggered by capability changes: a change within
	 * 30000 ms of the last sync is scheduled 30000 ms out instead of at once.
	 */
	private static final long SERVICE_CAP_SYNC_DELAY = 30000;

	private BuddyListServiceImpl buddyListService;
	CabServiceImpl cabService;
	private AvatarServiceImpl avatarService;
	/**
	 * Only touched under the instance lock; notifications iterate over a copy from getListeners.
	 */
	private final ArrayList listeners;
	/**
	 * Pending sync task, or null when none is scheduled; onServiceCapsUpdated creates it only when
	 * null, and onSyncComplete or onSignOut clear it.
	 */
	private TriggerStartSyncEventTask triggerSyncTask;
	/**
	 * Time the last sync task finished; it starts at 0, so the first capability change always
	 * syncs immediately.
	 */
	private long lastSyncTs;
	/**
	 * Set by markContactsDbAsModified and onBuddiesModified and read by getLastContactDbUpdateTs;
	 * it is 0 until the first change.
	 */
	private long lastContactDbChangeTs;

	/**
	 * Native contact UID to buddy SIP URI, where several UIDs can point at one URI; Hashtable
	 * rejects null keys and values, which is why null UIDs are skipped while mapping.
	 */
	private final Hashtable uidToUriMap = new Hashtable();
	/**
	 * Read by syncPresenceMapping; false until setAutoRemoveRcsBuddiesIfAbsentFromAddressBook
	 * enables it.
	 */
	private boolean removeBuddyIfAbsentFromAddressbook;

	private final NativeAddressBookHandlerImpl nativeHandler;

	public ContactManagementServiceImpl(OblafenClientImpl client) {

		super(client);

		listeners = new ArrayList(3);
		nativeHandler = getOblafenClient().getNativeAddressBookHandler();
		// Registers as the handler's listener at construction, so the handler can deliver
		// callbacks from here on, even before onInit resolves the other services.
		nativeHandler.setListener(this);

	}

	final OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
	}

	public CabServiceImpl getCabServiceImpl() {
		return cabService;
	}

	/**
	 * @see com.meldevo.oblafen.InternalService#getName()
	 */
	public String getName() {
		return "ContactManagementService";
	}

	/**
	 * @see com.meldevo.oblafen.InternalService#onInit(oblafen.OblafenClient)
	 */
	public void onInit(final OblafenClient oblafenClient) {
		buddyListService = (BuddyListServiceImpl) getOblafenClient()
				.getService("buddylist");
		buddyListService.addBuddyListListener(this);
		avatarService = (AvatarServiceImpl) getOblafenClient().getService(
				"avatar");
		avatarService.setListener(this);

		cabService = (CabServiceImpl) getOblafenClient().getService("cab");

		// Called after the buddy list, avatar and cab services are resolved and this service is
		// registered as their listener.
		nativeInitService(nativeHandler, getOblafenClient());
	}

	public void onProvisioned() {
	}

	/**
	 * @see com.meldevo.oblafen.InternalService#onSignIn()
	 */
	public void onSignIn() {
		// The UID mapping is rebuilt from the current buddy list before periodic discovery starts.
		mapPresenceInfoToContacts();
		startPeriodicDiscovery(getOblafenClient());

	}

	/**
	 * @see com.meldevo.oblafen.InternalService#onSignOut()
	 */
	public void onSignOut() {
		stopPeriodicDiscovery(getOblafenClient());
		// Cancels a sync that is still pending; a task that is already running still calls
		// onSyncComplete, which nulls the field again.
		synchronized (this) {
			if (triggerSyncTask != null) {
				triggerSyncTask.cancel();
				triggerSyncTask = null;
			}
		}
	}

	/**
	 * @see com.meldevo.oblafen.InternalService#terminate()
	 */
	public void terminate() {
		// Shutdown the service
		stopPeriodicDiscovery(getOblafenClient());
	}

	public void onConnectionStateChanged(int connectionState) {
	}

	/**
	 * Looks up the native contact UID for the given contact URI, by phone
	 * number first and then by SIP URI.
	 * 
	 * @param contactUri
	 * @return the contact UID or null
	 */
	public String getContactUID(String contactUri) {

		// The phone lookup uses only the username part, while the SIP lookup uses the full URI and
		// also runs when the phone lookup finds nothing; null means neither matched.
		String uid = null;
		Uri uri = new Uri(contactUri);

		if (uri.isUsernamePhoneNumber()) {
			// First try phone number
			uid = nativeHandler.getBuddyByPhoneNumber(uri.getUsername());
		}

		if (uid == null) {
			// Then SIP URI
			uid = nativeHandler.getBuddyBySipUri(contactUri);
		}

		return uid;
	}

	/**
	 * Maps the contact UID to its SIP URI and adds the buddy to the buddy
	 * list.
	 * 
	 * @param buddyIdentity
	 * @param contactUri
	 */
	public void sharePresence(int groupId, String buddyIdentity,
			String contactUri, String presenceDisplayName,
			int defaultPrivacy) throws OblafenException {

		// A null URI is rejected with error code 10 before anything changes; otherwise the UID is
		// mapped to the URI before addBuddy, and groupId and defaultPrivacy go straight to
		// addBuddy.
		Log.logMessage(
				"ContactManagementServiceVerizon: sharePresence: Start: defaultPrivacy=",
				defaultPrivacy);

		if (contactUri == null) {
			throw new OblafenException(10,
					"Buddy has no SIP URI that could be found");
		}

		uidToUriMap.put(buddyIdentity, contactUri);

		Log.logMessage("ContactManagementServiceVerizon: sharePresence: add buddy");
		buddyListService.addBuddy(groupId, contactUri, presenceDisplayName,
				defaultPrivacy);
		Log.logMessage("ContactManagementServiceVerizon: sharePresence: Done");
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#removePresence(String,
	 *      String)
	 */
	public void removePresence(String buddyIdentity, String contactUri) {

		Log.logMessage(
				"ContactManagementServiceVerizon: removePresence: uri=",
				contactUri);

		// An unknown URI is only logged, and the UID mapping is then kept.
		Buddy buddy = buddyListService.getBuddy(contactUri, false, false);

		if (buddy == null) {
			Log.logMessage("ContactManagementServiceVerizon: removePresence: uri not found, ignoring");
		} else {
			Log.logMessage("ContactManagementServiceVerizon: removePresence: removeBuddy: start");
			buddyListService.removeBuddy(buddy);
			Log.logMessage("ContactManagementServiceVerizon: removePresence: removeBuddy: end");

			// After removal the same Buddy object has its presence fields reset and is announced
			// as changed, so listeners see it with no presence.
			uidToUriMap.remove(buddyIdentity);

			buddy.presenceStatus = 0;
			buddy.tagLine = "";
			buddy.presenceDisplayName = null;
			buddy.idleSince = -1;
			buddy.latitude = 0;
			buddy.longitude = 0;
			buddy.placeType = null;
			buddy.geoValid = false;
			buddy.homepageURL = null;

			buddyListService.fireBuddiesChangedEvent(new Buddy[] { buddy });
		}

		Log.logMessage("ContactManagementServiceVerizon: removePresence: Done");
	}

	/**
	 * Looks up every native contact whose phone number or SIP URI matches the buddy and maps each
	 * UID to the buddy's URI; the buddy itself is returned as passed in.
	 */
	public Buddy getImsBuddyAndUpdate(Buddy imsBuddy, boolean forceUpdate) {

		// Make sure UID -> IMS URI mapping is done
		ArrayList uidList = getNativeBuddyByUri(imsBuddy.getUri());
		for (Iterator iter = uidList.iterator(); iter.hasNext();) {
			Buddy buddy = (Buddy) iter.next();
			if (buddy != null) {
				Log.logMessage(
						"ContactManagementServiceVerizon: getImsBuddyAndUpdate: add UID to SIP URI mapping ",
						buddy.getUID(), " -> ", imsBuddy.getUri());
				uidToUriMap.put(buddy.getUID(), imsBuddy.getUri());
			}
		}

		return imsBuddy;
	}

	/**
	 * Empty stored arrays count as null, two nulls mean unchanged, and exactly one null means
	 * changed; otherwise the result is unchanged only if every stored etag equals the new one, so
	 * "x" against {"x","x"} gives false and against {"x","y"} gives true.
	 */
	private boolean isEtagDifferent(String etag, final String[] etags) {

		boolean hasChanged = true;

		String[] etagsArr = etags;
		if (etagsArr != null && etagsArr.length == 0) {
			etagsArr = null;
		}

		if (etag == null) {
			if (etagsArr == null) {
				// Both is null, so no change
				hasChanged = false;
			}
		} else if (etagsArr != null) {
			final int length = etagsArr.length;
			for (int i = 0; i < length; i++) {
				if (!etag.equals(etagsArr[i])) {
					return hasChanged;
				}
			}
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Any Throwable from the native handler is printed and null is returned, which
	 * getNativeUIDByUri treats like an empty result.
	 */
	public ArrayList getBuddyBySipUri(String contactUri) {
		ArrayList res = null;
		try {
			res = nativeHandler.getBuddiesBySipUri(contactUri);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return res;
	}

	private ArrayList getBuddyByPhoneNumber(String contactUri) {
		ArrayList res = null;
		try {
			res = nativeHandler.getBuddiesByPhoneNumber(contactUri);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return res;
	}

	// Service

	/**
	 * @see oblafen.contacts.ContactManagementService#isPollingContacts()
	 */
	public int isPollingContacts() {

		// Returns 0 if the native call throws.
		int res = 0;

		try {
			res = nativeHandler.isPollingContacts();
			Log.logMessage(
					"ContactManagementServiceVerizon: isPollingContacts: ",
					res);
		} catch (Throwable th) {
			th.printStackTrace();
		}

		return res;
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#convertImsBuddyToNative
	 */
	public void convertImsBuddyToNative(String buddyIdentity,
			String contactUri) {
		// Maps the UID first, then copies the buddy's stored avatar into the native contact
		// through onAvatarDownloaded when the buddy has an avatar URL; the etag check there skips
		// contacts that already hold it.
		uidToUriMap.put(buddyIdentity, contactUri);
		Buddy buddy = buddyListService.getBuddy(contactUri, false, false);
		if (buddy.avatarURL != null) {
			onAvatarDownloaded(contactUri, avatarService
					.getAvatarPath(contactUri), buddy.avatarETag);
		}
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#acceptPresenceInvitation
	 */
	public void acceptPresenceInvitation(int groupId, String buddyIdentity,
			Watcher watcher, String presenceDisplayName) {

		Buddy existingBuddy = buddyListService.getBuddy(watcher.uri, false,
				false);
		Log
				.logMessage("ContactManagementServiceVerizon: acceptPresenceInvitation: uri=",
						watcher.uri, ", existingBuddy=", (existingBuddy != null));

		// The mapping is recorded whether or not the buddy already exists, and before the buddy
		// list is changed.
		uidToUriMap.put(buddyIdentity, watcher.uri);

		if (existingBuddy == null) {
			// If buddy is not in contact list, must explicitly add the user
			// before presence can be shared.
			buddyListService.addBuddy(groupId, watcher.uri,
					presenceDisplayName, PRESENCE_PERMISSION_DEFAULT);
		} else {
			// If buddy is already in contact list, all that is needed is
			// to re-enable presence sharing.
			buddyListService.setBuddyPermissions(watcher.uri,
					PRESENCE_PERMISSION_DEFAULT);
		}
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#rejectPresenceInvitation(Watcher)
	 */
	public void rejectPresenceInvitation(Watcher watcher) {
		// Sets permission value 3, where accepting uses PRESENCE_PERMISSION_DEFAULT.
		buddyListService.setBuddyPermissions(watcher.uri, 3);
	}

	private ArrayList getNativeUIDByUri(String contactUri) {

		// Falls back to the SIP lookup when the username is not a phone number or the phone lookup
		// returns null or an empty list; the result can still be null if the SIP lookup throws.
		ArrayList buddyIdentity = null;
		Uri uri = new Uri(contactUri);

		if (uri.isUsernamePhoneNumber()) {
			// First try phone number
			buddyIdentity = getBuddyByPhoneNumber(uri.getUsername());
			Log
					.logMessage(
							"ContactManagementServiceVerizon: getNativeBuddyByUri: found by phone number: ",
							(buddyIdentity != null));
		}
		if (buddyIdentity == null || buddyIdentity.size() == 0) {
			// Then SIP URI
			buddyIdentity = getBuddyBySipUri(uri.getValue());
			Log.logMessage(
					"ContactManagementServiceVerizon: getNativeBuddyByUri: found by sip: ",
					(buddyIdentity != null));
		}

		return buddyIdentity;
	}

	private ArrayList getNativeBuddyByUri(String contactUri) {

		// Never returns null, since no match yields an empty list; each loaded native buddy gets
		// contactUri as its URI, so callers see the URI they asked with.
		ArrayList buddyIdentity = getNativeUIDByUri(contactUri);

		ArrayList buddies = new ArrayList();
		if (buddyIdentity != null && buddyIdentity.size() > 0) {
			Buddy nativeBuddy;
			for (Iterator iter = buddyIdentity.iterator(); iter.hasNext();) {
				nativeBuddy = nativeHandler.loadBuddy((String) iter.next());
				nativeBuddy.setUri(contactUri);
				buddies.add(nativeBuddy);
			}
		}

		return buddies;
	}

	/**
	 * @see com.meldevo.oblafen.avatars.AvatarServiceListenerInternal#onAvatarDownloaded(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void onAvatarDownloaded(String contactUri, String newUrl,
			String newEtag) {

		// can be more than one buddy using this uri, therefore we need orig uri
		// to get a collection of uids

		// if more than one buddy uri could have different etags

		ArrayList withUid = getNativeBuddyByUri(contactUri);
		Buddy buddy;
		// Each native contact is handled on its own: an exception is printed and the loop goes on
		// with the next one.
		for (Iterator iter = withUid.iterator(); iter.hasNext();) {
			buddy = (Buddy) iter.next();
			if (buddy != null && buddy.isNative()) {
				try {

					String[] storedEtags = nativeHandler.getAvatarEtag(buddy);
					boolean hasChanged = isEtagDifferent(newEtag, storedEtags);

					Log
							.logMessage(
									"ContactManagementServiceVerizon: onAvatarDownloaded: uri=",
									contactUri, ", hasChanged=", hasChanged);
					// Events fire even when the IMS avatar bytes are null, in which case the
					// native contact keeps its old picture.
					if (hasChanged) {

						byte[] avatar = avatarService
								.getImsAvatar(contactUri);
						if (avatar == null) {
							Log
									.logMessage("ContactManagementServiceVerizon: onAvatarDownloaded: avatar is null");
						} else {
							nativeHandler.udpdateAvatar(buddy, avatar, newEtag);
						}

						fireAvatarChangedEvent(buddy.getUID());
						buddyListService
								.fireBuddiesChangedEvent(new Buddy[] { buddy });

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log
				.logMessage("ContactManagementServiceVerizon: onAvatarDownloaded: done");
	}

	public void onAvatarDownloadFailed(String contactUri, int error) {
	}

	private void fireAvatarChangedEvent(String buddyIdentity) {
		// Iterates a snapshot taken under the lock, so listeners run unlocked and may add or
		// remove listeners; a throwing listener does not stop the rest.
		AvatarListener[] tmp = getListeners();

		for (int i = 0; i < tmp.length; i++) {
			try {
				tmp[i].onAvatarUpdated(buddyIdentity);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/* ---------------------------- MY CONTACT CARD ----------------------- */

	private String getMyVCardFilename() {

		// Use the user part of the local user URI for the filename
		final String uri = new Uri(getOblafenClient().getLocalUserUri()).getUsername()
				.toLowerCase();

		// For a local username "ABC" the file is "vcard_abc.txt", so each local user has a
		// separate card file.
		return "vcard_" + uri
				+ ".txt";
	}

	public ContactCardSource getMyVCard() throws IOException {

		ContactCardSource vcard = null;
		final String fileName = getMyVCardFilename();

		// Without a stored file, a new card holding only the X-IMPU field set to the local user
		// URI is returned, and nothing is written.
		if (!getOblafenClient().getContext().getFileStreamPath(fileName)
				.exists()) {
			final ContactCardSource contactCard = new ContactCardSource();
			contactCard.setField("X-IMPU", getOblafenClient()
					.getLocalUserUri());
			vcard = contactCard;
		} else {
			final FileInputStream fis = getOblafenClient().getContext()
					.openFileInput(fileName);
			try {
				// available() only sizes the buffer, falling back to 5120 bytes; the loop reads
				// until read returns -1, so the whole file is taken regardless.
				int len = fis.available();
				ByteArrayOutputStream baos = null;
				if (len > 0) {
					baos = new ByteArrayOutputStream(len);
				} else {
					baos = new ByteArrayOutputStream(5120);
				}

				len = 0;
				final byte[] buffer = new byte[5120];
				while (len > -1) {
					len = fis.read(buffer, 0, buffer.length);
					if (len > 0) {
						baos.write(buffer, 0, len);
					}
				}

				// Bytes are decoded with the platform default charset, matching getBytes in
				// updateMyVCard.
				vcard = ContactCardSource.parse(new String(baos
						.toByteArray()));

			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}

		return vcard;
	}

	public void updateMyVCard(ContactCardSource vcard) throws IOException {

		final String fileName = getMyVCardFilename();

		FileOutputStream fos = getOblafenClient().getContext()
				.openFileOutput(fileName, 0);
		try {
			fos.write(vcard.toString().getBytes());
			fos.flush();

		} finally {
			fos.close();
		}
	}

	/* ---------------------------- PRESENCE INFORMATION ------------------------ */

	public Buddy getPresenceInfoByUID(String buddyIdentity) {

		Buddy presenceInfo = null;
		// Returns null when the UID has no mapping or the mapped URI is no longer in the buddy
		// list.
		final String uri = (String) uidToUriMap.get(buddyIdentity);

		if (uri != null) {
			presenceInfo = buddyListService.getBuddyList().getBuddy(uri);
		}
		Log
				.logMessage(
						"ContactManagementServiceVerizon: getPresenceInfoByUID: uid=",
						buddyIdentity, ", uri=", uri, ", hasPres=",
						(presenceInfo != null));

		return presenceInfo;
	}

	/* ---------------------- INTERNAL AVATAR LISTENER ---------------------- */

	public synchronized void addListener(final AvatarListener listener) {

		// Duplicate registrations are ignored.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(final AvatarListener listener) {
		listeners.remove(listener);
	}

	private synchronized AvatarListener[] getListeners() {
		// Copies the list under the lock so the fire methods can iterate without holding it.
		return (AvatarListener[]) listeners.toArray(new AvatarListener[listeners
				.size()]);
	}

	/*--------------------------------- PRIVATE METHODS ---------------------------------------- */

	private void mapPresenceInfoToContacts() {
		Buddy buddy;
		long txStartTs = System.currentTimeMillis();

		// Starts from an empty map, so UIDs whose buddies were removed drop out; a UID matched by
		// several buddies keeps the URI of the last one in the list.
		uidToUriMap.clear();

		final Buddy[] buddies = buddyListService.getBuddyList().getBuddies();
		for (int i = 0; i < buddies.length; i++) {
			buddy = buddies[i];

			final String uri = buddy.getUri();

			// A null result from both lookups means no native contact, so the buddy is skipped.
			ArrayList uidList = getNativeUIDByUri(uri);
			if (uidList == null) {
				continue;
			}
			for (Iterator iter = uidList.iterator(); iter.hasNext();) {
				String uid = (String) iter.next();

				// Null UIDs are skipped since Hashtable.put throws on a null key.
				if (uid != null) {
					Log
							.logMessage(
									"ContactManagementServiceVerizon: mapPresenceInfoToContacts: binding ",
									uri, " to uid: ", uid);
					uidToUriMap.put(uid, uri);
				}
			}

		}

		final long duration = System.currentTimeMillis() - txStartTs;

		Log.logMessage(
				"ContactManagementServiceVerizon: mapPresenceInfoToContacts: size=",
				uidToUriMap.size(), ", duration=", duration);
	} // mapPresenceInfoToContacts

	/**
	 * This method is executed only from a single thread (the timer task
	 * thread).
	 * 
	 */
	final synchronized void onSyncComplete() {
		Log
				.logMessage("ContactManagementServiceVerizon: onSyncComplete");
		// Clearing the task lets the next capability change schedule a new sync, and lastSyncTs
		// starts the 30000 ms window checked in onServiceCapsUpdated.
		triggerSyncTask = null;
		lastSyncTs = System.currentTimeMillis();
	}

	/**
	 * Performs notifications outside the synchronized section.
	 */
	final void fireOnPerformAddressBookSync() {
		// Not synchronized, so listener callbacks run without the service lock.
		AvatarListener[] tmp = getListeners();

		for (int i = 0; i < tmp.length; i++) {
			try {
				tmp[i].onPerformAddressBookSync();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized since accesses and changes triggerSyncTask field that could
	 * be updated from different threads.
	 * 
	 * @see com.meldevo.oblafen.avatars.AvatarServiceListenerInternal#onServiceCapsUpdated(boolean,
	 *      oblafen.Uri, int)
	 */
	synchronized public void onServiceCapsUpdated(boolean isSelf, Uri uri,
			int previousVocsCaps) {

		if (uri != null) {

			// Only a change against previousVocsCaps triggers anything: a last sync 10000 ms ago
			// gives a 30000 ms delay, one 45000 ms ago gives delay 0, and a further change while
			// the task is pending is dropped.
			if (uri.serviceCaps != previousVocsCaps) {

				if (triggerSyncTask == null) {
					triggerSyncTask = new TriggerStartSyncEventTask(this);

					// Only sync immediately if we have not just synced in last
					// SERVICE_CAP_SYNC_DELAY milliseconds
					if (System.currentTimeMillis() - lastSyncTs > SERVICE_CAP_SYNC_DELAY) {

						Log
								.logMessage("ContactManagementServiceVerizon: onServiceCapsUpdated: sync now");
						SharedTimer.getTimer().schedule(triggerSyncTask, 0);

					} else {

						Log
								.logMessage("ContactManagementServiceVerizon: onServiceCapsUpdated: sync delayed");
						SharedTimer.getTimer().schedule(triggerSyncTask,
								SERVICE_CAP_SYNC_DELAY);

					}
				} else {

					// If the delay has already been scheduled by an earlier
					// notification it is not scheduled again
					Log
							.logMessage("ContactManagementServiceVerizon: onServiceCapsUpdated: sync already scheduled");
				}
			}
		}
	}

	// BuddyListListener

	public void onBuddiesChanged(Buddy[] buddies) {
	}

	public void onBuddyListUpdated() {
	}

	public void onGotPresenceFromHardstate() {
	}

	public void onRequestSNContactListFailed() {
	}

	public void onSNCmdFailure(int cmdType, String cmd) {
	}

	public void onSNCmdResponse(int cmd, String msisdn, String uri) {
	}

	public void onSNContactList(BuddyList bl) {
	}

	public void onSnsEvent(int status, int event, String service) {
	}

	public void onSubmitSNContactList(boolean success) {
	}

	public void onWatcherUpdate(Watcher[] watchers) {
	}

	// NativeAddressBookListener

	public void markContactsDbAsModified() {
		// Only records the time; no sync is triggered.
		lastContactDbChangeTs = System.currentTimeMillis();
	}

	public void onBuddiesModified(boolean selfChange) {

		// The timestamp is taken at once, while the native update and the cab notification run in
		// a DelayedTask scheduled with delay 0 rather than inside this call.
		lastContactDbChangeTs = System.currentTimeMillis();

		TaskScheduler.schedule(new DelayedTask() {
			public void doRun() {
				Log
						.logMessage("ContactManagementServiceVerizon: onBuddiesModified");
				final long txStartTs = System.currentTimeMillis();
				onContactListUpdated(getOblafenClient());
				final long txEndTs = System.currentTimeMillis();
				Log
						.logMessage("ContactManagementServiceVerizon: onBuddiesModified: duration=",
								(txEndTs - txStartTs));

				// cabService is null until onInit; a failed cab notification is printed and does
				// not undo the native update.
				if (cabService != null) {
					try {
						cabService.notifyAddressBookChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0);
	}

	public void onUriListLoaded(List contactUris) {
		// Any Throwable from the sync is printed so that it does not reach the address book
		// handler.
		try {
			syncPresenceMapping(contactUris);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	private void syncPresenceMapping(List contactUris) {

		// Sync presence mapping
		long txStartTs, txEndTs, duration;
		Uri uri;
		Buddy buddy;

		final StackConfig config = getOblafenClient().getStackConfig();

		// Make sure mapping is only done when enabled
		if (config != null && config.presenceMappingEnabled) {

			Log
					.logMessage(
							"ContactManagementServiceVerizon: syncPresenceMapping: removeBuddyIfAbsentFromAddressbook=",
							removeBuddyIfAbsentFromAddressbook);
			if (removeBuddyIfAbsentFromAddressbook) {

				String sipUri;
				// Collects the URI strings so that buddy URIs can be compared with contains.
				ArrayList sipUris = new ArrayList(contactUris.size());
				for (Iterator iter = contactUris.iterator(); iter.hasNext();) {
					uri = (Uri) iter.next();
					sipUris.add(uri.getValue());
				}

				// We obtain the buddylist again since it may have been updated
				final Buddy[] buddies = buddyListService.getBuddyList()
						.getBuddies();

				for (int i = 0; i < buddies.length; i++) {
					buddy = buddies[i];
					sipUri = buddy.getUri();

					// Removes each buddy whose URI is missing from the address book list; a failed
					// removal is printed and the loop continues.
					if (!sipUris.contains(sipUri)) {

						// Buddy not in address book.
						// Remove this from presence / IMS buddy list
						Log
								.logMessage("ContactManagementServiceVerizon: syncPresenceMapping: uri not found in native: uri=",
										sipUri);
						try {
							buddyListService.removeBuddy(buddy);

							buddy.presenceStatus = 0;
							buddy.tagLine = "";
							buddy.presenceDisplayName = null;
							buddy.idleSince = -1;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Update UID <-> SIP Uri mapping

			txStartTs = System.currentTimeMillis();

			// Rebuilds from the address book list and keeps only URIs that are still buddies:
			// contacts A with UID 1 and B with UID 2, of which only A is a buddy, give {1 -> A}.
			uidToUriMap.clear();
			BuddyList buddyList = buddyListService.getBuddyList();
			for (Iterator iter = contactUris.iterator(); iter.hasNext();) {
				uri = (Uri) iter.next();
				// Only map RCS contacts
				buddy = buddyList.getBuddy(uri.getValue());
				if (buddy != null) {
					// Map
					uidToUriMap.put(uri.buddyUID, uri.getValue());
				}
			}

			txEndTs = System.currentTimeMillis();
			duration = txEndTs - txStartTs;

			Log.logMessage(
					"ContactManagementServiceVerizon: onUriListLoaded: size=",
					uidToUriMap.size(), ", duration=", duration);
		}
	}

	/**
	 * @see com.meldevo.oblafen.contacts.NativeAddressBookListener#onPollingContactStatusChanged(int)
	 */
	public void onPollingContactStatusChanged(int status) {

		Log.logMessage(
				"ContactManagementServiceVerizon: onPollingContactStatusChanged: ",
				status);
		// Forwards to a listener snapshot; a throwing listener does not block the others.
		AvatarListener[] tmp = getListeners();

		for (int i = 0; i < tmp.length; i++) {
			try {
				tmp[i].onPollingContactsStatusChanged(status);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		Log
				.logMessage("ContactManagementServiceVerizon: onPollingContactStatusChanged: done");
	}

	/* ------------------------------- NATIVE METHODS ------------------------------------------------- */

	private native void nativeInitService(final NativeAddressBookHandlerImpl handler,
			final OblafenClientImpl oblafenClient);

	/**
	 * Called from the DelayedTask in onBuddiesModified.
	 */
	final native void onContactListUpdated(final OblafenClientImpl oblafenClient);

	/**
	 * Started on sign-in and stopped on sign-out and on terminate.
	 */
	private native void startPeriodicDiscovery(final OblafenClientImpl oblafenClient);

	private native void stopPeriodicDiscovery(final OblafenClientImpl oblafenClient);

	public void onDiscoverUserNetworkFinished(String contactUri,
			boolean isRegistered, boolean canView,
			String buddyIdentity /* UID */) {
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean)
	 */
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(
			boolean isAutoRemoveEnabled) {

		Log.logMessage("ContactManagementServiceVerizon: setAutoRemoveRcsBuddiesIfAbsentFromAddressBook: isAutoRemoveEnabled=",isAutoRemoveEnabled);
		// Takes effect on the next syncPresenceMapping.
		removeBuddyIfAbsentFromAddressbook = isAutoRemoveEnabled;
	}

	public void onConfigurationChanged() {
		// Nothing to do
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#getUidToUriMap()
	 */
	public Map getUidToUriMap() {

		Log
				.logMessage(
						"ContactManagementServiceVerizon: getUidToUriMap: uidToUriMap size=",
						uidToUriMap.size());
		// Returns the live table rather than a copy, and its content is replaced whenever the
		// mapping is rebuilt.
		return uidToUriMap;
	}

	public void onXdmsOperationResult(int resCode, boolean isModify) {
	}

	/**
	 * @see oblafen.contacts.ContactManagementService#getLastContactDbUpdateTs()
	 */
	public long getLastContactDbUpdateTs() {
		// Milliseconds since the epoch of the last recorded contact database change, or 0 if none.
		return lastContactDbChangeTs;
	}
}
