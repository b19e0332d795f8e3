/*
 * Keeps the client's presence and contact-list state in Java and hands most operations to a native
 * presence stack through the native methods declared at the end of the class. The private on*
 * methods take results back: they update the contacts list, the SNAS list and the user's own Buddy
 * and Uri, then notify registered BuddyListListener objects from an array copy. Publishing the
 * user's own presence waits on gotPermPresence. Sign-in starts a background fetch of the stored
 * hard state, publish requests made before it arrives only set needPublish, and
 * updateFromHardState replays them on a new thread. Calls run in this order: constructor (native
 * attach), onInit, onProvisioned or onSignIn, normal use, then terminate, which releases both
 * lists and detaches the native side.
 */
package com.meldevo.oblafen.buddylist;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meldevo.android.calendar.ContextEventCallback;
import com.meldevo.android.calendar.ContextEventRegistry;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.InternalSettings;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.snas.SnasRequestListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.AccountHelper;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;

public class BuddyListServiceImpl extends InternalService implements BuddyService {
	/**
	 * Wall-clock time at which the deferred hard-state fetch started; publishMyPresence compares
	 * the time elapsed since then against GET_PERM_PRESENCE_MAX_DELAY (60000 ms) to stop waiting
	 * for that fetch.
	 */
	long getPermPresenceTimestamp;
	private static final long GET_PERM_PRESENCE_MAX_DELAY = 60000;
	/**
	 * Rule codes used by the native watcher-permission calls; convertPrivacyToRule and
	 * convertRuleToPrivacy translate them to and from the privacy values 0..6 of the public API,
	 * e.g. privacy 4 goes to rule 40 and back to 4.
	 */
	private static final int PERMISSION_NONE = -1;
	private static final int PERMISSION_ALLOW = 0;
	private static final int PERMISSION_BLOCK = 10;
	private static final int PERMISSION_POLITE_BLOCK = 20;
	private static final int PERMISSION_CONFIRM = 30;
	private static final int PERMISSION_RCS_REVOKED = 40;
	private static final int PERMISSION_RCS3_BASIC_SPI = 50;
	private static final int PERMISSION_RCS4_POLL = 80;
	private static final int PERMISSION_RCS4_POLL_BASIC_SPI = 90;

	static {
		// Runs once when the class loads, before any instance calls nativeAttach in its
		// constructor.
		nativeInit();
	}

	/**
	 * Ringer mode sampled in the constructor only when presence and calendar presence are both
	 * enabled; otherwise it keeps the normal-mode default.
	 */
	int ringerMode = AudioManager.RINGER_MODE_NORMAL;
	private ContactManagementServiceImpl contactMgmtService;
	/**
	 * Contacts list; many methods lock on this object, and terminate sets it to null, so nothing
	 * that reads or locks it may run after terminate.
	 */
	private BuddyListImpl buddyList;
	/**
	 * List sent to the network as the social-network contact list; each change made to it here is
	 * followed by submitSNContactList with the whole list.
	 */
	private BuddyListImpl snList;
	/**
	 * Poll settings read at sign-in; together they yield nonVipMinSubscribeInterval, the minimum
	 * gap that subscribeToPollList enforces.
	 */
	private int nonVipPollPeriod;
	private int nonVipMaxPollPerPeriod;
	private long nonVipMinSubscribeInterval;
	/**
	 * Time of the last poll-list subscription actually sent; it starts at 0, so the first call
	 * after sign-in passes the interval check.
	 */
	private long lastPollListSubscribeTimestamp;
	/**
	 * Once true, adding a buddy also subscribes to its presence and removing one unsubscribes;
	 * subscribeToContacts sets it.
	 */
	private boolean maintainPresenceSubscription;
	private final String gameUri;
	private boolean autoAcceptWatcherRequests;
	private SnasRequestListener snasReqListener;
	private boolean isServiceDiscoveryEnabled;
	private boolean useDiscoveryViaOptions;
	int holdPresenceStatus = 2;

	private static final int DISCOVERY_STATUS_IDLE = 0;

	private static final int DISCOVERY_STATUS_FAILED = 10;

	private static final int DISCOVERY_STATUS_PENDING = 5;

	private static final int DISCOVERY_STATUS_CANCELED = 15;

	private static final int DISCOVERY_STATUS_COMPLETED = 20;

	private static final int DISCOVERY_ACTION_SET = 0;

	private static final int DISCOVERY_ACTION_KEEP = 1;

	private static final int DISCOVERY_ACTION_CLEAR = 2;

	/**
	 * Maps a URI string to its UserNetworkDiscoveryResult; onNumberLookup stores only successful
	 * lookups, so a failed lookup can be requested again.
	 */
	private final HashMap networkDiscovery = new HashMap(20);
	/**
	 * URIs whose network lookup is in flight; guarded by its own monitor and checked together with
	 * networkDiscovery to avoid duplicate native lookups.
	 */
	private final List currentDiscoveryingUser = new ArrayList(5);

	/**
	 * Registered BuddyListListener objects; addBuddyListListener skips duplicates, and most
	 * notifiers iterate an array copy taken by getListeners.
	 */
	private final ArrayList listeners = new ArrayList(3);

	/**
	 * The user's own Buddy, created in onProvisioned and null until then; presence setters write
	 * into it before publishing, so they need onProvisioned or onSignIn to have run.
	 */
	Buddy myself;
	// Caller name passed with the capability lookups that name none; nothing sets it.
	private String placeholder;
	/**
	 * Opens the publish gate: set by updateFromHardState, or by publishMyPresence once the wait
	 * exceeds the maximum delay; until then publish calls only set needPublish.
	 */
	private boolean gotPermPresence = false;
	/**
	 * Records a publish request made before the hard state arrived, so updateFromHardState can
	 * replay it once and clear it.
	 */
	private boolean needPublish = false;
	/**
	 * Counts handled pres-rules notifications; only the first one starts setGlobalPresenceRule.
	 */
	private int provisionedPresRules = 0;
	private long peer;
	/**
	 * Cache of UnknownBuddy objects that getBuddy creates for URIs found on neither list, keyed by
	 * URI string.
	 */
	private final HashMap unknownContacts = new HashMap(20);
	/**
	 * The user's own Uri; getMyselfUri refreshes its serviceCaps field and onMyCapsChanged
	 * overwrites it.
	 */
	private Uri myselfUri;
	/**
	 * Next id handed out by getNewXdmsRequestId, starting at 0.
	 */
	private int requestId;
	OblafenClientImpl oblafenClient = null;

	/**
	 * Calls nativeAttach first, before the lists and flags are set up; nativeDetach in terminate
	 * is its counterpart. Both lists start empty under the names "Contacts" and "SNAS", and the
	 * service state is set to 4.
	 */
	public BuddyListServiceImpl(OblafenClientImpl client, String gameUri) {
		super(client);
		nativeAttach(this, client);
		this.oblafenClient = client;
		myself = null;
		myselfUri = null;
		buddyList = new BuddyListImpl("Contacts");
		snList = new BuddyListImpl("SNAS");
		maintainPresenceSubscription = false;
		this.gameUri = gameUri;
		setServiceState(4);
		// The calendar listener is registered only when both presence flags are on, and terminate
		// tests the same two flags when removing it, so those flags must not change in between.
		if (oblafenClient.getStackConfig().presenceEnabled && oblafenClient.getStackConfig().calendarPresenceEnabled) {
			AudioManager audioManager = (AudioManager) oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
			ringerMode = audioManager.getRingerMode();
			ContextEventRegistry.getInstance(client.getContext()).addListener(mcCalendarHelperCallBack);
		}
	}

	/**
	 * Fetches the contact management service that updateBuddy and onRequestSNContactList rely on.
	 * Discovery stays on unless "oblafen_options_enabled" reads "false" in any case, so a missing
	 * (null) value leaves it enabled.
	 */
	@Override
	public void onInit(OblafenClient oblafenClient) throws OblafenException {
		contactMgmtService = (ContactManagementServiceImpl) oblafenClient.getService("ContactManagementService");
		isServiceDiscoveryEnabled = !"false".equalsIgnoreCase(oblafenClient.getConfig("oblafen_options_enabled"));
		Log.debug("BuddyListServiceOperator: onInit: isServiceDiscoveryEnabled=", isServiceDiscoveryEnabled);
	}

	/**
	 * Builds the user's own Buddy and Uri from the native identity URI and tags the Buddy with the
	 * game URI given to the constructor. Calling it again replaces both objects, dropping any
	 * presence fields set on the old Buddy.
	 */
	@Override
	public void onProvisioned() {
		String myUri = nativeGetIdentityUri();
		myself = new Buddy(myUri);
		myself.setUri(myUri);
		myselfUri = new Uri(myUri);
		myselfUri.serviceCaps = nativeGetMyCapabilities();
		myself.currentGame = gameUri;
	}

	/**
	 * A single listener kept apart from the BuddyListListener list; it receives SN contact lists
	 * and command responses before the general listeners do.
	 */
	public void setSnasRequestListener(SnasRequestListener listener) {
		this.snasReqListener = listener;
	}

