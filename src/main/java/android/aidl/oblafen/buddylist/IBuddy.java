/*
 * Carries a contact's presence, avatar, location, native-contact and social-network data in a
 * Parcelable form that mirrors Buddy. The static newIBuddy and newBuddy convert between the two
 * types by setting the identity fields first and then delegating to updateIBuddy or updateBuddy
 * for the rest; getList applies newIBuddy to every entry of a BuddyList. writeToParcel fixes a
 * field order that IBuddyCreator.createFromParcel must read back in the same sequence. Equality
 * and hashing rest on uri, not on uid.
 */
package android.aidl.oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class IBuddy implements Parcelable
{
	public static final int SNS_NONE = -1;
	public static final int SNS_NO_ACCOUNT = 0;
	public static final int SNS_OFFLINE = 1;
	public static final int SNS_ONLINE = 2;

	public static final int SNS_FACEBOOK = 0;
	public static final int SNS_GOOGLE_TALK = 1;
	public static final int SNS_TWITTER = 2;
	public static final int SNS_NATIVE_SMS = -10;
	/**
	 * NUM_SNS_VALUES matches the length of snsMask and the fixed bound 3 used by every copy loop
	 * below, so changing one means changing all of them.
	 */
	public static final int NUM_SNS_VALUES = 3;

	public static final int PRIVACY_STATUS = 0;
	public static final int PRIVACY_NONE = 1;
	public static final int PRIVACY_LOCATION = 2;

	/**
	 * These values and the HAS_ values are distinct powers of two, so they can be OR-ed together;
	 * for example 1 | 4 gives 5.
	 */
	public static final int ACTIVITY_IN_LOBBY = 1;
	public static final int ACTIVITY_PLAYING = 2;
	public static final int ACTIVITY_IN_CALL = 4;

	public static final int PRESENCE_STATUS_OFFLINE = 0;
	public static final int PRESENCE_STATUS_BUSY = 1;
	public static final int PRESENCE_STATUS_ONLINE = 2;
	public static final int PRESENCE_STATUS_HYPER = 3;

	public static final int HAS_MMTEL_VOICE = 1; 
	public static final int HAS_PTT = 2; 
	public static final int HAS_MMTEL_VIDEO = 4; 

	public static final byte KIND_IMS = 0;
	public static final byte KIND_SNAS = 1;
	public static final byte KIND_NATIVE = 2;

	/**
	 * Android's Parcel machinery looks up this public static field by name to rebuild instances,
	 * and here it hands the work to IBuddyCreator.
	 */
	public static final Parcelable.Creator CREATOR = new IBuddyCreator();

	/**
	 * uid is final and is set only by the constructors, so updateFrom and the static update
	 * helpers can never change a buddy's uid.
	 */
	private final String uid;
	private String displayName;

	public String presenceDisplayName = "";
	public int presenceStatus = PRESENCE_STATUS_OFFLINE; 
	public int activity = 0;
	public String avatarURL = "";
	public String avatarETag;
	public String currentGame;
	public long idleSince = -1;
	public int serviceCaps = 0;
	public String livecastURL = null;
	public String tagLine;
	/**
	 * Has no setter in this class; newIBuddy and IBuddyCreator assign it directly from within the
	 * package.
	 */
	String uri;
	public byte kind = KIND_IMS;
	public boolean hasVcardConflict;
	public int importedFrom = -1;
	public double latitude = 0;
	public double longitude = 0;
	public boolean geoValid = false;
	/**
	 * Always three elements; every copy routine writes into the destination's existing array
	 * element by element, so two objects never share one mask array.
	 */
	public int[] snsMask = new int[3];
	public int privacy = PRIVACY_STATUS;

	public int nativeCid = -1;
	public String nativeLookupKey;
	public String unknownContactName = "unknown";
	public String nativeAccountType;

	public long timestamp;
	public String homepageURL;
	public int tzOffset;
	public String placeType;
	public HashMap socialNetworks; 
	int rlmiState;

	/**
	 * After copying the identity fields it relies on updateFrom, so the fields updateFrom skips
	 * (kind, privacy, importedFrom, the native fields and socialNetworks) keep their defaults in
	 * the copy.
	 */
	public IBuddy(IBuddy src) {
		this.uid = src.uid;
		this.uri = src.uri;
		this.displayName = src.displayName;
		this.unknownContactName = src.unknownContactName;
		updateFrom(src);
	}
	
	public IBuddy(String uid) {
		this.uid = uid;
		this.unknownContactName = "unknown";
	}

	/**
	 * Copies presence, profile and location state but leaves uid, uri, displayName, kind, privacy,
	 * importedFrom, the native fields and socialNetworks as they were.
	 */
	public void updateFrom(IBuddy src) {
		this.presenceDisplayName = src.presenceDisplayName;
		this.presenceStatus = src.presenceStatus;
		this.tagLine = src.tagLine;
		this.activity = src.activity;
		this.currentGame = src.currentGame;
		this.avatarURL = src.avatarURL;
		this.avatarETag = src.avatarETag;
		this.idleSince = src.idleSince;
		this.serviceCaps = src.serviceCaps;
		this.latitude = src.latitude;
		this.longitude = src.longitude;
		this.geoValid = src.geoValid;
		this.livecastURL = src.livecastURL;
		this.timestamp = src.timestamp;
		this.homepageURL = src.homepageURL;
		this.tzOffset = src.tzOffset;
		this.placeType = src.placeType;
		this.rlmiState = src.rlmiState;
		for (int i = 0; i < 3; i++)
			this.snsMask[i] = src.snsMask[i];
	}

	/**
	 * Narrower than updateFrom: it takes only presenceDisplayName and the three snsMask entries
	 * from src.
	 */
	public void updateSNASOnly(IBuddy src) {
		this.presenceDisplayName = src.presenceDisplayName;
		for (int i = 0; i < 3; i++)
			this.snsMask[i] = src.snsMask[i];
	}

	public String getUID() {
		return uid;
	}

	public String getUri() {
		return uri;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Sets the latitude and longitude
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void setGPSLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.geoValid = true;
	}

	@Override
	public boolean equals(Object o) {
		// Two buddies with different uids but the same uri compare equal, and hashCode uses the
		// same key, so the pair stays consistent for use in hash collections.
		return (o instanceof IBuddy)
			? uri.equals(((IBuddy)o).getUri())
			: false;
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the wire format, so any field added, removed or moved here must
	 * be changed at the same point in createFromParcel. geoValid is sent as 1 or 0, and
	 * socialNetworks is not written.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uid);
		out.writeString(unknownContactName);

		out.writeString(uri);
		out.writeString(displayName);
		out.writeInt(activity);
		out.writeString(avatarETag);
		out.writeString(avatarURL);
		out.writeString(currentGame);
		out.writeLong(idleSince);
		out.writeInt(geoValid ? 1 : 0);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(livecastURL);
		out.writeString(presenceDisplayName);
		out.writeInt(presenceStatus);
		out.writeInt(privacy);
		out.writeInt(serviceCaps);
		out.writeIntArray(snsMask);
		out.writeString(tagLine);

		out.writeInt(importedFrom);
		out.writeByte(kind);
		out.writeString(nativeLookupKey);
		out.writeInt(nativeCid);
		out.writeString(nativeAccountType);

		out.writeLong(timestamp);					
		out.writeString(homepageURL);					
		out.writeInt(tzOffset);					
		out.writeString(placeType);					
		out.writeInt(rlmiState);					
	}

	/**
	 * Returns null for a null input; the uri and display name are set before updateIBuddy runs
	 * because that helper does not copy them.
	 */
	public static IBuddy newIBuddy(Buddy nBuddy) {
		IBuddy result = null;
		if (nBuddy != null) {
			result = new IBuddy(nBuddy.getUID());
			result.uri = nBuddy.getUri();
			result.setDisplayName(nBuddy.getDisplayName());
			updateIBuddy(nBuddy, result);
		}
		return result;
	}

	public static Buddy newBuddy(IBuddy iBuddy) {
		Buddy result = null;
		if (iBuddy != null) {
			result = new Buddy(iBuddy.uid);
			result.setUri(iBuddy.uri);
			result.setDisplayName(iBuddy.getDisplayName());
			updateBuddy(iBuddy, result);
		}
		return result;		
	}

	/**
	 * Unlike updateIBuddy, it also overwrites the target's uri. socialNetworks is assigned by
	 * reference, so both objects then point to the same map.
	 */
	public static void updateBuddy(IBuddy iBuddy, Buddy nBuddy) {
		nBuddy.setUri(iBuddy.getUri());
		nBuddy.presenceDisplayName = iBuddy.presenceDisplayName;
		nBuddy.presenceStatus = iBuddy.presenceStatus;
		nBuddy.tagLine = iBuddy.tagLine;
		nBuddy.activity = iBuddy.activity;
		nBuddy.currentGame = iBuddy.currentGame;
		nBuddy.avatarURL = iBuddy.avatarURL;
		nBuddy.avatarETag = iBuddy.avatarETag;
		nBuddy.idleSince = iBuddy.idleSince;
		nBuddy.serviceCaps = iBuddy.serviceCaps;
		nBuddy.latitude = iBuddy.latitude;
		nBuddy.longitude = iBuddy.longitude;
		nBuddy.geoValid = iBuddy.geoValid;
		nBuddy.livecastURL = iBuddy.livecastURL;
		nBuddy.importedFrom = iBuddy.importedFrom;
		nBuddy.kind = iBuddy.kind;
		nBuddy.privacy = iBuddy.privacy;
		nBuddy.nativeCid = iBuddy.nativeCid;
		nBuddy.nativeLookupKey = iBuddy.nativeLookupKey;
		nBuddy.nativeAccountType = iBuddy.nativeAccountType;

		nBuddy.timestamp = iBuddy.timestamp;
		nBuddy.homepageURL = iBuddy.homepageURL;
		nBuddy.tzOffset = iBuddy.tzOffset;
		nBuddy.placeType = iBuddy.placeType;
		nBuddy.socialNetworks = iBuddy.socialNetworks;
		nBuddy.rlmiState = iBuddy.rlmiState;
		for (int i = 0; i < 3; i++)
			nBuddy.snsMask[i] = iBuddy.snsMask[i];
	}

	public static void updateIBuddy(Buddy nBuddy, IBuddy iBuddy) {
		iBuddy.presenceDisplayName = nBuddy.presenceDisplayName;
		iBuddy.presenceStatus = nBuddy.presenceStatus;
		iBuddy.tagLine = nBuddy.tagLine;
		iBuddy.activity = nBuddy.activity;
		iBuddy.currentGame = nBuddy.currentGame;
		iBuddy.avatarURL = nBuddy.avatarURL;
		iBuddy.avatarETag = nBuddy.avatarETag;
		iBuddy.idleSince = nBuddy.idleSince;
		iBuddy.serviceCaps = nBuddy.serviceCaps;
		iBuddy.latitude = nBuddy.latitude;
		iBuddy.longitude = nBuddy.longitude;
		iBuddy.geoValid = nBuddy.geoValid;
		iBuddy.livecastURL = nBuddy.livecastURL;
		iBuddy.importedFrom = nBuddy.importedFrom;
		iBuddy.kind = nBuddy.kind;
		iBuddy.privacy = nBuddy.privacy;
		iBuddy.nativeCid = nBuddy.nativeCid;
		iBuddy.nativeLookupKey = nBuddy.nativeLookupKey;
		iBuddy.nativeAccountType = nBuddy.nativeAccountType;
		iBuddy.timestamp = nBuddy.timestamp;
		iBuddy.homepageURL = nBuddy.homepageURL;
		iBuddy.tzOffset = nBuddy.tzOffset;
		iBuddy.placeType = nBuddy.placeType;
		iBuddy.socialNetworks = nBuddy.socialNetworks;
		iBuddy.rlmiState = nBuddy.rlmiState;
		for (int i = 0; i < 3; i++)
			iBuddy.snsMask[i] = nBuddy.snsMask[i];
	}

	/**
	 * Produces one IBuddy per element of the array returned by getBuddies, in the same order; an
	 * empty list gives an empty ArrayList.
	 */
	public static List getList(BuddyList nList) {
		Buddy[] nBuddies = nList.getBuddies();
		ArrayList result = new ArrayList(nBuddies.length);
		for (int i = 0; i < nBuddies.length; i++) {
			result.add(newIBuddy(nBuddies[i]));
		}
		return result;
	}
}
