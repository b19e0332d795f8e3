/*
 * Recomputes the in-call status bar and ongoing-call notification from three things: the current
 * call model, the voice call handler's ringing and foreground sessions, and whichever activity is
 * on screen. It is a DelayedTask that NotificationBarController posts from refreshCallStatusBar,
 * and it reaches that controller through the field set at construction. On a HomeActivity it picks
 * a CallState and hands it to the activity. On an IncomingCallActivity it sets the window's status
 * bar color and posts or clears the notification through the controller. On any other screen, or
 * when there is no call model, it only clears the notification or resets the color.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.RemoteCallerEntry;
import com.meldevo.beam.views.CallState;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.IncomingCallActivity;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;

/**
 * The controller keeps one instance and removes any pending run of it before posting it again, so
 * a burst of refresh requests leads to a single doRun.
 */
class CallStatusRefresher extends DelayedTask {
    /**
     * Every branch except the HomeActivity one uses this controller for color and notification
     * calls.
     */
    final NotificationBarController controller;

    CallStatusRefresher(NotificationBarController controller) {
        this.controller = controller;
    }

    /**
     * All state is read fresh on each run, so the result reflects the calls at the moment the
     * delayed post fires, not when the refresh was requested.
     */
    @Override
    public void doRun() {
        RemoteCallerEntry model = LineManager.getInstance().getCallModel();
        // Can be null when no activity is current. A null activity falls into the last else
        // branch, and when there is no model it skips the color reset.
        Activity currentActivity = UIController.getCurrentActivity();
        if (model != null) {
            VoiceCallHandler voiceController = VoiceCallHandler.getInstance();
            MMtelSession voiceSession = voiceController.getForegroundCall2();
            MMtelSession ringingSession = voiceController.getRingingCall2();
            // the ringing call decides the video type, else the foreground call
            ringingSession = ringingSession == null ? voiceSession
                    : ringingSession;
            boolean isVideoCall = voiceController.isVideoCall(ringingSession);

            boolean isConferenceCall = model.isConference;

            // Hold is read from isCallOnHold2 only for a non-video foreground call, and
            // isVideoOfHold is read only for a video call, so at most one of the two flags is
            // true. Example: a held voice call gives isCallOnHold true and isVideoOfHold false,
            // while a video call gives isCallOnHold false and asks the call service instead.
            boolean isCallOnHold = voiceSession == null || isVideoCall ? false
                    : voiceController.isCallOnHold2(voiceSession);

            boolean isVideoOfHold = voiceSession != null && isVideoCall ? VoiceCallHandler
                    .getCallService().isVideoOnHold(
                            voiceSession.getSessionId(), false)
                    : false;
            boolean isContactFromCustomDb = model.isContactFromCustomDb();

            Log.log("NotificationBarController",
                    " refreshCallStatusBar: isVideoCall=", isVideoCall,
                    " isConferenceCall=", isConferenceCall, " isCallOnHold=",
                    isCallOnHold, " isVideoOnHold=", isVideoOfHold,
                    " isContactFromCustomDb=", isContactFromCustomDb);

            if (currentActivity instanceof HomeActivity) {

                // The ringing call is queried again below instead of using ringingSession, because
                // that variable was overwritten with the foreground fallback and can no longer
                // tell a ringing call from an active one. A ringing call takes priority over any
                // foreground call here.
                HomeActivity homeActivity = (HomeActivity) currentActivity;

                // INCOMING cases
                if (voiceController.getRingingCall2() != null) {
                    homeActivity.updateInCallStatusBar(CallState.INCOMING, model, isVideoCall,
                            isConferenceCall, isContactFromCustomDb);
                }
                // foreground call cases
                else if (voiceSession != null) {
                    // States are compared as raw ints. State 2 gives HIDDEN and states 0 or 3 give
                    // CALLING. Any other state checks hold first, then state 1 gives IN_CALL with
                    // the video flag, states 10 or 11 give IN_CALL with video forced to false, and
                    // anything else gives HIDDEN.
                    int callState = voiceSession.getState();

                    Log.log("NotificationBarController",
                            " refreshCallStatusBar: voicesession state=",
                            callState);

                    if (callState == 2) {
                        homeActivity.updateInCallStatusBar(CallState.HIDDEN, model, isVideoCall,
                                isConferenceCall, isContactFromCustomDb);
                    }
                    else if (callState == 0
                            || callState == 3) {
                        homeActivity.updateInCallStatusBar(CallState.CALLING, model, isVideoCall,
                                isConferenceCall, isContactFromCustomDb);
                    }
                    else {
                        // Hold is tested before the state value, so a held call in state 1, 10 or
                        // 11 shows HOLD, not IN_CALL.
                        if (isCallOnHold || isVideoOfHold) {
                            homeActivity.updateInCallStatusBar(CallState.HOLD, model, isVideoCall,
                                    isConferenceCall, isContactFromCustomDb);
                        } else {
                            if (callState == 1) {
                                homeActivity.updateInCallStatusBar(CallState.IN_CALL, model,
                                        isVideoCall, isConferenceCall,
                                        isContactFromCustomDb);
                            }
                            else if (callState == 11
                                    || callState == 10) {
                                // Video is passed as false even when isVideoCall is true, so
                                // states 10 and 11 always show the bar as a voice call.
                                homeActivity.updateInCallStatusBar(CallState.IN_CALL, model,
                                        false, isConferenceCall,
                                        isContactFromCustomDb);
                            }
                            else {
                                homeActivity.updateInCallStatusBar(CallState.HIDDEN, model,
                                        isVideoCall, isConferenceCall,
                                        isContactFromCustomDb);
                            }
                        }
                    }
                }
                // no ringing and no foreground call
                else {
                    homeActivity.updateInCallStatusBar(CallState.HIDDEN, model, isVideoCall,
                            isConferenceCall, isContactFromCustomDb);
                }
            } else if (currentActivity instanceof IncomingCallActivity) {
                // only when no call is ringing
                if (voiceController.getRingingCall2() == null) {
                    // Unlike the HomeActivity branch, this branch drives the controller directly:
                    // it sets the window color and posts or clears the ongoing notification
                    // itself.
                    if (voiceSession != null) {
                        int callState = voiceSession.getState();

                        Log.log("NotificationBarController",
                                " refreshCallStatusBar: voicesession state=",
                                callState);

                        if (callState == 0
                                || callState == 3) {

                            controller.applyStatusBarColor(currentActivity, AppState.CALLING);

                            controller.showCallingNotification(
                                            UIController.getAppContext(), model,
                                            isVideoCall);

                        } else {
                            // Here hold gets the hold color and hold notification, and a
                            // non-hold state other than 2 gets the in-call color and active
                            // notification. This is the same pairing that the
                            // HomeActivity branch uses.
                            if (isCallOnHold || isVideoOfHold) {
                                controller.applyStatusBarColor(currentActivity, AppState.HOLD);

                                controller.showOnHoldNotification(
                                        UIController.getAppContext(), model,
                                        isVideoCall);
                            }
                            else {
                                // In state 2 without hold, neither the color nor the notification
                                // changes, so whatever the previous run set stays in place.
                                if (callState != 2) {
                                    controller.applyStatusBarColor(currentActivity, AppState.IN_CALL);

                                    controller
                                            .showActiveCallNotification(
                                                    UIController
                                                            .getAppContext(),
                                                    model, isVideoCall);
                                }
                            }
                        }

                    } else {
                        // Terminated
                        controller.applyStatusBarColor(currentActivity, AppState.DEFAULT);
                        // The activity itself is the Context for the STOP_FOREGROUND broadcast
                        // here, whereas the other branches use the app context.
                        controller.clearInCallNotification(currentActivity);
                    }
                }
            } else {
                // No status bar color is set for other screens. The notification is cleared
                // whenever some activity exists; with no activity, it is cleared only when there
                // is no foreground session, and otherwise it is left as it is.
                if (voiceSession == null || currentActivity != null) {
                    controller.clearInCallNotification(UIController
                            .getAppContext());
                }
            }
        } else {
            // no call: reset the status bar and remove the in-call notification
            if (currentActivity != null)
                controller.applyStatusBarColor(currentActivity, AppState.DEFAULT);

            // This clear runs even when currentActivity is null, because it uses the app context
            // for the broadcast.
            controller.clearInCallNotification(UIController.getAppContext());
        }
    }
}