	/**
	 * Runs the sign-in sequence: provision if needed, pick the discovery mechanism, restore the
	 * cached presence status, push the stored display name, derive poll throttling, fetch presence
	 * rules, then start the hard-state fetch on a background thread.
	 */
	@Override
	public void onSignIn() {
		if (myself == null) {
			onProvisioned();
		}
		final String discoveryMechanism = oblafenClient.getSettings("DISCOVERY_MECHANISM");
		Log.debug("BuddyListServiceOperator: onSignIn: discoveryMechanism=", discoveryMechanism);
		// Only an explicit "presence" value, in any case, clears useDiscoveryViaOptions; null or
		// any other value sets it.
		if (discoveryMechanism != null && "presence".equalsIgnoreCase(discoveryMechanism)) {
			useDiscoveryViaOptions = false;
		} else {
			useDiscoveryViaOptions = true;
		}

		int myCapabilities = nativeGetMyCapabilities();
		Log.debug("BuddyListServiceOperator: onSignIn: nativeGetMyCapabilities=", myCapabilities);

		// Must come after the provisioning check above, because it writes into myself.
		loadPresenceInfoFromLocalCache();

		String displayName = PreferencesController.getPreference(oblafenClient.getContext(),
				"USER_PREF_DISPLAY_NAME", null);
		Log.debug("BuddyListServiceOperator: onSignIn: displayName=", displayName);
		if (displayName != null) {
			nativeSetPresenceDisplayName(displayName);
		}

		// Config defaults are 60 for the period and 2 polls per period.
		nonVipPollPeriod = oblafenClient.getIntConfig("NonVipPollPeriodSetting", 60);
		nonVipMaxPollPerPeriod = oblafenClient.getIntConfig("NonVipMaxPollPerPeriod", 2);
		// Zero would divide by zero in the next step, so it is replaced by the default 2.
		if (nonVipMaxPollPerPeriod == 0) {
			nonVipMaxPollPerPeriod = 2;
		}
		// Integer division gives whole seconds per poll, then milliseconds: defaults 60 / 2 give
		// 30 * 1000 = 30000 ms, while 60 / 7 truncates to 8 and gives 8000 ms.
		nonVipMinSubscribeInterval = (nonVipPollPeriod / nonVipMaxPollPerPeriod) * 1000;
		Log.debug("BuddyListServiceOperator: onSignIn: nonVipPollPeriod=", nonVipPollPeriod, ", nonVipMaxPollPerPeriod=",
				nonVipMaxPollPerPeriod, ", nonVipMinSubscribeInterval=", nonVipMinSubscribeInterval);

		Log.debug("BuddyListServiceOperator: onSignIn: nativeFetchPresRules");
		nativeFetchPresRules();
		// The hard-state fetch runs on its own thread; PermPresenceDefer stamps
		// getPermPresenceTimestamp just before starting it.
		PermPresenceDefer defer = new PermPresenceDefer();
		new Thread(defer).start();
	}

	/**
	 * Installs PERMISSION_RCS3_BASIC_SPI (50) as the global watcher rule. A failure shuts the
	 * whole service down through terminate, not just this step.
	 */
	final void setGlobalPresenceRule() {
		try {
			nativePutGlobalPresenceRule(PERMISSION_RCS3_BASIC_SPI);
		} catch (OblafenException e) {
			e.printStackTrace();
			terminate();
		}
	}

	/**
	 * Returns null before provisioning. Otherwise serviceCaps is reloaded from the native side on
	 * every call, and the same object is returned each time, so earlier callers see later
	 * refreshes.
	 */
	@Override
	public Uri getMyselfUri() {
		if (myselfUri == null) {
			return null;
		}

		myselfUri.serviceCaps = nativeGetMyCapabilities();
		if ("1".equals(oblafenClient.getConfig("Android.WorkAroundCallOnWiFi"))) {
			// The work-around flag ORs in 0x6000, that is bits 8192 and 16384, which
			// onServiceCapsDiscovered logs as vf-video and volte-video.
			myselfUri.serviceCaps |= 0x6000;
		}

		return myselfUri;
	}

	/**
	 * Reads the native rule and maps it to a privacy value; an OblafenException yields -1, which
	 * lies outside the 0..6 range that convertRuleToPrivacy produces.
	 */
	@Override
	public int getBuddyPermissions(String uri) {
		int perm = -1;
		try {
			int nativePerm = nativeGetWatcherPermission(uri);
			perm = convertRuleToPrivacy(nativePerm);
			Log.debug("BuddyListServiceOperator: getBuddyPermissions: uri=", uri, ", nativePerm=", nativePerm, ", privacy=", perm);
		} catch (OblafenException e) {
			Log.info("BuddyListServiceOperator: getBuddyPermissions: exception", e);
			perm = -1;
		}
		return perm;
	}

	/**
	 * Inverse of convertPrivacyToRule for the seven mapped rules, e.g. 90 gives 6 and -1 gives 1.
	 * Rules without a case, such as PERMISSION_POLITE_BLOCK (20) and PERMISSION_CONFIRM (30), fall
	 * through to 0, the same result as rule 50.
	 */
	private int convertRuleToPrivacy(int nativePerm) {
		switch (nativePerm) {
		case PERMISSION_NONE:
			return 1;
		case PERMISSION_ALLOW:
			return 2;
		case PERMISSION_BLOCK:
			return 3;
		case PERMISSION_RCS4_POLL:
			return 5;
		case PERMISSION_RCS4_POLL_BASIC_SPI:
			return 6;
		case PERMISSION_RCS_REVOKED:
			return 4;
		case PERMISSION_RCS3_BASIC_SPI:
			return 0;
		}
		return 0;
	}

