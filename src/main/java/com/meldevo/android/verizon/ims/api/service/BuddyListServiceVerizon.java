/*
 * Video-calling state for other users is resolved through EABService and pushed to registered
 * BuddyListListeners. getVideoCallingServiceState reads capabilityMap, which is keyed by the user
 * part of a URI. When the entry is missing or older than 60 seconds, it asks
 * EABService.getCapabilities, with this object as listener, and returns 0 meanwhile. The answer
 * arrives in onServiceCapabilityAndAvailabilityReceived, which turns each profile's "videocall"
 * value and availability into state 0, 1 or 2. It may first ask EABService.getAvailability, then
 * stores the state and notifies listeners with the previous and new masks computed by
 * getCachedCaps.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;

import verizon.net.sip.EABService;
import verizon.net.sip.SipProfile;

/**
 * Bridges the Oblafen buddy-list API to EABService: only video-calling capability is served, cached
 * per phone number and pushed to listeners as Oblafen capability bits. Most other BuddyService
 * methods return null, false, 0 or empty arrays.
 */
public class BuddyListServiceVerizon extends EABService.Listener implements BuddyService {

	/**
	 * Always enable the video button?
	 */
	private static final boolean IS_VIDEO_ALWAYS_ON = false;

	/**
	 * Sent as the service id in both EABService requests; the serviceId handed back to the
	 * callback is only logged, not compared with this.
	 */
	private static final String SERVICE_ID_VIDEO_CALL = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.mmtel";

	/**
	 * Compared with SipProfile.getAvailability(); only OPEN and CLOSED are tested, so this value
	 * and any other code take the branch that re-queries availability.
	 */
	private static final int AVAILABILITY_UNKNOWN = 2;

	private static final int AVAILABILITY_CLOSED = 1;

	private static final int AVAILABILITY_OPEN = 0;

	/**
	 * Used only by reformatUri, to normalise the number found in each EAB profile.
	 */
	private OblafenClientVerizon oblafenClientVerizon;
	/**
	 * Key is Uri.getUsername() of a URI; the value holds state 0, 1 or 2 and the time it was
	 * stored. Stale entries are never removed, only ignored by the freshness check and replaced by
	 * the next answer.
	 */
	private Map<String, CapabilityCache> capabilityMap;

	public BuddyListServiceVerizon(OblafenClientVerizon oblafenClientVerizon) {
		super();
		this.oblafenClientVerizon = oblafenClientVerizon;
		capabilityMap = new HashMap<String, CapabilityCache>(50);
	}

	// ----------------------------------
	// BuddyList Method Overriding Section
	// ----------------------------------
	public BuddyList getBuddyList() {
		// No buddy list is held, so this is null and isBuddyListAvailable reports false.
		return null;
	}

	public BuddyList getSnasList() {
		return null;
	}

	public boolean isBuddyListAvailable() {
		return false;
	}

	public String getBuddyListFailureReason() {
		return null;
	}

	public Buddy addBuddy(int i, String uri, String firstName, int j) {
		return null;
	}

	public void removeBuddy(Buddy buddy) {

	}

	public Buddy getMyself() {
		return null;
	}

	public void publishMyPresence(int status, String deviceType, int imCap) {

	}

	public void publishMyPresence() {

	}

	public void setUserIdle(boolean started, long afkTime) {

	}

	public void startHyperAvailability() {

	}

	public void subscribeToContacts(boolean showPopUpMessageIfFail) {

	}

	public void subscribeExplicitly(String uri) {

	}

	public Buddy getBuddy(String uri, boolean add, boolean doSubscribe) {
		return null;
	}

	public Buddy getBuddyInfo(String uri) {
		return null;
	}

	/**
	 * Copying to an array lets a listener add or remove listeners while fireOnServiceCapChanged
	 * iterates, without a ConcurrentModificationException on the list.
	 */
	private BuddyListListener[] getListeners() {
		return (BuddyListListener[]) listeners.toArray(new BuddyListListener[listeners.size()]);
	}

	/**
	 * Raw list of BuddyListListener; addBuddyListListener keeps it free of duplicates.
	 */
	private List listeners = new ArrayList(3);

	public void addBuddyListListener(BuddyListListener listener) {
		// contains uses equals, so adding an equal listener twice still registers it once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeBuddyListListener(BuddyListListener listener) {
		listeners.remove(listener);
	}

