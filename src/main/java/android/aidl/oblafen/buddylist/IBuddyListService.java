/*
 * Declares the buddy-list and presence service that IBuddyListService$Stub dispatches to and that
 * clients call through a binder. It covers buddy entries and their permissions, the user's own
 * presence, social-network contact exchange, and capability discovery keyed by Uri. Every method
 * may throw RemoteException when it is reached across processes.
 */
package android.aidl.oblafen.buddylist;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

public interface IBuddyListService extends IInterface {
    /**
     * The stub returns the new entry as a nullable parcelable, so the reply can carry a null.
     */
    IBuddy addBuddy(int pMode, String pUri, String pDisplayName, int pAccessMode) throws RemoteException;

    void addBuddyListListener(IBuddyListListener pListener) throws RemoteException;

    void discoverServiceCaps(Uri uri) throws RemoteException;

    void discoverServiceCapsMethod(Uri uri, String cString) throws RemoteException;

    void discoverServiceCapsWithUid(Uri uri, String cString) throws RemoteException;

    void discoverUserNetwork(Uri uri) throws RemoteException;

    String[] getBuddiesWithPermissions(int pMode) throws RemoteException;

    /**
     * The two booleans travel as ints, and any nonzero value arrives as true.
     */
    IBuddy getBuddy(String pUri, boolean pIncludeFriendOfFriend, boolean pOffline) throws RemoteException;

    IBuddy getBuddyInfo(String pUri) throws RemoteException;

    String getBuddyListFailureReason() throws RemoteException;

    int getBuddyPermissions(String pUri) throws RemoteException;

    Uri getCachedUri(String pUir) throws RemoteException;

    Uri[] getCapabilities(Uri[] uriArr) throws RemoteException;

    Uri[] getCapableUris(int capabilities) throws RemoteException;

    /**
     * The list is raw, but the stub writes it with writeTypedList, so its elements must be
     * Parcelable IBuddy objects.
     */
    List getIBuddyList() throws RemoteException;

    String getMccForUri(Uri pUri) throws RemoteException;

    int getMyVideoCaps() throws RemoteException;

    IBuddy getMyself() throws RemoteException;

    Uri getMyselfUri() throws RemoteException;

    int getNewXdmsRequestId() throws RemoteException;

    /**
     * Also written with writeTypedList, so each element must be a Parcelable.
     */
    List getSnasList() throws RemoteException;

    /**
     * The stub sends the result with Parcel.writeMap, so its keys and values must be types Parcel
     * can write.
     */
    Map getSocialNetworkIdentities(String pUri) throws RemoteException;

    String[] getUidsWithCaps(int capabilities) throws RemoteException;

    /**
     * Besides the returned state, the stub writes pUri back into the reply after the call, so
     * changes made to it reach the caller.
     */
    int getVideoCallingServiceState(Uri pUri) throws RemoteException;

    Watcher[] getWatcherList() throws RemoteException;

    boolean hasDiscoveryUserNetworkResult(Uri pUri) throws RemoteException;

    boolean isBuddyListAvailable() throws RemoteException;

    boolean isSameNetwork(Uri pUri) throws RemoteException;

    boolean isVideoCallingServiceProvisioned() throws RemoteException;

    /**
     * Nothing is returned, but the stub writes uri back into the reply after the call, so an
     * implementation can report through that object.
     */
    void loadServiceCaps(Uri uri) throws RemoteException;

    void notifyActivityStarted(int pActivityId, String pActivityText) throws RemoteException;

    void notifyActivityStopped(int pActivityId, String pActivityText) throws RemoteException;

    int postSNCommand(String pCommand) throws RemoteException;

    int postSNFile(String pFile, String pType) throws RemoteException;

    void publishMyPresence(int pPresence, String pFreetext, int pMediaCaps) throws RemoteException;

    void publishMyPresenceAsIs() throws RemoteException;

    void publishVolteSetting(String pRegId) throws RemoteException;

    void removeBuddy(String pUri) throws RemoteException;

    void removeBuddyListListener(IBuddyListListener pListener) throws RemoteException;

    void requestSNContactList() throws RemoteException;

    void resetBuddies() throws RemoteException;

    void setBuddyPermissions(String pUri, int pMode) throws RemoteException;

    void setIndividualCaps(String pUri, int pCaps, int pSecCaps) throws RemoteException;

    void setPresenceDisplayName(String pDisplayName) throws RemoteException;

    /**
     * pUserIdle is sent as an int and must be read before the long idle time.
     */
    void setUserIdle(boolean pUserIdle, long pUserIdleTime) throws RemoteException;

    void startHyperAvailability() throws RemoteException;

    /**
     * Through the stub this arrives as an ArrayList of IBuddy rebuilt from the parcel.
     */
    void submitSNContactList(List pContacts) throws RemoteException;

    void subscribeExplicitly(String pUri) throws RemoteException;

    void subscribeToContacts(boolean pNotify) throws RemoteException;

    void subscribeToPollList() throws RemoteException;

    void updateMyself(IBuddy pBuddy) throws RemoteException;
}
