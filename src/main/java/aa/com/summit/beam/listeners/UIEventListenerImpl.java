/*
 * Receives callbacks from the portal and oblafen layers and passes the handled ones to the
 * activity that UIController reports as current, but only when that activity implements
 * OblafenView. Callbacks that arrive while no such activity is current are dropped, not queued.
 * register and unregister attach and detach this object as a buddy list and avatar listener on
 * DeviceController's listener, so the two calls should be paired. A video offer vibrates the
 * device and then hands off to IncomingVideoCallRunnable on the UI thread. A call event schedules
 * a RefreshOnCallEventTask half a second later. Many callbacks are empty.
 */
package aa.com.summit.beam.listeners;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.meldevo.portal.android.OblafenView;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.UiCallback;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.contacts.AvatarListener;
import oblafen.mmtel.MMtelSession;

/**
 * Forwards UI, buddy list and avatar events to the current activity when it is a
 * {@code OblafenView}.
 */
public class UIEventListenerImpl implements UiCallback, BuddyListListener, AvatarListener {

    /**
     * Register to receive buddy list and avatar events.
     */
    public void register() {
        DeviceController.getInstance().getListener().addBuddyListListener(this);
        DeviceController.getInstance().getListener().addAvatarListener(this);
    }

    /**
     * Unregister from buddy list and avatar events.
     */
    @Override
    public void unregister() {
        DeviceController.getInstance().getListener().removeBuddyListListener(this);
        DeviceController.getInstance().getListener().removeAvatarListener(this);
    }

    @Override
    public void onOperation(String operationId) {
    }

    @Override
    public void onUiShown() {

    }

    /**
     * Video offer dialog
     */
    @Override
    public void onVideoOfferDialog(MMtelSession session, int callIndex) {
        // The activity is read before vibrating. The vibration still happens when no activity is
        // current, but the offer is then never queued.
        final Activity activity = UIController.getCurrentActivity();
        Log.log("UIEventListenerImpl: onVideoOfferDialog called: activity=", activity);
        try {
            // Any failure to get or use the vibrator service is caught, so it cannot stop the
            // offer from reaching the UI thread.
            Vibrator v = (Vibrator)BeamApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500L);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(activity != null) {
            activity.runOnUiThread(new IncomingVideoCallRunnable(this, session, callIndex));
        }
    }

    @Override
    public void onUiHidden() {

    }

    /**
     * Schedule a refresh task after a call event.
     */
    @Override
    public void onCallEvent() {
        // Nothing here removes earlier posts, so each call event adds its own task. For example,
        // three events within 500 ms lead to three refreshes.
        UIController.getHandler().postDelayed(new RefreshOnCallEventTask(), 500);
    }

    @Override
    public void onAvatarUpdated(String uri) {

    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
        Activity activity = UIController.getCurrentActivity();
        // instanceof is false for null, so a missing activity or one that is not a OblafenView drops
        // the update.
        if(activity instanceof OblafenView) {
            ((OblafenView)activity).onBuddyListUpdate(buddies);
        }
    }

    @Override
    public void onBuddyListUpdated() {
        Activity activity = UIController.getCurrentActivity();
        // A whole-list update reaches the view through onBackground, not as buddy data.
        if(activity instanceof OblafenView) {
            ((OblafenView)activity).onBackground();
        }
    }

    @Override
    public void onGotPresenceFromHardstate() {
        // Wraps the local user in a one-element array so that the user's own presence takes the
        // same onBuddiesChanged path as other buddies.
        Buddy[] buddies = new Buddy[1];
        buddies[0] = DeviceController.getInstance().getMyself();
        onBuddiesChanged(buddies);
    }

    @Override
    public void onPerformAddressBookSync() {

    }

    @Override
    public void onPollingContactsStatusChanged(int pollingStatus) {
        // Polling status changes are ignored until BeamApp reports that the service is ready.
        if(!BeamApp.isServiceReady()) {
            return;
        }
        final Activity activity = UIController.getCurrentActivity();
        if(activity != null && activity instanceof OblafenView) {
            ((OblafenView)activity).onModeChanged(pollingStatus);
        }
    }

    /**
     * @param uri      user uri
     * @param xsResult {@code true} if the request was successful
     * @param imsMode  {@code true} if mobile
     * @param username user name
     */
    @Override
    public void onDiscoverUserNetworkFinished(final String uri, final boolean xsResult,
                                              final boolean imsMode, final String username) {
        Log.logMessage("UIEventListenerImpl:", " onDiscoverUserNetworkFinished: uri ", uri,
                " sucess: ", xsResult, " ismobile ", imsMode);
        final Activity activity = UIController.getCurrentActivity();
        // A finishing activity is skipped, so network discovery results arriving during teardown
        // are not shown.
        if(activity != null && !activity.isFinishing()) {
            if(activity instanceof OblafenView) {
                ((OblafenView)activity).onNotify(uri, xsResult, imsMode, username);
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        // Exceptions thrown while the view refreshes its fragments are caught and printed, so a
        // failing refresh does not propagate back to the caller.
        try {
            final Activity activity = UIController.getCurrentActivity();
            if(activity instanceof OblafenView) {
                ((OblafenView)activity).refreshFragments();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSNContactList(BuddyList buddyList) {

    }

    @Override
    public void onRequestSNContactListFailed() {

    }

    @Override
    public void onSubmitSNContactList(boolean success) {

    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Activity activity = UIController.getCurrentActivity();
        if(activity instanceof OblafenView) {
            ((OblafenView)activity).onWatcherListUpdate(watchers);
        }
    }

    @Override
    public void onSNCmdResponse(int cid, String uid, String cmd) {

    }

    @Override
    public void onSnsEvent(int cid, int labelId, String cmd) {

    }

    @Override
    public void onSNCmdFailure(int cid, String name) {

    }

    @Override
    public void onXdmsOperationResult(int opt, boolean result) {

    }

    @Override
    public void onServiceCapsUpdated(boolean capable, Uri contactId,
                                     int requestId) {
        // Capability results are only delivered when the current activity is a OblafenView;
        // otherwise they are lost.
        Activity activity = UIController.getCurrentActivity();
        if(activity instanceof OblafenView) {
            ((OblafenView)activity).onTransfer(capable, contactId, requestId);
        }
    }
}