	public void requestSNContactList() {

	}

	public void submitSNContactList(BuddyList list) {

	}

	public int postSNCommand(String buddyListString) {
		return 0;
	}

	public int postSNFile(String uri, String commandAndPayloadString) {
		return 0;
	}

	public int getBuddyPermissions(String uri) {
		return 0;
	}

	public void setBuddyPermissions(String uri, int permission) {

	}

	public void resetBuddies() {

	}

	public String[] getBuddiesWithPermissions(int permissions) {
		return new String[0];
	}

	public Watcher[] getWatcherList() {
		return new Watcher[0];
	}

	private void getAvailability(Uri uri) {
		// Called only from the capability callback when availability is neither open nor closed;
		// because this object is the listener, the answer re-enters
		// onServiceCapabilityAndAvailabilityReceived for that number.
		boolean requestSubmitted = EABService.getAvailability(
				new String[] { uri.getValue() }, SERVICE_ID_VIDEO_CALL, this);
		Log.log("BuddyListServiceVerizon: discoverServiceCaps: uri=", uri.getValue(),
				", getAvailability: requestSubmitted=", requestSubmitted);
	}

	public void discoverServiceCaps(Uri uri) {
		// Only logs; capability requests are made on demand by getVideoCallingServiceState
		// instead.
		Log.log("BuddyListServiceVerizon: discoverServiceCaps: no longer needed on Enhanced");
	}

	public void discoverServiceCapsWithUid(Uri uri, String uid) {
		Log.log("BuddyListServiceVerizon: discoverServiceCaps: uri=",
				uri.getValue(), ", uid=", uid);
		// Logs uri and uid, then ends in the single-argument overload, which only logs.
		discoverServiceCaps(uri);
	}

	public void discoverServiceCaps(Uri uri, String discoveryMethod) {
		Log.log("BuddyListServiceVerizon: discoverServiceCaps: uri=",
				uri.getValue(), ", discoveryMethod=", discoveryMethod);
		// Same as the uid variant: the discovery method is logged and nothing is requested.
		discoverServiceCaps(uri);
	}

	public void loadServiceCaps(Uri uri) {

	}

	public Uri getCachedUri(String uid) {
		return null;
	}

	/**
	 * An empty array rather than null lets callers loop without a null check; the same holds for
	 * getCapabilities and getUidsWithCaps.
	 */
	public Uri[] getCapableUris(int serviceCaps) {
		return new Uri[0];
	}

	/**
	 * The local user's own video caps are always reported as 0.
	 */
	public int getMyVideoCaps() {
		return 0;
	}

	public Uri getMyselfUri() {
		return null;
	}

	public void setIndividualCaps(String uid, int individualCaps, int mask) {

	}

	public void notifyActivityStarted(int startedStop, String s) {

	}

	public void notifyActivityStopped(int startedStop, String s) {

	}

	public void publishVolteSetting(String newState) {

	}

	public Uri[] getCapabilities(Uri[] uris) {
		return new Uri[0];
	}

	public String[] getUidsWithCaps(int caps) {
		return new String[0];
	}

	public void discoverUserNetwork(Uri uri) {

	}

	public boolean hasDiscoveryUserNetworkResult(Uri uri) {
		return false;
	}

	public String getMccForUri(Uri uri) {
		return null;
	}

	public boolean isSameNetwork(Uri uri) {
		return false;
	}

	public void setPresenceDisplayName(String newName) {

	}

	public void subscribeToPollList() {

	}

	public Map getSocialNetworkIdentities(String uid) {
		return null;
	}

	public int getNewXdmsRequestId() {
		return 0;
	}

	public void fireOnConfigurationChangedEvent() {

	}

	public void discoverServiceCapsForMMTelCall(String uri) {

	}

	// we don't actually manage any state at this level yet
	public String getName() {
		return null;
	}

	public int getState() {
		return 0;
	}

	public void terminate() {

	}

	public void onConnectionStateChanged(int level) {

	}

	public void onInit(OblafenClient client) {

	}

	public void onProvisioned() {

	}

	public void onSignIn() {

	}

	public void onSignOut() {

	}

	@Override
	public boolean isVideoCallingServiceProvisioned() {
		// Always returns TRUE
		Log.log("BuddyListServiceVerizon: isVideoCallingServiceProvisioned: always return TRUE");
		return true;
	}

