package oblafen.buddylist;

import java.util.Map;

import oblafen.OblafenService2;
import oblafen.Uri;

/**
 * Service handling a list of contacts (buddies) and their watchers.
 */
public interface BuddyService extends OblafenService2 {
    /**
     * Typed null constant for calls that need a null String argument.
     */
    String NULL_STRING = null;

    int getVideoCallingServiceState(Uri uri);
    boolean isVideoCallingServiceProvisioned();
    BuddyList getSnasList();
    
    /**
     * fromDb allows a database lookup, and create allows a new buddy when none is found.
     */
    Buddy getBuddy(String uid, boolean fromDb, boolean create);
    void loadServiceCaps(Uri uri);
    Buddy getBuddyInfo(String uid);
    Buddy getMyself();
    
    @Deprecated
    Buddy addBuddy(int snsType, String name, String group, int serviceCaps);
    @Deprecated
    void removeBuddy(Buddy buddy);

    /**
     * Reset buddies in cache.
     */
    void resetBuddies();
    void publishMyPresence();
    void addBuddyListListener(BuddyListListener buddyListListener);
    int getMyVideoCaps();
    void removeBuddyListListener(BuddyListListener buddyListListener);
    
    void notifyActivityStarted(int activity, String localURI);
    void notifyActivityStopped(int activity, String localURI);
    
    void setPresenceDisplayName(String name);
    
    /**
     * This method tells if volte setting should be published
     * ie SETTING_ACTIVE=true or false.
     */
    void publishVolteSetting(String volteSetting);
    
    // -----------------------------------------
    // settings utility methods
    // -----------------------------------------
    void setUserIdle(boolean idle, long idleSince);
    
    // -----------------------------------------
    // Social networks & social functions
    // -----------------------------------------
    Map getSocialNetworkIdentities(String snId);
    
    void requestSNContactList();
    void submitSNContactList(BuddyList list);
    int postSNFile(String fileName, String urn);
    int postSNCommand(String command);
    void fireOnConfigurationChangedEvent();
    /* End social network and social functions */

    /**
     * Convenience method that return the capabilities of given uris
     * @return an array of capabilities, same size than uris, in the same order
     */
    Uri[] getCapabilities(Uri[] uris);
    /**
     * Tells whether discoverUserNetwork has already produced a result for this uri.
     */
    boolean hasDiscoveryUserNetworkResult(Uri uri);
    
    // getters
    String[] getUidsWithCaps(int caps);
    Uri[] getCapableUris(int caps);
    String[] getBuddiesWithPermissions(int permission);
    Watcher[] getWatcherList();

    int getBuddyPermissions(String uri);
    void setBuddyPermissions(String uri, int permission);
    
    /**
     * Set user-defined individual capabilities
     */
    void setIndividualCaps(String uri, int caps, int mask);
    
    void discoverServiceCaps(Uri currentUri, String uid);
    
    void discoverServiceCapsWithUid(Uri uri, String uid);
    
    /**
     * Return an existing Uri for a given contact using various methods.
     * This object might be different from Uri.parse(uri).
     */
    Uri getCachedUri(String uri);
    
    /**
     * Convenient method that could return null if imsi is not available yet
     */
    public Uri getMyselfUri();
    /**
     * To subscribe explicitly to a given contact
     */
    void subscribeExplicitly(String uri);
    /**
     * Starts the hyper-available presence state, PRESENCE_STATUS_HYPER.
     */
    public void startHyperAvailability();
    
    /**
     * Publish presence information
     * @param status {@link Buddy#PRESENCE_STATUS_OFFLINE}, {@link Buddy#PRESENCE_STATUS_AWAY}, 
     *  {@link Buddy#PRESENCE_STATUS_IN_MEETING}, {@link Buddy#PRESENCE_STATUS_ONLINE}, {@link Buddy#PRESENCE_NO_STATUS}
     * @param note Presence note to be published, can be any string, including empty string. If null, no presence note will be published.
     * @param activityId_Duration An activityId to associate with or 0 to have no activityId, and its duration.
     */
    public void publishMyPresence(int status, String note, int activityId_Duration);
  
    public String getMccForUri(Uri uri);
    
    // discover the user capabilities
    public void discoverUserNetwork(Uri currentUri);

    public void discoverServiceCaps(Uri currentUri);
    public void discoverServiceCapsForMMTelCall(String uri);

    public BuddyList getBuddyList();
    
    /**
     * Get buddy list fail reason: connectivity issue, insufficient privilege
     */
    public String getBuddyListFailureReason();
    public boolean isBuddyListAvailable();
    public boolean isSameNetwork(Uri uri);
    /**
     * Each call gives an id that is later matched in onXdmsOperationResult.
     */
    int getNewXdmsRequestId();
    public void subscribeToPollList();
    
    public void subscribeToContacts(boolean isExtendedPolling);
}
