package android.aidl.oblafen.buddylist;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class BuddyListImpl
	implements BuddyList
{
	private final String name;

	/**
	 * Buddies are indexed twice: by UID (every buddy) and by URI (only buddies whose URI is
	 * non-null). The two maps can therefore differ in size.
	 */
	private final HashMap uriMap = new HashMap();
	private final HashMap uidMap = new HashMap();

	private String displayName;

	public BuddyListImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns an array of Buddies in the list
	 * @return Buddy array
	 */
	public synchronized Buddy[] getBuddies() {
		Buddy[] result;
		// size() and this array both count uriMap, so a buddy added with a null URI is reachable
		// through getBuddyByUid but never appears here.
		if (0 == uriMap.size())
			result = new Buddy[0];
		else {
			result = new Buddy[uriMap.size()];
			int i = 0;
			for (Iterator iter = uriMap.values().iterator(); iter.hasNext(); )
				result[i++] = (Buddy)iter.next();
			Log.logMessage("BuddyListImpl: getBuddies[", name, "]: size=", result.length);
		}
		return result;
	}

	/**
	 * Add a buddy to the list
	 * @param buddy to add
	 */
	public synchronized void addBuddy(Buddy buddy) {
		// A second buddy with the same UID replaces the first in uidMap, while the first one's URI
		// entry stays in uriMap.
		uidMap.put(buddy.getUID(), buddy);
		String uri = buddy.getUri();
		if (uri != null) uriMap.put(uri, buddy);
		Log.logMessage("BuddyListImpl: addBuddy[", name, "]: uri=", buddy.getUri(), ", size=", uriMap.size());
	}

	/**
	 * Updates the sip uri mapping
	 * @param oldUri old URI to remove from the HashMap
	 */
	public synchronized void updateSipUriMapping(Buddy buddy, String oldUri) {
		// Call this after the buddy's URI has already changed, because the new key is read from
		// the buddy itself. A null new URI is stored as a null key.
		if (oldUri != null) uriMap.remove(oldUri);
		String uri = buddy.getUri();
		uriMap.put(uri, buddy);
	}

	/**
	 * Remove a buddy from the list
	 * @param buddy to remove
	 */
	public synchronized void removeBuddy(Buddy buddy) {
		// Removal uses the buddy's current URI. If the URI changed without updateSipUriMapping,
		// the old URI entry stays in uriMap.
		uidMap.remove(buddy.getUID());
		String uri = buddy.getUri();
		if (uri != null) uriMap.remove(uri);
	}

	/**
	 * Return list's display name
	 * @return displayName String
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets list's display name
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Get a Buddy by URI
	 * @param uri
	 * @return Buddy
	 */
	public synchronized Buddy getBuddy(String uri) {
		return (Buddy)uriMap.get(uri);
	}

	/**
	 * Get a Buddy by UID
	 * @param uid
	 * @return Buddy
	 */
	public synchronized Buddy getBuddyByUid(String uid) {
		return (Buddy)uidMap.get(uid);
	}

	/**
	 * Return the size of the list
	 * @return size
	 */
	public synchronized int size() {
		return uriMap.size();
	}

	/**
	 * Release the buddy list
	 */
	public synchronized void release() {
		Log.logMessage("BuddyListImpl[", name, "]: release");
		uidMap.clear();
		uriMap.clear();
	}
}