	/**
	 * <p>
	 * Gets the current status of video service for a given buddy URI.
	 * </p>
	 * <p>
	 * Returns the cached state while it is fresh. Otherwise the capabilities
	 * of the buddy are requested and 0 is returned until they arrive.
	 * </p>
	 * 
	 * @param uri
	 * @return the video service state, 0 if none is known
	 */
	@Override
	public int getVideoCallingServiceState(Uri uri) {
		int videoServiceState = 0;

		// A null uri returns 0 without sending any request.
		if (uri != null) {
			Log.log("BuddyListServiceVerizon: getVideoCallingServiceState: uri=", uri.getValue());
			// The lookup uses only the user part, so two URIs with the same username share one
			// cache entry.
			CapabilityCache videoCapCache = capabilityMap.get(uri.getUsername());

			// Missing or stale entries, meaning stored 60000 ms or more ago, trigger a fresh
			// capability request. Its boolean result is only logged, so a failed submit still
			// returns 0.
			if (videoCapCache == null || videoCapCache.isFresh() == false) {
				Log.log("BuddyListServiceVerizon: getVideoCallingServiceState: no cached caps or too old, assumes video always disabled by default");

				// Query capability on-demand.
				boolean requestSubmitted = EABService.getCapabilities(
						new String[] { uri.getValue() }, SERVICE_ID_VIDEO_CALL, this);
				Log.log("BuddyListServiceVerizon: getVideoCallingServiceState: requestSubmitted=",
						requestSubmitted);

				// Callers get 0 until the answer is cached; the update reaches them through
				// onServiceCapsUpdated, so a UI should listen rather than poll.
				videoServiceState = 0;
			} else {
				// Cached state is 0, 1 or 2 as set by the capability callback.
				videoServiceState = videoCapCache.capability;
				Log.log("BuddyListServiceVerizon: getVideoCallingServiceState: use cached value: ",
						videoServiceState);
			}

			Log.log("BuddyListServiceVerizon: getVideoCallingServiceState: uri=", uri.getValue(),
					", outputValue=", videoServiceState);
		}

		return videoServiceState;
	}

	public void onCapabilityAndAvailabilityPublished(int errorCode) {
		Log.log("BuddyListServiceVerizon: onCapabilityAndAvailabilityPublished: errorCode=", errorCode);
	}

	public void onServiceCapabilityAndAvailabilityReceived(int errorCode,
			String serviceId, SipProfile[] result, String[] presenceDocument) {
		// Catching Throwable keeps any failure inside this callback; errors are only printed and
		// not seen by EABService.
		try {
			Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: errorCode=",
					errorCode, ", serviceId=", serviceId);

			if (presenceDocument == null) {
				Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: presenceDocument=null");
			} else {
				Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: presenceDocument="
						+ TextUtils.join(", ", presenceDocument));
			}

			// With a null result nothing is cached and no listener is notified.
			if (result == null) {
				Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: result=null");
			} else {
				Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: result="
						+ TextUtils.join(", ", result));

