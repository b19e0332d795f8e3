package oblafen.buddylist;

import oblafen.Uri;

/**
 * Listener notified of changes in the contact/buddy list.
 * 
 */
public interface BuddyListListener {
    
    /**
     * This method is called when a SNAS or IMS list of Buddy is available.
     * @param buddyList
     */
    public void onBuddiesChanged(Buddy[] buddyList);

    /**
     * This method is called when a SNAS or IMS list of Buddy is available.
     */
    public void onBuddyListUpdated();
    
    /**
     * This method is called when the SNAS configuration has been updated.
     */
    public void onConfigurationChanged();
    
    /**
     * This method is called when network (VoLTE/RCS) discovery of an user is finished.
     * 
     * @param uri the URI of the contact (@see Uri)
     * @param discovered <C> true</C> if device supports one of the networks or if the result is unknown, <C> false</C>
     *            otherwise.
     * @param inferred <C> true</C> if the networks where inferred based on the user number
     * @param reason the human readable reason why discovery result is unknown
     */
    public void onDiscoverUserNetworkFinished(String uri, boolean discovered, boolean inferred, String reason);

    /**
     * Called with the result of a capability lookup; serviceCaps holds the HAS_* bits.
     */
    public void onServiceCapsUpdated(boolean success, Uri uri, int serviceCaps);

    /**
     * This method is called when the SNS authentication is finished (success or
     * failure of the authentication).
     */
    public void onSNCmdResponse(int sn, String cmd, String text);

    /**
     * This method is called when the SNS authentication failed.
     */
    public void onSNCmdFailure(int sn, String text);

    /**
     * This method is called when the SNS contact list has been request either
     * because of user preferences setting (opt-in) or because a change in the
     * status of the corresponding SNS has occurred (connection to online state
     * for instance)
     */
    public void onRequestSNContactListFailed();
    
    /**
     * Social network event; arg1 depends on eventCode.
     */
    public void onSnsEvent(int eventCode, int arg1, String contactName);
    public void onSNContactList(BuddyList list);
    public void onSubmitSNContactList(boolean submit);

    public void onWatcherUpdate(Watcher[] watchers);
    
    public void onGotPresenceFromHardstate();
    
    /**
     * requestId comes from BuddyService.getNewXdmsRequestId().
     */
    public void onXdmsOperationResult(int requestId, boolean result);
    
}
