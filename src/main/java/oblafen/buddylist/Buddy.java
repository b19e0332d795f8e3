/*
 * Holds a contact's identity together with presence, capability, location, avatar, social-network
 * and subscription data, mostly as public fields, plus integer constants for their values.
 * Identity is the final uid, which alone decides equals and hashCode, while the uri decides
 * validity and anonymity by its domain suffix. The copy constructor and the updateFrom,
 * updateHardStateOnly and updateSNASOnly methods each copy a different subset of fields from
 * another instance.
 */
package oblafen.buddylist;

import java.util.HashMap;

/**
 * Represents a contact in the buddy list.
 * 
 */
public class Buddy {

    /**
     * May be null; hasUri, hasValidUri and isAnonymous then all return false.
     */
    protected String uri;

    // NOTE: if you add/remove fields here, do not forget to update updateFrom()
    // and updateHardStateOnly() methods
    public static final int SNS_NONE = -1;
    public static final int SNS_NO_ACCOUNT = 0;
    public static final int SNS_OFFLINE = 1;
    public static final int SNS_ONLINE = 2;
    public static final int SNS_FACEBOOK = 0;
    public static final int SNS_GOOGLE_TALK = 1;
    public static final int SNS_TWITTER = 2;
    /**
     * Length of snsMask and the number of elements each update method copies into it.
     */
    public static final int NUM_SNS_VALUES = 3;
    public static final int INVALID_TIMEZONE_OFFSET = -999;
    // Native SMS SN
    public static final int SNS_NATIVE_SMS = -10;
    /**
     * Suffixes matched against the end of a uri by isValidUri and isAnonymous.
     */
    public static String DOMAIN_FACEBOOK = "@facebook.com";
    public static String DOMAIN_TWITTER = "@twitter.com";
    public static String DOMAIN_GOOGLE = "@gmail.com";
    public static String DOMAIN_NATIVE = "@native.com";
    public static String DOMAIN_ANONYMOUS = "@anonymous.invalid";
    public static final byte KIND_IMS = 0;
    public static final byte KIND_SNAS = 1;
    public static final byte KIND_NATIVE = 2;
    /**
     * Single-bit values, so several activities can be held in the activity field at once.
     */
    public static final int ACTIVITY_IN_LOBBY = 0x01;
    public static final int ACTIVITY_PLAYING = 0x02;
    public static final int ACTIVITY_IN_CALL = 0x04;
    /**
     * Each capability constant here is a single distinct bit, so any combination fits in the int
     * serviceCaps.
     */
    public static final int HAS_VIDEO_SHARE_OUTSIDE_CALL = 0x0004;
    public static final int HAS_IMAGE_SHARE = 0x0008;
    public static final int HAS_VIDEO_SHARE = 0x0010;
    public static final int HAS_FILE_TRANSFER = 0x0020;
    public static final int HAS_IM_SESSION = 0x0040;
    public static final int HAS_PRESENCE = 0x0080;
    public static final int HAS_PS_DISCOVERY = 0x0100;
    public static final int HAS_VOLTE = 0x0200;
    public static final int HAS_SUMMIT_EXTENSIONS = 0x0400;
    public static final int HAS_RCSE = 0x0800;
    public static final int HAS_VF_VOICE = 0x1000;
    public static final int HAS_VF_VIDEO = 0x2000;
    public static final int HAS_VOLTE_VOICE = 0x8000;
    public static final int HAS_VOLTE_VIDEO = 0x4000;
    public static final int HAS_GEO_PUSH = 0x10000;
    /**
     * if this capability is present, the device is VoLTE registered, but the MMTel IMS network is not reachable
     * (but PS network is): if the user tries to initiate a Voice Call, add HAS_VOLTE_VOICE_OFFLINE capability
     * to initiate the call (using HTTP, non RTP transport): if Video Call is requested, add HAS_VOLTE_VIDEO_OFFLINE
     * capability
     */
    public static final int HAS_VOLTE_VOICE_OFFLINE = 0x10000000;
    public static final int HAS_VOLTE_VIDEO_OFFLINE = 0x20000000;
    public static final int HAS_GEO_PULL_ST = 0x200000;
    public static final int HAS_COOL_VOICE = 0x400000;
    public static final int HAS_FILE_TRANSFER_STANDFW_HTTP = 0x800000;
    public static final int HAS_RCS_INFERRED = 0x1000000;
    public static final int PRIVACY_STATUS = 0;
    public static final int PRIVACY_NONE = 1;
    public static final int PRIVACY_LOCATION = 2;
    public static final int PRIVACY_BLOCKED = 3;
    public static final int PRIVACY_REVOKED = 4;
    public static final int PRIVACY_RCS_POLL = 5;
    public static final int PRIVACY_RCS_POLL_SPI = 6;
    public static final int PRIVACY_UNKNOWN = -1;
    public static final String SOCIAL_NETWORK_FACEBOOK = "facebook";
    public static final String SOCIAL_NETWORK_TWITTER = "twitter";
    public static final String SOCIAL_NETWORK_YAHOO = "yahoo";
    