				// Each profile updates its own cache entry and fires its own notification.
				for (SipProfile p : result) {
					Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: profile.getAvailability()="
							+ p.getAvailability());
					Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: profile.getCapabilities()="
							+ p.getCapabilities());
					Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: profile.getUriString()="
							+ p.getUriString());

					// availability = CLOSED (1), OPEN (0), UNKNOWN (2)
					int availability = p.getAvailability();
					Bundle capabilities = p.getCapabilities();
					String uri = p.getUriString();

					// A profile without a capabilities Bundle, or without a URI, is skipped with
					// no cache update and no notification.
					if (capabilities != null) {
						String videoCallCap = capabilities.getString("videocall",
								null);
						Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: availability=",
								availability, ", videoCallCap=", videoCallCap,
								", uri=", uri);

						if (uri != null) {
							// The number is reformatted so the cache key comes from the same
							// formatted form each time; if formatting throws, the raw URI string
							// is used.
							String uri2  = reformatUri(uri);
							
							Uri newUri = new Uri(uri2);
							String uriString = newUri.getValue();

							// Anything but "full", including a missing "videocall" key, leaves
							// state 0, which is still cached and reported.
							int videoServiceState = 0;

							// Calling equalsIgnoreCase on the literal keeps a null videoCallCap
							// from throwing.
							if ("full".equalsIgnoreCase(videoCallCap)) {
								if (availability == AVAILABILITY_OPEN) {
									// Open gives 2 and closed gives 1; for example availability 0
									// with "full" yields 2, which getCachedCaps turns into
									// 0x3000C200.
									videoServiceState = 2;
								}
								else if (availability == AVAILABILITY_CLOSED) {
									videoServiceState = 1;
								}// else AVAILABILITY_UNKNOWN!
								else {
									Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: getAvailability() and return");
									// This return leaves the whole callback, so profiles after
									// this one in result are not handled in this call, and nothing
									// is cached for this one until the availability answer comes
									// back.
									getAvailability(new Uri(uri2));

									// waits for the availability result
									// before we continue further
									return;
								}
							}

							// Read before the put so listeners receive the mask from the previous
							// fresh entry, or 0 if none; the new mask is read back from the cache
							// after the put.
							int oldCaps = getCachedCaps(uriString);
							Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: videoServiceState=",
									videoServiceState, ", uri=", uri2);

							// update cached videoservice state
							capabilityMap.put(newUri.getUsername(),
									new CapabilityCache(videoServiceState));

							// take the new caps from the updated cache
							newUri.serviceCaps = getCachedCaps(uriString);
							Log.log("BuddyListServiceVerizon: onServiceCapabilityAndAvailabilityReceived: uri=",
									newUri.getValue(), ", newCaps=", newUri.serviceCaps,
									", oldCaps=", oldCaps);

							// notify the listeners
							fireOnServiceCapChanged(false, newUri, oldCaps);
						}
					}
				}
			}
		} catch (Throwable e) {
			// The error is printed and swallowed; profiles not yet handled in this call are
			// dropped.
			e.printStackTrace();
		}
	}

	/**
	 * Formats the URI from the phone number of the given URI. Returns the
	 * given URI unchanged if formatting fails.
	 * @param uri
	 */
	private String reformatUri(String uri) {
		// Default result, so any parsing or formatting failure returns the input unchanged.
		String formattedUri = uri;
		
		try {
			Uri newUri = new Uri(uri);
			String number = newUri.getUsername();
			// The user part of the parsed URI is handed to the client as the phone number; its
			// formatted URI replaces the input.
			formattedUri = oblafenClientVerizon.formatUriFromPhoneNumber(number, 3);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return formattedUri;
	}

	/**
	 * <p>Gets the cached VideoService, 0 if none is cached or it is too old</p>
	 * @param uri, uri of other user in URI format
	 */
	private int getCachedVideoService(String uri) {
		// Parsing the string and taking its username gives the same key the callback stores under.
		CapabilityCache videoCapCache = capabilityMap.get(new Uri(uri).getUsername());

		int videoServiceState = 0;
		// A stale or missing entry counts as 0, no video.
		if (videoCapCache != null && videoCapCache.isFresh()) {
			videoServiceState = videoCapCache.capability;
		} else {
			videoServiceState = 0;
		}

		Log.log("BuddyListServiceImpl: getCachedVideoService: uri=", uri,
				", videoServiceState=", videoServiceState);
		return videoServiceState;
	}

	/**
	 * Converts Verizon capabilities videoServiceState to Oblafen API capability values
	 * @param uri
	 */
	private int getCachedCaps(String uri) {
		int videoServiceState = getCachedVideoService(uri);
		
		
		int capsBitMask = 0;
		// Oblafen API value's for video state
		if(videoServiceState == 1) {
			// State 1 maps to 0x30000200 and state 2 to 0x3000C200; state 0 and any other value
			// stay 0.
			capsBitMask = 0x30000200;
		} else if(videoServiceState == 2) {
			capsBitMask = 0x3000C200;
		}

		Log.log("BuddyListServiceImpl: getCachedVideoService: uri=", uri,
				", capsBitMask=", capsBitMask);
		return capsBitMask;
	}

	private void fireOnServiceCapChanged(boolean areMine, Uri uri, int oldCaps) {
		// Iterates a snapshot, and each listener is wrapped on its own so one that throws does not
		// stop the rest from being told.
		for (BuddyListListener listener : getListeners()) {
			try {
				listener.onServiceCapsUpdated(areMine, uri, oldCaps);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