	/**
	 * The native display name is set first; myself is updated and presence republished only when
	 * presence is enabled in the stack config. Exceptions are printed and swallowed.
	 */
	@Override
	public void setPresenceDisplayName(String displayName) {
		try {
			Log.info("BuddyListServiceOperator: setPresenceDisplayName: displayName=", displayName);
			nativeSetPresenceDisplayName(displayName);

			if (oblafenClient.getStackConfig().presenceEnabled) {
				myself.presenceDisplayName = displayName;
				publishMyPresence();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a public privacy value to a native rule, e.g. 5 gives PERMISSION_RCS4_POLL (80). Any
	 * value outside 0..6, such as 7 or -1, throws IllegalArgumentException.
	 */
	private int convertPrivacyToRule(int privacy) {
		int nativePerm;
		if (privacy == 2) {
			nativePerm = PERMISSION_ALLOW;
		} else if (privacy == 1) {
			nativePerm = PERMISSION_NONE;
		} else if (privacy == 0) {
			nativePerm = PERMISSION_RCS3_BASIC_SPI;
		} else if (privacy == 3) {
			nativePerm = PERMISSION_BLOCK;
		} else if (privacy == 4) {
			nativePerm = PERMISSION_RCS_REVOKED;
		} else if (privacy == 5) {
			nativePerm = PERMISSION_RCS4_POLL;
		} else if (privacy == 6) {
			nativePerm = PERMISSION_RCS4_POLL_BASIC_SPI;
		} else {
			throw new IllegalArgumentException("Invalid privacy value: privacy=" + privacy);
		}
		return nativePerm;
	}

	/**
	 * Writes the rule natively, passing 0 for the temporary parameter, then mirrors the privacy
	 * onto the contacts-list Buddy when one exists; a URI not on the list gets only the native
	 * rule.
	 */
	@Override
	public void setBuddyPermissions(String uri, int privacy) {
		int nativePerm = convertPrivacyToRule(privacy);
		Log.info("BuddyListServiceOperator: setBuddyPermissions: uri=", uri, ", privacy=" + privacy
				+ ", nativePerm=" + nativePerm);
		nativeSetWatcherPermission(uri, nativePerm, 0);
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy != null) {
			buddy.privacy = privacy;
		}
	}

	/**
	 * Runs the hard-state fetch off the calling thread; the timestamp is taken first, so the 60000
	 * ms wait in publishMyPresence is measured from the start of the fetch.
	 */
	class PermPresenceDefer implements Runnable {
		@Override
		public void run() {
			try {
				getPermPresenceTimestamp = System.currentTimeMillis();
				getPermPresence();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A failure is only printed; pending publishes then wait for the 60000 ms cap in
	 * publishMyPresence.
	 */
	void getPermPresence() {
		try {
			Log.debug("BuddyListServiceOperator: nativeGetPermPresence");
			nativeGetPermPresence();
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSignOut() {
	}

	/**
	 * Unpublishes and unsubscribes while the native side is still attached, then clears listeners,
	 * releases and nulls both lists, and detaches last. Afterwards, methods that read or lock
	 * buddyList or snList must not be called.
	 */
	@Override
	public void terminate() {
		Log.info("BuddyListServiceOperator: terminate");
		nativeUnpublishMyPresence();
		nativeUnsubscribeFromContacts();
		listeners.clear();
		setServiceState(0);
		if (buddyList != null) {
			buddyList.release();
			buddyList = null;
		}
		if (snList != null) {
			snList.release();
			snList = null;
		}
		nativeDetach(this);
		if (oblafenClient.getStackConfig().presenceEnabled && oblafenClient.getStackConfig().calendarPresenceEnabled) {
			ContextEventRegistry.getInstance(oblafenClient.getContext()).removeListener(mcCalendarHelperCallBack);
		}
	}

	@Override
	public void onConnectionStateChanged(int connectionState) {
	}

	@Override
	public String getName() {
		return "buddylist";
	}

	/**
	 * Returns the live contacts list itself, or null after terminate.
	 */
	@Override
	public BuddyList getBuddyList() {
		return buddyList;
	}

	@Override
	public synchronized BuddyList getSnasList() {
		return snList;
	}

	/**
	 * False only once terminate has nulled the list.
	 */
	@Override
	public boolean isBuddyListAvailable() {
		return buddyList != null;
	}

	@Override
	public String getBuddyListFailureReason() {
		return null;
	}

	/**
	 * An existing entry is kept and returned when its current privacy reads 2, 0, 5 or 6; any
	 * other reading, including -1 from a failed lookup, removes it so it is re-added with the
	 * requested privacy. Example: an entry with native rule 40 reads as privacy 4, is removed, and
	 * comes back with the new rule.
	 */
	@Override
	public Buddy addBuddy(int rcsType, String uri, String displayName, int privacy) {
		synchronized (buddyList) {
			Buddy buddy = buddyList.getBuddy(uri);
			if (buddy != null) {
				int buddyPermissions = getBuddyPermissions(uri);
				if (buddyPermissions != 2 && buddyPermissions != 0
						&& buddyPermissions != 5 && buddyPermissions != 6) {
					buddyList.removeBuddy(buddy);
				} else {
					Log.debug("BuddyListService: addBuddy: ignore! a buddy is already existing for ", uri);
					return buddy;
				}
			}
		}

		int rule = convertPrivacyToRule(privacy);
		Log.debug("BuddyListService: addBuddy: uri=", uri, ", privacy=", privacy, ", rule=", rule);
		// add within SDK
		final Buddy newBuddy = new Buddy(uri);
		newBuddy.setUri(uri);
		newBuddy.setDisplayName(displayName);
		newBuddy.privacy = privacy;
		buddyList.addBuddy(newBuddy);

		Log.debug("BuddyListService: addBuddy: uri=" + uri + ", name=", displayName, ", rule=" + rule);
		// A null display name reaches the native side as an empty string.
		nativeAddBuddy(uri, displayName == null ? "" : displayName, rule, rcsType);
		Log.debug("BuddyListService: addBuddy: done");
		fireOnBuddyListUpdated();
		if (maintainPresenceSubscription) {
			nativeSubscribeToContactPresence(uri);
		}
		return newBuddy;
	}

	/**
	 * Adds a caller-built Buddy to both lists. A URI already in the contacts list makes the call
	 * return with nothing changed; the privacy is converted before the buddy is stored, so an
	 * invalid value throws before any change. Unlike the URI overload, it also republishes
	 * presence and resubmits the whole SNAS list.
	 */
	public void addBuddy(int rcsType, Buddy buddy, int privacy) {
		final String uri = buddy.getUri();
		final String name = buddy.getDisplayName();
		Log.debug("BuddyListServiceOperator: addBuddy: uri=", uri, ", name=", name);

		synchronized (buddyList) {
			Buddy bd = buddyList.getBuddy(uri);
			if (bd != null) {
				Log.debug("BuddyListServiceOperator: addBuddy: there is already a buddy with this SIP URI: ", uri);
				return;
			}
		}

		int rule = convertPrivacyToRule(privacy);

		synchronized (buddyList) {
			buddyList.addBuddy(buddy);
		}

		Log.debug("BuddyListServiceOperator: addBuddy: networkRule=", rule);
		nativeAddBuddy(uri, name, rule, rcsType);
		buddy.privacy = privacy;
		publishMyPresence();
		Log.debug("BuddyListServiceOperator: addBuddy: done");
		Log.debug("BuddyListServiceOperator: addBuddy: submitting snas list");
		// The SNAS list is submitted while its lock is held, so the array sent matches the list
		// including this buddy.
		synchronized (snList) {
			snList.addBuddy(buddy);
			submitSNContactList(snList);
		}
		Log.debug("BuddyListServiceOperator: addBuddy: submitting snas list done");

		fireOnBuddyListUpdated();
		if (maintainPresenceSubscription) {
			nativeSubscribeToContactPresence(uri);
		}
	}

	/**
	 * Removing a contacts-list entry first downgrades its watcher rule: any privacy other than 1
	 * is set to 4 (rule 40) and presence is republished before the entry goes. The SNAS list is
	 * handled separately, and listeners fire only if either list changed.
	 */
	@Override
	public void removeBuddy(Buddy buddy) {
		String uri = buddy.getUri();
		Log.debug("BuddyListServiceOperator: removeBuddy: buddy=", buddy, ", uri=", uri);
		boolean isBuddyListUpdated = false;

		boolean foundInImsList = false;
		synchronized (buddyList) {
			Buddy fromImsList = buddyList.getBuddy(uri);
			foundInImsList = fromImsList != null;
		}
		if (foundInImsList) {

			// A failed read returns -1, which also differs from 1, so it also triggers the
			// downgrade.
			if (getBuddyPermissions(uri) != 1) {
				Log.debug("BuddyListServiceOperator: removeBuddy: set permission and publish");
				setBuddyPermissions(uri, 4);
				publishMyPresence();
				Log.debug("BuddyListServiceOperator: removeBuddy: set permission and publish: done");
			}

			if (maintainPresenceSubscription) {
				Log.debug("BuddyListServiceOperator: removeBuddy: unsub");
				nativeUnsubscribeFromContactPresence(buddy.getUri());
				Log.debug("BuddyListServiceOperator: removeBuddy: unsub: done");
			}

			synchronized (buddyList) {
				buddyList.removeBuddy(buddy);
				isBuddyListUpdated = true;
			}
		}

		// remove the buddy from snas list
		synchronized (snList) {
			Buddy buddyInSnList = snList.getBuddy(uri);
			if (buddyInSnList != null) {
				snList.removeBuddy(buddyInSnList);
				submitSNContactList(snList);
				isBuddyListUpdated = true;
			}
		}

		if (isBuddyListUpdated) {
			fireOnBuddyListUpdated();
		}
	}

	@Override
	public Buddy getMyself() {
		return myself;
	}

	/**
	 * Searches in order: contacts list, SNAS list, then, only when subscribe is true, native
	 * presence and the unknownContacts cache. If nothing is found and createIfNotFound is true, a
	 * new UnknownBuddy is made and cached under the URI.
	 */
	@Override
	public Buddy getBuddy(String uri, boolean subscribe, boolean createIfNotFound) {
		Buddy b = null;

		BuddyList buddyList = getBuddyList();
		if (buddyList != null) {
			b = buddyList.getBuddy(uri);
			if (b != null)
				return b;
		}

		BuddyList snasList = getSnasList();
		if (snasList != null) {
			b = snasList.getBuddy(uri);
			if (b != null) {
				Log.debug("BuddyListServiceOperator: getBuddy: uri=", uri, " found in snas");
				return b;
			}
		}

		if (subscribe) {
			b = getBuddyInfo(uri);
			if (b != null)
				return b;
		}

		if (subscribe) {
			b = (Buddy) unknownContacts.get(uri);
		}

		// Example: subscribe false and createIfNotFound true for an unlisted URI skip both
		// subscribe-only lookups and reach this branch.
		if (b == null && createIfNotFound) {
			b = new UnknownBuddy(uri);
			unknownContacts.put(uri, b);
		}

		return b;
	}

	/**
	 * Stores state, tagline and activity on myself first, so a deferred publish sends them later.
	 * Once the hard state is in, state 0 unpublishes and leaves the cached status as it was; any
	 * other state publishes and caches it.
	 */
	@Override
	public void publishMyPresence(int state, String tagline, int activity) {
		myself.presenceStatus = state;
		myself.activity = activity;
		myself.tagLine = tagline;
		if (!gotPermPresence) {
			needPublish = true;
			Log.debug("BuddyListServiceOperator: publishMyPresence: delayed, waiting for hard-state");
		} else {
			if (state != 0) {
				publishInternally();
				savePresenceInfoLocally();
			} else {
				System.out.println("BuddyListServiceOperator: publishMyPresence: unpublishing presence (going offline)");
				nativeUnpublishMyPresence();
			}
		}
	}

	/**
	 * Publishes the current fields of myself and caches the status. Before the hard state arrives
	 * it only sets needPublish, and once more than 60000 ms have passed since the fetch started it
	 * also opens the gate. Example: fetch started at t=0 and a call at t=61000 gives 61000 >
	 * 60000, so the gate opens but nothing is published until the next call.
	 */
	@Override
	public void publishMyPresence() {
		if (gotPermPresence) {
			publishInternally();
			savePresenceInfoLocally();
		} else {
			System.out.println("BuddyListServiceOperator: publishMyPresence: hard-state not ready, wait for it");
			needPublish = true;
			if (System.currentTimeMillis() - getPermPresenceTimestamp > GET_PERM_PRESENCE_MAX_DELAY) {
				System.out.println("BuddyListServiceOperator: publishAsIs: max allowed delay elapsed");
				gotPermPresence = true;
			}
		}
	}

	/**
	 * Sends myself to the native stack without checking gotPermPresence. The raw time-zone offset
	 * in milliseconds, without daylight saving, is refreshed each time (e.g. 3600000, logged as 1
	 * hour), and social identifiers are attached when the stack config enables them.
	 */
	final void publishInternally() {
		Log.debug("BuddyListServiceOperator: publishMyPresence: tagline=", myself.tagLine, ", presenceState=",
				myself.presenceStatus);
		TimeZone tz = TimeZone.getDefault();
		myself.tzOffset = tz.getRawOffset();
		Log.debug("BuddyListServiceOperator: myself.tzOffset=", myself.tzOffset, ", timeZone: " + tz.getRawOffset() / 3600000,
				" location long = ", myself.longitude, " lat =", myself.latitude, " address = ", myself.placeType,
				" geoValid = ", myself.geoValid);

		addSocialNetworkIdentifiers();
		nativePublishMyPresence(myself);
	}

	/**
	 * Restores the status that savePresenceInfoLocally wrote under "PRESENCE_STATE", with 2 as the
	 * default; failures are printed and ignored.
	 */
	private void loadPresenceInfoFromLocalCache() {
		try {
			InternalSettings internalSettings = oblafenClient.getInternalSettings();
			myself.presenceStatus = internalSettings.getInteger("PRESENCE_STATE", 2);
			Log.debug("BuddyListServiceOperator: loadPresenceInfo: presenceState=", myself.presenceStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists only presenceStatus; tagline and activity are not stored.
	 */
	private void savePresenceInfoLocally() {
		try {
			InternalSettings internalSettings = oblafenClient.getInternalSettings();
			internalSettings.set("PRESENCE_STATE", String.valueOf(myself.presenceStatus));
			internalSettings.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets maintainPresenceSubscription to true. This affects only buddies added or removed
	 * afterwards; no subscription is sent here for buddies already on the list.
	 */
	@Override
	public void subscribeToContacts(boolean enable) {
		synchronized (buddyList) {
			maintainPresenceSubscription = true;
		}
	}

	/**
	 * A null URI is ignored.
	 */
	@Override
	public void subscribeExplicitly(String uri) {
		if (uri != null) {
			nativeSubscribeToContactPresence(uri);
		}
	}

	@Override
	public Buddy getBuddyInfo(String uri) {
		return nativeGetPresenceFor(uri);
	}

	/**
	 * Duplicate registrations are ignored, so each listener gets one callback per event.
	 */
	@Override
	public void addBuddyListListener(BuddyListListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeBuddyListListener(BuddyListListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Copies the list to an array under this object's lock, so a listener that adds or removes
	 * listeners during a callback does not disturb the loop over the copy.
	 */
	private synchronized BuddyListListener[] getListeners() {
		return (BuddyListListener[]) listeners.toArray(new BuddyListListener[listeners.size()]);
	}

	/**
	 * Reports the user's own Buddy to the context event registry before notifying listeners. An
	 * exception from one listener is logged and the remaining listeners still run.
	 */
	public void fireOnBuddyListUpdated() {
		BuddyListListener[] ls = getListeners();
		ContextEventRegistry.getInstance(oblafenClient.getContext()).onPresenceChanged(myself);

		for (BuddyListListener l : ls) {
			try {
				l.onBuddyListUpdated();
			} catch (Throwable e) {
				Log.logException(e, "BuddyListServiceOperator: exception in listener");
			}
		}
	}

	public void fireBuddiesChangedEvent(Buddy[] buddies) {
		BuddyListListener[] lndrs = getListeners();
		for (BuddyListListener l : lndrs) {
			try {
				l.onBuddiesChanged(buddies);
			} catch (Throwable e) {
				Log.logException(e, "BuddyListServiceOperator: exception in listener");
			}
		}
	}

	/**
	 * Merges an incoming Buddy into both lists: the SNAS copy takes only SNAS fields, the contacts
	 * copy takes all fields, and the contact management service is updated. The buddy is added to
	 * the contacts list only when allowAddOp holds and it is not there yet, and poll privacy 5 or
	 * 6 forces adding. Returns the argument object, not the stored copy.
	 */
	private Buddy updateBuddy(final Buddy buddy, boolean allowAddOp) {
		Log.debug("BuddyListServiceOperator: updateBuddy: uri=", buddy.getUri(), ", allowAdd=", allowAddOp);
		final int privacy = getBuddyPermissions(buddy.getUri());
		final boolean isVip = (privacy == 5 || privacy == 6);
		if (isVip) {
			Log.debug("BuddyListServiceOperator: updateBuddy: this budddy is non VIP, force allowAdd = true");
			allowAddOp = true;
		}

		// The SNAS lock is released before the contacts-list lock is taken, so this method never
		// holds both at once.
		synchronized (snList) {
			final Buddy buddyFromSnList = snList.getBuddy(buddy.getUri());
			if (buddyFromSnList != null) {
				buddyFromSnList.updateSNASOnly(buddy);
			}
		}

		//update/add the buddy in spilist
		synchronized (buddyList) {
			Buddy buddyFromImsList = buddyList.getBuddy(buddy.getUri());
			Log.debug("BuddyListServiceOperator: updateBuddy: uri=", buddy.getUri(), ", imsBuddy=", buddyFromImsList);
			if (buddyFromImsList != null) {
				buddyFromImsList.updateFrom(buddy);
				Log.debug("BuddyListServiceOperator: updateBuddy: uri=", buddyFromImsList.getUri(), ", state=",
						buddyFromImsList.presenceStatus);
			}
			contactMgmtService.getImsBuddyAndUpdate(buddy, allowAddOp);

			if (allowAddOp && buddyFromImsList == null) {
				//add the new buddy only if allowAdd is true!!!
				buddyList.addBuddy(buddy);

				if (maintainPresenceSubscription) {
					nativeSubscribeToContactPresence(buddy.getUri());
				}
			}
		}

		if (buddy == null) {
			Log.debug("BuddyListServiceOperator: updateBuddy: null buddy for ", buddy.getUri(), ", allowAdd=", allowAddOp);
		}

		return buddy;
	}

	/**
	 * Going idle records the start time and lowers status 3, which startHyperAvailability sets, to
	 * 2; leaving idle sets idleSince to -1. It publishes straight through publishInternally, so it
	 * neither waits for the hard state nor caches the status.
	 */
	@Override
	public void setUserIdle(boolean idle, long since) {
		if (idle) {
			myself.idleSince = since;
			if (myself.presenceStatus == 3) {
				myself.presenceStatus = 2;
			}
		} else {
			myself.idleSince = -1;
		}
		Log.debug("BuddyListServiceOperator: setUserIdle: publishing");
		publishInternally();
	}

	/**
	 * Sets status 3 locally and passes myself to the native side with a duration of 900000 ms,
	 * which is 15 minutes; nothing here restores the previous status.
	 */
	@Override
	public void startHyperAvailability() {
		Log.debug("BuddyListServiceOperator: startHyperAvailability");
		myself.presenceStatus = 3;
		long hyperAvailDurationMs = 900000;
		nativeStartHyperAvailability(myself, hyperAvailDurationMs);
	}

	@Override
	public void requestSNContactList() {
		nativeRequestSNContactList();
	}

	/**
	 * Marks the contacts database as modified, then notifies listeners; any failure is printed and
	 * swallowed.
	 */
	private void onContactListUpdated() {
		try {
			Log.debug("BuddyListServiceOperator: onContactListUpdated");
			contactMgmtService.markContactsDbAsModified();
			for (BuddyListListener l : (ArrayList<BuddyListListener>) listeners) {
				try {
					l.onBuddyListUpdated();
				} catch (Throwable e) {
					Log.logException(e, "BuddyListServiceOperator: exception in listener");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs each buddy's UID and URI, then sends the whole array; nothing compares it against an
	 * earlier submission.
	 */
	@Override
	public void submitSNContactList(BuddyList buddyList) {
		Buddy[] buddies = buddyList.getBuddies();
		Log.debug("BuddyListServiceOperator: submitSNContactList: buddies.length=", buddies.length);
		for (Buddy buddy : buddies) {
			Log.debug("BuddyListServiceOperator: submitSNContactList: uid=", buddy.getUID(), ", uri=", buddy.getUri());
		}
		nativeSubmitSNContactList(buddies);
	}

	@Override
	public int postSNCommand(String command) {
		return nativePostSNCommand(command);
	}

	@Override
	public int postSNFile(String networkName, String path) {
		return nativePostSNFile(networkName, path);
	}

	/**
	 * Takes a public privacy value and queries by the matching native rule, e.g. privacy 2 queries
	 * rule 0; an invalid value throws before any native call.
	 */
	@Override
	public String[] getBuddiesWithPermissions(final int privacy) {
		final int nativePerm = convertPrivacyToRule(privacy);
		Log.info("BuddyListServiceOperator: getBuddiesWithPermissions: privacy=" + privacy + ", nativePerm="
				+ nativePerm);
		return nativeGetBuddiesWithPermission(nativePerm);
	}

	/**
	 * A null native result becomes an empty array, so callers can iterate without a null check.
	 */
	@Override
	public Watcher[] getWatcherList() {
		Watcher[] ws = nativeGetWatcherList();
		if (ws == null) {
			ws = new Watcher[0];
		}
		return ws;
	}

	public void addBuddyToList(int rcsType, String listName, String uri, String displayName) {
		nativeAddBuddyToList(listName, uri, displayName, rcsType);
	}

	public void removeBuddyFromList(int rcsType, String listName, String uri) {
		nativeRemoveBuddyFromList(listName, uri, rcsType);
	}

	public String[] getBuddiesFromList(String listName) {
		return nativeGetListBuddies(listName);
	}

	/**
	 * Checked twice: on the client's options flag here and on isServiceDiscoveryEnabled in
	 * discoverServiceCapsInternal; the UID variant below checks only the second.
	 */
	@Override
	public void discoverServiceCaps(final Uri destination) {
		if (oblafenClient.isOptionsEnabled()) {
			discoverServiceCapsInternal(destination, placeholder, null);
		}
	}

	@Override
	public void discoverServiceCapsWithUid(Uri destination, String contactUid) {
		discoverServiceCapsInternal(destination, placeholder, contactUid);
	}

	/**
	 * Acts only when "client.trigger.caps.voipcall" is exactly "1". The number is formatted by the
	 * client, the cached Uri is used as the destination, and the lookup goes through the
	 * two-argument discoverServiceCaps, which skips the options-flag check.
	 */
	@Override
	public void discoverServiceCapsForMMTelCall(String uri) {
		String triggerCapsForMMtel = oblafenClient.getConfig("client.trigger.caps.voipcall");
		Log.debug("BuddyListServiceOperator: discoverServiceCapsForMMTelCall: ", uri, ", triggerCapsForMMtel=",
				triggerCapsForMMtel);
		if ("1".equals(triggerCapsForMMtel)) {
			String trimmedURI = oblafenClient.getFormattedUri(uri);
			Uri destination = getCachedUri(trimmedURI);
			if (destination == null) {
				destination = new Uri(trimmedURI);
			}
			discoverServiceCaps(destination, placeholder);
		}
	}

	@Override
	public void discoverServiceCaps(final Uri destination, String callerName) {
		discoverServiceCapsInternal(destination, callerName, null);
	}

	/**
	 * Returns without a native call when discovery was disabled in onInit; otherwise sends the URI
	 * string, the caller name and the optional contact UID.
	 */
	private void discoverServiceCapsInternal(final Uri destination, String callerName, String contactUid) {
		if (!isServiceDiscoveryEnabled) {
			Log.debug("BuddyListServiceOperator: discoverServiceCaps: discovery is disabled");
			return;
		}

		final String uri = destination.getValue();
		Log.debug("BuddyListServiceOperator: discoverServiceCaps: uri=", uri, ", method=", callerName);
		nativeDiscoverServiceCaps(uri, callerName, contactUid);
	}

	/**
	 * Builds a new Uri and has the native side fill it from its capability cache; no discovery
	 * request is sent.
	 */
	@Override
	public Uri getCachedUri(String uri) {
		final Uri u = new Uri(uri);
		nativeGetServiceCaps(u);
		return u;
	}

	/**
	 * Passes a Uri built from null as the profile argument and returns the native result for the
	 * caps filter as is.
	 */
	@Override
	public Uri[] getCapableUris(int caps) {
		Uri profile = new Uri(null);
		return nativeGetCapableUris(profile, caps);
	}

	@Override
	public void loadServiceCaps(final Uri destination) {
		nativeGetServiceCaps(destination);
	}

	@Override
	public void setIndividualCaps(String uri, int include, int exclude) {
		Log.debug("BuddyListServiceOperator: setIndividualCaps: uri=", uri, ", include=", include, ", exclude=", exclude);
		nativeSetIndividualCaps(uri, include, exclude);
	}

	@Override
	public void notifyActivityStarted(int activity, String remoteUri) {
		Log.debug("BuddyListServiceOperator: notifyActivityStarted: activity=", activity, ", remoteUri=", remoteUri);
		nativeNotifyActivityStarted(activity, remoteUri);
	}

	@Override
	public void notifyActivityStopped(int activity, String remoteUri) {
		Log.debug("BuddyListServiceOperator: notifyActivityStopped: activity=", activity, ", remoteUri=", remoteUri);
		nativeNotifyActivityStopped(activity, remoteUri);
	}

	/**
	 * Only "HDVLVC" or "none", in any case, reach the native side; any other value is dropped
	 * after the log line above.
	 */
	@Override
	public void publishVolteSetting(String newSetting) {
		Log.debug("BuddyListServiceOperator: publishVolteSetting: newSetting=", newSetting);
		if ("HDVLVC".equalsIgnoreCase(newSetting) || "none".equalsIgnoreCase(newSetting)) {
			nativePublishVolteSetting(newSetting);
			Log.debug("BuddyListServiceOperator: publishVolteSetting: nativePublishVolteSetting done");
		}
	}

	@Override
	public int getMyVideoCaps() {
		int videoCaps = nativeGetMyVideoCaps();
		Log.debug("BuddyListServiceOperator: getMyVideoCaps: myVideoCaps=", videoCaps);
		return videoCaps;
	}

	/**
	 * Two-argument form that sends no contact UID.
	 */
	private void nativeDiscoverServiceCaps(String uri, String method) {
		nativeDiscoverServiceCaps(uri, method, null);

	}

	/**
	 * Resets a contacts-list buddy to status 0, an empty tagline, no presence display name and
	 * idleSince -1, then reports just that buddy; URIs not on the list are ignored.
	 */
	private void onPresenceRevoked(String uri) {
		Log.debug("BuddyListServiceOperator: onPresenceRevoked: uri=", uri);
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy != null) {
			buddy.presenceStatus = 0;
			buddy.tagLine = "";
			buddy.presenceDisplayName = null;
			buddy.idleSince = -1;
			fireBuddiesChangedEvent(new Buddy[] { buddy });
		}
	}

	/**
	 * Logs each watcher, then either auto-accepts those in state 1 or, when auto-accept is off,
	 * forwards the whole array to listeners; only one of the two paths runs.
	 */
	private void onWatcherUpdate(Watcher[] watchers) {
		Log.debug("BuddyListServiceOperator: onWatcherUpdate: autoAcceptWatcherRequests=", autoAcceptWatcherRequests);
		Watcher watcher;
		if (watchers != null) {
			for (int i = 0; i < watchers.length; i++) {
				watcher = watchers[i];
				Log.debug("BuddyListServiceOperator: onWatcherUpdate: watcher:  uri=" + watcher.uri + ", state=",
						watcher.state);
			}
		}

		if (autoAcceptWatcherRequests) {
			for (int i = 0; i < watchers.length; i++) {
				watcher = watchers[i];
				if (watcher.state == 1) {
					autoAcceptWatcher(watcher);
				}
			}
		} else {
			for (BuddyListListener l : (ArrayList<BuddyListListener>) listeners) {
				try {
					l.onWatcherUpdate(watchers);
				} catch (Throwable e) {
					Log.logException(e, "BuddyListServiceOperator: exception in listener");
				}
			}
		}
	}

	/**
	 * Acts only when the new state is 2: it resubscribes the poll list in rcs4 mode, subject to
	 * the rate limit, republishes if the hard state is known, and clears isFirstInit.
	 */
	private void onPresenceEnablerStateChanged(final int oldState, final int newState) {
		try {
			Log.debug("BuddyListServiceOperator: onPresenceEnablerStateChanged: oldState=", oldState, ", newState=", newState);
			if (newState == 2) {
				if (isRcsPollListEnabled()) {
					subscribeToPollList();
				}
				if (gotPermPresence) {
					publishMyPresence();
				}

				if (isFirstInit) {
					isFirstInit = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRevokeExpired(String uri) {
		Log.debug("BuddyListServiceOperator: onRevokeExpired: " + uri);
	}

	/**
	 * Automatically accepts incoming watcher to the SPI list
	 */
	private void autoAcceptWatcher(Watcher watcher) {
		// Adds the watcher to the contacts list if absent, then, outside the lock, gives it
		// privacy 0 (rule 50); an existing entry keeps its Buddy but has its rule overwritten.
		Log.debug("BuddyListServiceOperator: autoAcceptWatcher: accepting " + watcher.uri + " to SPI list");
		synchronized (buddyList) {
			Buddy b = buddyList.getBuddy(watcher.uri);
			if (b == null) {
				b = new Buddy(watcher.uri);
				b.setUri(watcher.uri);
				b.setDisplayName(watcher.displayName);
				buddyList.addBuddy(b);
			}
		}
		setBuddyPermissions(watcher.uri, 0);
	}

	/**
	 * Debug dump only; a null Buddy produces no output.
	 */
	private void logPresenceInfo(Buddy b) {
		if (b != null) {
			StringBuilder sb = new StringBuilder(300);
			sb.append("pres_update------------------");
			sb.append("\n-pres_update: uri=" + b.getUri());
			sb.append("\n-pres_update: display-name=" + b.getDisplayName());
			sb.append("\n-pres_update: pres-display-name=" + b.presenceDisplayName);
			sb.append("\n-pres_update: status=" + b.presenceStatus);
			sb.append("\n-pres_update: tagline=" + b.tagLine);
			sb.append("\n-pres_update: avatar url=" + b.avatarURL);
			sb.append("\n-pres_update: avatar etag=" + b.avatarETag);
			sb.append("\n-pres_update: homepage url=" + b.homepageURL);
			sb.append("\n-pres_update: tzOffset=" + b.tzOffset);
			sb.append("\n-pres_update: rlmiState=" + b.rlmiState);
			HashMap socialNetworks = b.socialNetworks;
			if (socialNetworks == null) {
				sb.append("\n-pres_update: socialNetworks=null");
			} else {
				for (String key : (Set<String>) socialNetworks.keySet()) {
					sb.append("\n-pres_update: socialNetworks: " + key + "=" + socialNetworks.get(key));
				}
			}
			sb.append("\npres_update------------------");
			Log.debug(sb.toString());
		}
	}

	/**
	 * Synchronized on this service. isPresUpdate selects the mode: true merges without adding new
	 * buddies and fires a buddies-changed event, false allows adding and fires a list-updated
	 * event. An entry for which myselfUri.equals(buddy.getUri()) holds updates only the hard state
	 * of myself and is reported as myself.
	 */
	private synchronized void onBuddiesInfo(boolean isPresUpdate, Buddy[] spiBuddies) {
		Buddy[] result = new Buddy[spiBuddies.length];
		Log.debug("BuddyListServiceOperator: onBuddiesInfo: myselfUri=", myselfUri);
		try {
			int count = 0;
			for (int i = 0; i < spiBuddies.length; i++) {
				final Buddy buddy = spiBuddies[i];
				logPresenceInfo(buddy);
				if (buddy != null && myselfUri.equals(buddy.getUri())) {
					myself.updateHardStateOnly(buddy);
					Log.debug("BuddyListServiceOperator: onBuddiesInfo: myself updated");
					result[i] = myself;
					count++;
				} else {
					final Buddy rb = updateBuddy(buddy, !isPresUpdate);
					result[i] = rb;
					if (rb != null) {
						count++;
					}
				}
			}

			// Squeezes out null slots so listeners get a dense array; e.g. results [A, null, C]
			// with count 2 become [A, C].
			if (count != spiBuddies.length) {
				Buddy[] oldResult = result;
				result = new Buddy[count];
				count = 0;
				int l = oldResult.length;
				for (int i = 0; i < l; i++) {
					if (oldResult[i] != null) {
						result[count++] = oldResult[i];
					}
				}
			}

			if (isPresUpdate) {
				fireBuddiesChangedEvent(result);
			} else {
				fireOnBuddyListUpdated();
			}
		} catch (Throwable e) {
			// A throwable from any entry abandons the remaining entries and the event; it is only
			// logged.
			Log.logException(e, "BuddyListServiceOperator: onBuddiesInfo: EXCEPTION");
		}
	}

	@Override
	public void resetBuddies() {
		Log.info("BuddyListServiceOperator: resetBuddies");
		nativeResetBuddies();
	}

	@Override
	public Uri[] getCapabilities(Uri[] uris) {
		return nativeGetCapabilities(uris);
	}

	@Override
	public String[] getUidsWithCaps(int caps) {
		String[] r = nativeGetUidsWithCaps(caps);
		if (r == null) {
			r = new String[0];
		}
		Log.debug("BuddyListServiceOperator: getUidsWithCaps: cap=", caps, ", result: ", TextUtils.join(",", r));
		return r;
	}

	/**
	 * Copies avatar, tagline and homepage from the stored hard state into myself, but takes the
	 * display name from autoconfiguration and pushes it to the native side as well. The avatar
	 * path is looked up only for the log. Setting gotPermPresence opens the publish gate, and a
	 * request queued meanwhile is replayed once on a new thread without this method waiting for
	 * it.
	 */
	private void updateFromHardState(Buddy hs) {
		Log.debug("BuddyListServiceOperator: updateFromHardState: myselfUri=", myselfUri);

		myself.avatarURL = hs.avatarURL;
		myself.avatarETag = hs.avatarETag;
		myself.tagLine = hs.tagLine;
		myself.homepageURL = hs.homepageURL;

		String avatarPath = null;
		try {
			if (myselfUri != null) {
				AvatarManager avatar = (AvatarManager) oblafenClient.getService("avatar");
				avatarPath = avatar.getAvatarPath(myselfUri.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			avatarPath = null;
		}

		String displayName = nativeGetMyAutoconfDisplayName();
		nativeSetPresenceDisplayName(displayName);
		myself.setDisplayName(displayName);
		myself.presenceDisplayName = displayName;
		Log.debug("BuddyListServiceOperator: updateFromHardState: displayName=" + displayName);
		Log.debug("BuddyListServiceOperator: updateFromHardState: tagline=" + myself.tagLine + " avatarURL="
				+ myself.avatarURL + " avatarETag=" + myself.avatarETag + " homepage=" + myself.homepageURL);
		Log.debug("BuddyListServiceOperator: updateFromHardState: avatarPath=" + avatarPath);

		gotPermPresence = true;

		BuddyListListener[] notifs = getListeners();
		for (BuddyListListener listener : notifs) {
			try {
				listener.onGotPresenceFromHardstate();
			} catch (Throwable e) {
				Log.logException(e, "BuddyListServiceOperator: exception in listener");
			}
		}

		if (needPublish) {
			needPublish = false;
			Log.debug("BuddyListServiceOperator: updateFromHardState: publish now");
			(new Thread(new PublishDefer())).start();
		}
	}

	/**
	 * Replays a deferred publish; errors are printed.
	 */
	class PublishDefer implements Runnable {
		@Override
		public void run() {
			try {
				publishMyPresence();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps one state per network index in myself.snsMask: event 1 sets 1, event 2 sets 2, event 3
	 * lowers any non-zero value to 1 and leaves 0 alone, and other events change nothing. Example:
	 * a mask of 2 followed by event 3 gives 1. Listeners receive every event either way.
	 */
	private void onSnsEvent(int sn, int event, String payload) {
		Log.debug("BuddyListServiceOperator: onSnsEvent: sns=", sn, ", eventType=", event);
		if (event == 1) {
			myself.snsMask[sn] = 1;
		} else if (event == 2) {
			myself.snsMask[sn] = 2;
		} else {
			if (event == 3) {
				if (myself.snsMask[sn] != 0) {
					myself.snsMask[sn] = 1;
				}
			}
		}

		BuddyListListener[] lstrs = getListeners();
		for (BuddyListListener lt : lstrs) {
			try {
				lt.onSnsEvent(sn, event, payload);
			} catch (Throwable e) {
				Log.logException(e, new String[] { "BuddyListServiceOperator: exception in listener" });
			}
		}
	}

	/**
	 * On success each received buddy gets kind 1 and an importedFrom code taken from its URI
	 * suffix: 0, 2 or 1 for the three domain constants on Buddy, with other suffixes keeping their
	 * value. New URIs are synced through the contact management service with adding allowed, and
	 * the returned object is stored; known URIs merge SNAS fields and take the new importedFrom.
	 */
	private synchronized void onRequestSNContactList(boolean success, Buddy[] buddies) {
		Log.debug("BuddyListServiceOperator: onRequestSNContactList: success=", success);
		if (success) {
			synchronized (snList) {
				for (Buddy buddy : buddies) {
					final String imsUri = buddy.getUri();
					Log.debug(new Object[] { "BuddyListServiceOperator: onRequestSNContactList: buddyUri=", imsUri });
					// update the traker domain
					buddy.kind = 1;
					if (imsUri.endsWith(Buddy.DOMAIN_FACEBOOK)) {
						buddy.importedFrom = 0;
					} else if (imsUri.endsWith(Buddy.DOMAIN_TWITTER)) {
						buddy.importedFrom = 2;
					} else if (imsUri.endsWith(Buddy.DOMAIN_GOOGLE)) {
						buddy.importedFrom = 1;
					}

					Buddy snasBuddy = snList.getBuddy(imsUri);
					if (snasBuddy == null) {
						snasBuddy = contactMgmtService.getImsBuddyAndUpdate(buddy, true);
						snList.addBuddy(snasBuddy);
					} else {
						snasBuddy.updateSNASOnly(buddy);
						snasBuddy.importedFrom = buddy.importedFrom;
					}
				}
			}
		}

		// The SNAS request listener gets the current list even when the request failed; the
		// general listeners get either the list or a failure callback.
		if (snasReqListener != null) {
			try {
				BuddyList buddyList = getSnasList();
				snasReqListener.onSNContactList(buddyList);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		BuddyListListener[] lstrs = getListeners();
		for (BuddyListListener lt : lstrs) {
			try {
				if (success) {
					BuddyList buddyList = getSnasList();
					lt.onSNContactList(buddyList);
				} else {
					lt.onRequestSNContactListFailed();
				}
			} catch (Throwable e) {
				Log.logException(e, new String[] { "BuddyListServiceOperator: exception in listener" });
			}
		}
	}

	/**
	 * Forwards the submit result to every listener; neither list changes here.
	 */
	private void onSubmitSNContactList(boolean success) {
		BuddyListListener[] lstrs = getListeners();
		for (BuddyListListener lt : lstrs) {
			try {
				lt.onSubmitSNContactList(success);
			} catch (Throwable e) {
				Log.logException(e, new String[] { "BuddyListServiceOperator: exception in listener" });
			}
		}
	}

	/**
	 * The SNAS request listener always gets the raw result; general listeners get a response
	 * callback on success, and otherwise a failure callback without the response text.
	 */
	private void onSNCommandResponse(boolean success, int cmdId, String cmd, String response) {
		if (snasReqListener != null) {
			try {
				snasReqListener.onSNCommandResponse(success, cmdId, cmd, response);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		BuddyListListener[] lstrs = getListeners();
		for (BuddyListListener lt : lstrs) {
			try {
				if (success) {
					lt.onSNCmdResponse(cmdId, cmd, response);
				} else {
					lt.onSNCmdFailure(cmdId, cmd);
				}
			} catch (Throwable e) {
				Log.logException(e, new String[] { "BuddyListServiceOperator: exception in listener" });
			}
		}
	}

	/**
	 * The counter makes this one-shot per instance: the first notification starts
	 * setGlobalPresenceRule on a new thread, and later ones are only logged.
	 */
	private void onPresRules() {
		Log.debug(new Object[] { "BuddyListServiceOperator: onPresRules" });
		if (provisionedPresRules == 0) {
			provisionedPresRules++;
			PresRulesDefer presRulesDefer = new PresRulesDefer();
			(new Thread(presRulesDefer)).start();
		}
	}

	class PresRulesDefer implements Runnable {
		public void run() {
			try {
				setGlobalPresenceRule();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Result of a network lookup for a single user.
	 */
	static class UserNetworkDiscoveryResult {
		String uri;
		boolean success;
		boolean isMobile;
		/**
		 * Holds the mccMnc string from the lookup as received.
		 */
		String mcc;
	}

	/**
	 * Passes the current caps as the old caps too, so listeners get no earlier value to compare
	 * against.
	 */
	public void fireOnMyselfCapsChanged() {
		try {
			fireOnServCapsUpdatedEvent(true, myselfUri, myselfUri.serviceCaps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fireOnServCapsUpdatedEvent(boolean isMyself, Uri destination, int oldCaps) {
		BuddyListListener[] lstrs = getListeners();
		for (BuddyListListener lt : lstrs) {
			try {
				lt.onServiceCapsUpdated(isMyself, destination, oldCaps);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignored when discovery is disabled. Otherwise listeners first get a fresh Uri carrying the
	 * buddy's caps, or 0 when buddy is null, along with the old caps.
	 */
	private void onServiceCapsDiscovered(String uri, int err, Buddy buddy, int oldCaps) {
		Log.debug("BuddyListServiceOperator: onServiceCapsDiscovered: uri=", uri, ", servcaps=",
				buddy == null ? "null" : buddy.serviceCaps, ", oldCaps=", oldCaps);

		if (!isServiceDiscoveryEnabled) {
			Log.debug("BuddyListServiceOperator: onServiceCapsDiscovered: discovery is disabled");
			return;
		}

		final Uri destination = new Uri(uri);

		if (buddy != null) {
			destination.serviceCaps = buddy.serviceCaps;
		} else {
			destination.serviceCaps = 0;
		}

		fireOnServCapsUpdatedEvent(false, destination, oldCaps);

		if (buddy != null) {
			StringBuilder builder = new StringBuilder(100);
			builder.append("BuddyListServiceOperator: onServiceCapsDiscovered: uri=");
			builder.append(uri);
			builder.append(", value=");
			int caps = destination.serviceCaps;
			builder.append(caps);
			builder.append(", caps: [ ");
			// Each set bit adds its label and a trailing comma to the log line.
			if (destination.hasService(64)) {
				builder.append("im-session,");
			}
			if (destination.hasService(32)) {
				builder.append("ft,");
			}
			if (destination.hasService(8)) {
				builder.append("image-share,");
			}
			if (destination.hasService(128)) {
				builder.append("sp,");
			}
			if (destination.hasService(256)) {
				builder.append("dp,");
			}
			if (destination.hasService(1024)) {
				builder.append("vendor-ext,");
			}
			if (destination.hasService(2048)) {
				builder.append("rcs-e,");
			}
			if (destination.hasService(16)) {
				builder.append("video-share,");
			}
			if (destination.hasService(512)) {
				builder.append("volte,");
			}
			if (destination.hasService(4096)) {
				builder.append("vf-voice,");
			}
			if (destination.hasService(8192)) {
				builder.append("vf-video,");
			}
			if (destination.hasService(16384)) {
				builder.append("volte-video,");
			}
			if (destination.hasService(32768)) {
				builder.append("volte-voice,");
			}
			if (destination.hasService(65536)) {
				builder.append("geo-push,");
			}
			if (destination.hasService(2097152)) {
				builder.append("geo-pull,");
			}
			if (destination.hasService(4)) {
				builder.append("video-share-out-of-cs,");
			}
			if (destination.hasService(16777216)) {
				builder.append("rcs-inferred,");
			}
			if (destination.hasService(8388608)) {
				builder.append("ft-http,");
			}
			// Turns the last character into ']': with labels it replaces the final comma, e.g. "[
			// im-session,ft," becomes "[ im-session,ft]"; with no bits set it replaces the space
			// after '[' and gives "[]".
			builder.setCharAt(builder.length() - 1, ']');
			Log.debug(builder.toString());
			// The contacts-list buddy is updated and reported only when its caps differ, so
			// repeated identical discoveries fire no buddies-changed event.
			Buddy b = buddyList.getBuddy(uri);
			if (b != null) {
				if (b.serviceCaps != destination.serviceCaps) {
					b.serviceCaps = destination.serviceCaps;

					Buddy[] bs = { b };
					fireBuddiesChangedEvent(bs);
				}
			}
		}
	}

	/**
	 * Wraps the caps in a new Buddy and reuses onServiceCapsDiscovered with error 0, passing the
	 * same caps as the old value, so listeners see old and new caps equal.
	 */
	private void onCapsReceived(String uri, int myCaps) {
		Uri destination = new Uri(uri);
		Log.debug("BuddyListServiceOperator: onCapsReceived: caps=", myCaps);
		destination.serviceCaps = myCaps;

		Buddy b = new Buddy(uri);
		b.serviceCaps = myCaps;
		onServiceCapsDiscovered(uri, 0, b, myCaps);
	}

	/**
	 * Keeps the previous caps to report as oldCaps; while myselfUri is still null, before
	 * provisioning, the change is dropped.
	 */
	private void onMyCapsChanged(int caps) {
		if (myselfUri != null) {
			Log.debug("BuddyListServiceOperator: onMyCapsChanged: caps=", caps);
			int oldCaps = myselfUri.serviceCaps;
			myselfUri.serviceCaps = caps;
			fireOnServCapsUpdatedEvent(true, myselfUri, oldCaps);
		}
	}

	/**
	 * Clears the in-flight mark first so the URI can be looked up again, stores a result only on
	 * success, and notifies listeners in both cases.
	 */
	private void onNumberLookup(String uri, boolean success, boolean ismobile, String mccMnc) {
		Log.debug("BuddyListServiceOperator: onNumberLookup: uri=", uri, ", success=", success, ", ismobile=", ismobile,
				", mccMnc=" + mccMnc);
		synchronized (currentDiscoveryingUser) {
			currentDiscoveryingUser.remove(uri);
		}

		if (success) {
			UserNetworkDiscoveryResult newResult = new UserNetworkDiscoveryResult();
			newResult.uri = uri;
			newResult.success = success;
			newResult.isMobile = ismobile;
			newResult.mcc = mccMnc;

			networkDiscovery.put(newResult.uri, newResult);
		}

		BuddyListListener[] ls = getListeners();
		for (int i = 0; i < ls.length; i++) {
			try {
				ls[i].onDiscoverUserNetworkFinished(uri, success, ismobile, mccMnc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a native lookup only if the URI is neither in flight nor resolved; the check and the
	 * mark happen under one lock, so two concurrent callers cannot both start a lookup for the
	 * same URI.
	 */
	@Override
	public void discoverUserNetwork(Uri destination) {
		Log.info("BuddyListServiceOperator : discoverUserNetwork called for uri : ", destination.getValue());
		synchronized (currentDiscoveryingUser) {
			if (!currentDiscoveryingUser.contains(destination.getValue())
					&& !networkDiscovery.containsKey(destination.getValue())) {
				currentDiscoveryingUser.add(destination.getValue());

				Log.info("BuddyListServiceOperator : native discoverUserNetwork called");
				nativeLookupUser(destination.getValue());
			}
		}
	}

	@Override
	public boolean hasDiscoveryUserNetworkResult(Uri destination) {
		return networkDiscovery.containsKey(destination.getValue());
	}

	/**
	 * Returns the isMobile flag of a resolved lookup. Without a result it prints a stack trace and
	 * returns false, so hasDiscoveryUserNetworkResult is meant to be checked first.
	 */
	@Override
	public boolean isSameNetwork(Uri destination) {
		boolean retVal = false;
		if (networkDiscovery.containsKey(destination.getValue())) {
			UserNetworkDiscoveryResult result = (UserNetworkDiscoveryResult) networkDiscovery.get(destination.getValue());
			retVal = result.isMobile;
		} else {
			try {
				throw new IllegalAccessException("should check with hasDiscoveryUserNetworkResult first!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}

	@Override
	public String getMccForUri(Uri destination) {
		UserNetworkDiscoveryResult result = (UserNetworkDiscoveryResult) networkDiscovery.get(destination);
		return result == null ? null : result.mcc;
	}

	@Override
	public void fireOnConfigurationChangedEvent() {
		BuddyListListener[] ls = getListeners();
		for (BuddyListListener o : ls) {
			try {
				o.onConfigurationChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Limits poll-list subscriptions to one per nonVipMinSubscribeInterval. Example with 30000 ms:
	 * last send at t=100000 and a call at t=120000 gives 20000, not more than 30000, so it is
	 * skipped; a call at t=131000 gives 31000 and is sent.
	 */
	@Override
	public void subscribeToPollList() {
		Log.info("BuddyListServiceOperator: subscribeToPollList");
		if (System.currentTimeMillis() - lastPollListSubscribeTimestamp > nonVipMinSubscribeInterval) {
			lastPollListSubscribeTimestamp = System.currentTimeMillis();
			nativeSubscribeToPollList();
		} else {
			Log.info("BuddyListServiceOperator: subscribeToPollList: ignore, polling too often");
		}
	}

	/**
	 * When enabled, replaces myself.socialNetworks with a newly built map, which is null when no
	 * account is found.
	 */
	private void addSocialNetworkIdentifiers() {
		if (oblafenClient.getStackConfig().socialIdentifiersEnabled) {
			HashMap socialNetworks = getSocialIdentifiers(oblafenClient.getContext());
			myself.socialNetworks = socialNetworks;
		}
	}

	/**
	 * Builds a map from up to three account sources, one fixed key per source, and returns null
	 * rather than an empty map when all three are null.
	 */
	private static HashMap getSocialIdentifiers(Context context) {
		HashMap map = null;
		String userNameTwitter = AccountHelper.getTwitterAccountName(context);
		String userNameYahoo = AccountHelper.getYahooAccountName(context);
		String facebookUserId = PreferencesController.getPreference(context,
				"USER_PREF_FACEBOOK_USER_ID", null);
		Log.debug("BuddyListServiceOperator: getSocialIdentifiers: userNameTwitter=", userNameTwitter, ", userNameYahoo=",
				userNameYahoo, ", facebookUserId=", facebookUserId);
		if (userNameTwitter != null || userNameYahoo != null || facebookUserId != null) {
			map = new HashMap(10);
			if (userNameTwitter != null) {
				map.put("twitter", userNameTwitter);
			}
			if (userNameYahoo != null) {
				map.put("yahoo", userNameYahoo);
			}
			if (facebookUserId != null) {
				map.put("facebook", facebookUserId);
			}
		}

		return map;
	}

	/**
	 * Counts buddies with privacy 2 and 0, i.e. native rules 0 and 50, against "MaxVipContacts"
	 * (default 10); e.g. 7 + 3 = 10 is not below 10, so the list is full. A null array from the
	 * native query counts as zero.
	 */
	public boolean isVIPListFull() {
		boolean isVIPListFull = true;
		try {
			boolean isPolicyActivated = isRcsPollListEnabled();
			if (isPolicyActivated) {
				int totalPollBuddies = 0;
				String[] pollBuddies = getBuddiesWithPermissions(2);
				String[] pollBuddiesBasicSpi = getBuddiesWithPermissions(0);

				if (pollBuddies != null) {
					totalPollBuddies += pollBuddies.length;
				}
				if (pollBuddiesBasicSpi != null) {
					totalPollBuddies += pollBuddiesBasicSpi.length;
				}
				int maxVipContacts = oblafenClient.getIntConfig("MaxVipContacts", 10);
				Log.info("BuddyListServiceOperator: isVIPListFull: maxVipContacts=", maxVipContacts,
						", totalVip=", totalPollBuddies);
				isVIPListFull = totalPollBuddies >= maxVipContacts;
			} else {
				isVIPListFull = false; // return false if policy is not active.
			}
		} catch (Exception e) {
			e.printStackTrace();
			isVIPListFull = false; // return false in case of exception.
		}
		return isVIPListFull;
	}

	/**
	 * True only when "Presence.Mode" is "rcs4" in any case; a missing value gives false.
	 */
	public boolean isRcsPollListEnabled() {
		return "rcs4".equalsIgnoreCase(oblafenClient.getConfig("Presence.Mode"));
	}

	/**
	 * Looks only in the contacts list and returns the buddy's own map object; null for an unknown
	 * URI or a buddy without one.
	 */
	@Override
	public Map getSocialNetworkIdentities(String uri) {
		HashMap socialNetworks = null;
		Buddy buddy = buddyList.getBuddy(uri);

		Log.debug("BuddyListServiceOperator: getSocialNetworkIdentities: uri=", uri, ", buddy=", buddy);
		if (buddy != null) {
			socialNetworks = buddy.socialNetworks;
			Log.debug("BuddyListServiceOperator: getSocialNetworkIdentities: uri=", uri, ", social networks=",
					socialNetworks);
		}
		return socialNetworks;
	}

	/**
	 * Only buddies already on a list are touched, since getBuddy is called with no subscribe and
	 * no create. The state is converted and the buddy goes through onBuddiesInfo as a presence
	 * update, so listeners get a buddies-changed event.
	 */
	private void onRLMIStateChanged(String parentUri, String state, String reason) {
		Log.debug("BuddyListServiceOperator: onRLMIStateChanged: uri=", parentUri, ", state=", state, ", reason=", reason);

		Buddy buddy = getBuddy(parentUri, false, false);
		if (buddy != null) {
			buddy.rlmiState = getRlmiState(state);
			final Buddy[] result = { buddy };
			onBuddiesInfo(true, result);
		}
	}

	/**
	 * Case-insensitive: "pending" gives 1, "active" 2, "terminated" 3; any other string, including
	 * null, gives 0.
	 */
	private int getRlmiState(String state) {
		int rlmiState = 0;

		if ("pending".equalsIgnoreCase(state)) {
			rlmiState = 1;
		} else if ("active".equalsIgnoreCase(state)) {
			rlmiState = 2;
		} else if ("terminated".equalsIgnoreCase(state)) {
			rlmiState = 3;
		}

		return rlmiState;
	}

	/**
	 * Forwards the result for one request id to every listener; exceptions from a listener are
	 * printed and the loop continues.
	 */
	private void onXdmsRequestResult(int requestId, boolean success) {
		Log.debug("BuddyListServiceOperator: onXdmsRequestResult: requestId=", requestId, ", success=", success);

		BuddyListListener[] ls = getListeners();
		for (BuddyListListener l : ls) {
			try {
				l.onXdmsOperationResult(requestId, success);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Post-increment: the first call returns 0, the next 1, and so on.
	 */
	@Override
	public int getNewXdmsRequestId() {
		return requestId++;
	}

	@Override
	public boolean isVideoCallingServiceProvisioned() {
		Log.info("BuddyListServiceImpl: isVideoCallingServiceProvisioned: always return TRUE");
		return true;
	}

	/**
	 * Returns 0 when the remote Uri, after its caps are loaded, is not video-calling capable; 2
	 * when both remote and own caps have video calling enabled and the connection state is 2; and
	 * 1 for a capable remote otherwise. Loading the caps changes remoteUri in place.
	 */
	@Override
	public int getVideoCallingServiceState(Uri remoteUri) {
		int videoCallService = 0;

		if (isVideoCallingServiceProvisioned()) {
			loadServiceCaps(remoteUri);
			if (remoteUri.isVideoCallingCapable()) {
				Uri myselfUri = getMyselfUri();
				boolean isRegisteredToNetwork = oblafenClient.getConnectionState() == 2;
				Log.info("BuddyListServiceImpl: getVideoCallingServiceState: isRegisteredToNetwork=",
						isRegisteredToNetwork, ", local=", myselfUri.serviceCaps, ", remote=",
						remoteUri.serviceCaps);
				if (remoteUri.isVideoCallingEnabled() && myselfUri.isVideoCallingEnabled() && isRegisteredToNetwork) {
					videoCallService = 2;
				} else {
					videoCallService = 1;
				}

			}
		}
		Log.info("BuddyListServiceImpl: getVideoCallingServiceState: remoteUri=", remoteUri.getValue(),
				", videoCallService=", videoCallService);
		return videoCallService;
	}

	/**
	 * Cleared the first time the presence enabler reaches state 2.
	 */
	private boolean isFirstInit = true;

	private static native boolean nativeInit();

	/**
	 * A field initializer, so it is set before the constructor body registers it with the calendar
	 * registry.
	 */
	private final ContextEventCallback mcCalendarHelperCallBack = new BuddyListServiceImplCalendarBusyCallback(this);

	private static native void nativeAttach(Object serviceImplObj, Object oblafenClientObj);

	private static native void nativeDetach(Object serviceImplObj);

	private native void nativeGetPermPresence() throws OblafenException;

	private native void nativeResetBuddies();

	private native void nativePutGlobalPresenceRule(int rule) throws OblafenException;

	private native void nativeFetchPresRules();

	private native String nativeGetIdentityUri();

	private native int nativeGetMyCapabilities();

	private native String nativeGetMyAutoconfDisplayName();

	private native void nativeSetPresenceDisplayName(String displayName);

	private native void nativeSubscribeToContactPresence(String uri);

	private native void nativeUnsubscribeFromContactPresence(String uri);

	private native void nativeUnsubscribeFromContacts();

	private native int nativeGetWatcherPermission(String uri) throws OblafenException;

	/**
	 * setBuddyPermissions passes 0 as the last argument.
	 */
	private native void nativeSetWatcherPermission(String uri, int permission, int temporary);

	final native void nativeSubscribeToSnas();

	private native void nativeSubscribeToPollList();

	private native void nativePublishMyPresence(Buddy buddy);

	private native void nativeUnpublishMyPresence();

	private native void nativeAddBuddy(String uri, String name, int permission, int kind);

	private native void nativeRemoveBuddy(String uri, int kind);

	private native void nativeAddBuddyToList(String list, String uri, String name, int kind);

	private native void nativeRemoveBuddyFromList(String list, String uri, int kind);

	private native String[] nativeGetListBuddies(String list);

	private native Watcher[] nativeGetWatcherList();

	private native Buddy nativeGetPresenceFor(String uri);

	private native String[] nativeGetBuddiesWithPermission(int permission);

	private native void nativeStartHyperAvailability(Buddy buddy, long durationMs);

	private native void nativeRequestSNContactList();

	private native void nativeSubmitSNContactList(Buddy[] b);

	private native int nativePostSNCommand(String cmd);

	private native int nativePostSNFile(String networkUri, String filepath);

	/**
	 * contactUid may be null; the two-argument Java overload passes null.
	 */
	private native void nativeDiscoverServiceCaps(String uri, String method, String contactUid);

	private native void nativeGetServiceCaps(Uri uri);

	private native void nativeClearCaps(String[] uris);

	private native Uri[] nativeGetCapableUris(Uri caps, int filter);

	private native Uri[] nativeGetCapabilities(Uri[] uris);

	private native String[] nativeGetUidsWithCaps(int filter);

	private native void nativeSetIndividualCaps(String uri, int include, int exclude);

	private native void nativeNotifyActivityStarted(int activityId, String uri);

	private native void nativeNotifyActivityStopped(int activityId, String uri);

	private native void nativeLookupUser(String uri);

	private native void nativePublishVolteSetting(String volteSetting);

	private native int nativeGetMyVideoCaps();
}