    public int presenceStatus = PRESENCE_STATUS_OFFLINE;
    public String presenceDisplayName = "";
    public long idleSince = -1;
    public long timestamp = 0;
    public int activity = 0;
    // geoloc fields
    public double latitude = 0.0, longitude = 0.0;
    // Native SMS field
    public int nativeCid = -1;
    public String nativeLookupKey;
    public String nativeAccountType;
    public boolean geoValid = false;
    public Object tag;
    public byte kind = KIND_IMS;
    public int rlmiState;
    public static final int RLMI_STATE_UNKNOWN = 0;
    public static final int RLMI_STATE_PENDING = 1;
    public static final int RLMI_STATE_ACTIVE = 2;
    public static final int RLMI_STATE_TERMINATED = 3;
    public static final int PRESENCE_STATUS_OFFLINE = 0;
    public static final int PRESENCE_STATUS_ONLINE = 2;
    public static final int PRESENCE_STATUS_BUSY = 1;
    public static final int PRESENCE_STATUS_HYPER = 3;
    public static final int PRESENCE_STATUS_AWAY = 4;
    public static final int PRESENCE_STATUS_UNAVAILABLE = 5;
    public static final int PRESENCE_STATUS_IN_MEETING = 6;
    public static final int PRESENCE_NO_STATUS = -1;
    public String placeType;
    public String avatarURL = "";
    public String avatarETag;
    public String tagLine;
    public String currentGame;
    public String livecastURL = null;
    public String homepageURL = null;
    public long deltaWithLocalTime = 0;
    public int importedFrom = -1;
    /**
     * Raw map whose reference updateFrom copies, so both buddies then share one map object.
     */
    public HashMap socialNetworks;  
    public int serviceCaps = 0;
    /**
     * The update methods copy into this array element by element rather than sharing the other
     * buddy's array.
     */
    public int[] snsMask = new int[Buddy.NUM_SNS_VALUES];
    public int tzOffset = 999;
    public String tzName;
    /**
     * Sole identity: equals and hashCode use only this value, so it must be non-null for them to
     * work.
     */
    private final String uid;
    private String displayName;
    public String unknownContactName;
    public boolean hasVcardConflict;
    public static final int SUBSCRIPTION_STATE_UNKNOWN = 0;
    public static final int SUBSCRIPTION_STATE_PENDING = 1;
    public static final int SUBSCRIPTION_STATE_ACTIVE = 2;
    public static final int SUBSCRIPTION_STATE_TERMINATED = 3;
    public int subscriptionState = SUBSCRIPTION_STATE_UNKNOWN;

    public String subscriptionReason;
    public int privacy = PRIVACY_STATUS;

    public Buddy(String uid) {
        this.uid = uid;
        // A new buddy starts with unknownContactName set to "unknown" and every other field at its
        // default.
        unknownContactName = "unknown";
    }

    public Buddy(Buddy from) {
        // Identity and name fields are copied here because updateFrom skips them; the copy is
        // equal to its source since the uid matches.
        this.uid = from.uid;
        this.uri = from.uri;
        this.displayName = from.displayName;
        unknownContactName = from.unknownContactName;
        updateFrom(from);
    }

    public void updateFrom(Buddy other) {
        // Overwrites presence, capability, location, avatar and link fields; uid, uri, names,
        // native contact data, kind, tag, privacy, subscription fields and tzName keep this
        // buddy's values.
        this.presenceDisplayName = other.presenceDisplayName;
        this.presenceStatus = other.presenceStatus;
        this.tagLine = other.tagLine;
        this.activity = other.activity;
        this.currentGame = other.currentGame;
        this.avatarURL = other.avatarURL;
        this.avatarETag = other.avatarETag;
        this.idleSince = other.idleSince;
        this.serviceCaps = other.serviceCaps;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.geoValid = other.geoValid;
        this.livecastURL = other.livecastURL;
        this.homepageURL = other.homepageURL;
        this.timestamp = other.timestamp;
        this.tzOffset = other.tzOffset;
        this.placeType = other.placeType;
        this.socialNetworks = other.socialNetworks;
        this.rlmiState = other.rlmiState;
        for (int i = 0; i < Buddy.NUM_SNS_VALUES; i++)
            this.snsMask[i] = other.snsMask[i];
    }

    public void updateHardStateOnly(Buddy other) {
        // Copies only the tagline, avatar and homepage fields, leaving presence and everything
        // else untouched.
        this.tagLine = other.tagLine;
        this.avatarURL = other.avatarURL;
        this.avatarETag = other.avatarETag;
        this.homepageURL = other.homepageURL;
    }

    public void updateSNASOnly(Buddy from) {
        // Copies the presence display name and the per-network mask, nothing else.
        this.presenceDisplayName = from.presenceDisplayName;
        for (int i = 0; i < Buddy.NUM_SNS_VALUES; i++)
            this.snsMask[i] = from.snsMask[i];
    }

    public String getUID() {
        return uid;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGPSLocation(double lat, double lon) {
        latitude = lat;
        longitude = lon;
        geoValid = true;
    }

    public boolean hasUri(String uri2) {
        // Exact, case-sensitive comparison; false when either uri is null, even when both are.
        boolean same = false;
        if (uri != null && uri2 != null) {
            same = uri.equals(uri2);
        }
        return same;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Buddy) {
            // Compares uid alone, so buddies with different uri or presence are still equal; a
            // null uid here throws NullPointerException.
            return uid.equals(((Buddy)o).getUID());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    public boolean hasValidUri() {
        return isValidUri(uri);
    }

    public static boolean isValidUri(String uri) {
        if (uri != null) {
            if (uri.endsWith(Buddy.DOMAIN_FACEBOOK) || uri.endsWith(Buddy.DOMAIN_GOOGLE) ||
                uri.endsWith(Buddy.DOMAIN_TWITTER) || uri.endsWith(Buddy.DOMAIN_NATIVE) ||
                    uri.endsWith(Buddy.DOMAIN_ANONYMOUS))
                return false;
            return true;
        }

        return false;
    }

    public boolean isAnonymous() {
        if (uri != null) {
            return uri.endsWith(Buddy.DOMAIN_ANONYMOUS);
        }
        return false;
    }

    public boolean isNative() {
        // Needs both a contact id of 0 or more and a non-null lookup key.
        return nativeCid > -1 && nativeLookupKey != null;
    }
    
    public static boolean hasPresence(int status) {
        // True for online, offline, unavailable and in-meeting; busy, hyper, away and no-status
        // give false.
        return status == PRESENCE_STATUS_ONLINE || status == PRESENCE_STATUS_OFFLINE ||
            status == PRESENCE_STATUS_UNAVAILABLE || status == PRESENCE_STATUS_IN_MEETING;
    }

    /**
     * Returns true if an invitation is pending and is waiting for the user
     * answer
     */
    public boolean isInvitationPending() {
        return (RLMI_STATE_PENDING == rlmiState);
    }

}
