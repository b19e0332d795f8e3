package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.controllers.CallTimerTask;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DialerUtils;
import aa.com.summit.beam.utils.ServiceNumbers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import oblafen.OblafenException;
import oblafen.calllog.CallLogEntry;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;

/**
 * Voice in-call screen. Placing a new call, ending it, mute, hold and the audio route go through
 * DialerInCallController; this fragment shows the caller, the call state and the call duration,
 * refreshed on the call's session events while the screen is started.
 */
public class DialerInCallFragment extends Fragment implements View.OnClickListener, MMtelListener {

    /**
     * Keys shared by createArguments and onCreateView; the two sides must use the same strings.
     */
    private static final String CONTACT_EXTRA = "dialerIncallContactEntryKey";
    private static final String CREATE_SESSION_EXTRA = "EXTRA_CREATE_SESSION";
    private static final String ACTIVATE_VIDEO_EXTRA = "EXTRA_ACTIVATE_VIDEO";
    private static final String CANNOT_MAKE_VOLTE_CALL_EXTRA = "EXTRA_CANNOT_MAKE_VOLTE_CALL";
    private static final String EMERGENCY_NUMBER_NATIVE_EXTRA = "DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE";

    final DialerInCallController callSessionManager = DialerInCallController.getInstance();
    /**
     * Bound to the thread that creates the fragment; session and timer callbacks post here so
     * views are changed on that thread.
     */
    private final Handler handler = new Handler();

    private PhoneContact contact;

    private View callerContent;
    private TextView displayName;
    private TextView callState;
    TextView callDuration;
    TextView transferAvatarRightDuration;
    View btSpeakerHandsetLayout;
    private View muteButton;
    private View speakerButton;
    private View holdButton;

    boolean popupShown;

    CallTimerTask callTimerTask;
    /**
     * Session the running timer counts for; null whenever no timer runs.
     */
    private String timedSessionId;

    /**
     * Arguments for the in-call screen. The contact is taken from phoneContact, else from the call
     * log entry, else from a bare number. With createSession the screen places the call itself;
     * the flags tell callers to hand the number to the phone app instead: an enhanced client
     * without VoLTE calling, or the emergency number on an OTT client.
     */
    public static Bundle createArguments(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber,
                                         boolean createSession, boolean activateVideo) {
        // A given contact wins; the call log entry and the number are then ignored.
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else if (phoneNumber != null) {
                phoneContact = new PhoneContact();
                phoneContact.unformattedNumber = phoneNumber;
            }
        }
        Bundle b = new Bundle();
        // With no contact, entry or number the key is absent and onCreateView reads a null
        // contact.
        if (phoneContact != null) {
            b.putSerializable(CONTACT_EXTRA, phoneContact);
        }
        b.putBoolean(CREATE_SESSION_EXTRA, createSession);
        b.putBoolean(ACTIVATE_VIDEO_EXTRA, activateVideo);
        // The flags are written only for a call this screen places; otherwise they are absent and
        // read as false.
        if (createSession) {
            // Without an app instance the client counts as OTT.
            boolean enhanced = BeamApp.getInstance() != null && BeamApp.getInstance().isNotOtt();
            String number = phoneContact != null ? phoneContact.unformattedNumber : null;
            b.putBoolean(CANNOT_MAKE_VOLTE_CALL_EXTRA, enhanced && !AvatarUtils.isVolteCallingAvailable(UIController.getAppContext()));
            // equals is called on the emergency number, so a null number gives false instead of
            // throwing.
            b.putBoolean(EMERGENCY_NUMBER_NATIVE_EXTRA, !enhanced && DialerUtils.getEmergencyNumber().equals(number));
        }
        Log.log("DialerInCallFragment: createArguments: bundle=", b);
        return b;
    }

    /**
     * Arguments for calling the voicemail service number.
     */
    public static Bundle createVoicemailArgs(Context context, boolean enhancedMode, boolean fromNotification) {
        Log.log("DialerInCallFragment: createVoicemailArgs: enhancedMode=", enhancedMode, ", fromNotification=", fromNotification);
        Bundle b = createArguments(null, null, ServiceNumbers.getVoiceMailNumber(), true, false);
        // Overwrites the VoLTE flag createArguments set, using the caller's enhancedMode and
        // context instead of the app's mode.
        b.putBoolean(CANNOT_MAKE_VOLTE_CALL_EXTRA, enhancedMode && !AvatarUtils.isVolteCallingAvailable(context));
        return b;
    }

    // The names the callers use for the factory above with fewer arguments.

    public static Bundle createContactBundle(PhoneContact c, boolean create, boolean video) {
        return createArguments(c, null, null, create, video);
    }

    public static Bundle createVoiceBundle(String n, boolean create, boolean video) {
        return createArguments(null, null, n, create, video);
    }

    public static DialerInCallFragment newInstance(Bundle args) {
        DialerInCallFragment fragment = new DialerInCallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("DialerInCallFragment", " onCreateView");
        View view = inflater.inflate(R.layout.aa_dialer_incall_fragment, container, false);
        bindViews(view);

        // The controller is reset before this screen's activity, views and created flag are handed
        // to it.
        callSessionManager.reset();
        callSessionManager.setActivity(getActivity());
        callSessionManager.setTransferView(this);
        callSessionManager.setBluetoothButton((RelativeLayout) view.findViewById(R.id.dialer_incall_bluetooth_button));
        callSessionManager.setCreated(true);

        Bundle args = getArguments();
        if (args != null) {
            contact = (PhoneContact) args.getSerializable(CONTACT_EXTRA);
        }
        displayName.setText(contact != null ? contact.getDisplayNumber() : "");

        // The request to place the call is used up here, so a recreated view does not dial again.
        if (args != null && args.getBoolean(CREATE_SESSION_EXTRA, false)) {
            args.putBoolean(CREATE_SESSION_EXTRA, false);
            // startCall reads contact, so contact must be set above first.
            startCall(args.getBoolean(ACTIVATE_VIDEO_EXTRA, false));
        } else {
            // Without a new call the screen attaches to whatever voice session is current.
            callSessionManager.refreshCurrentVoiceSession();
        }
        return view;
    }

    private void bindViews(View view) {
        callerContent = view.findViewById(R.id.dialer_incall_caller_content);
        displayName = (TextView) view.findViewById(R.id.dialer_incall_display_name);
        callState = (TextView) view.findViewById(R.id.dialer_incall_call_state);
        callDuration = (TextView) view.findViewById(R.id.dialer_incall_call_duration);
        transferAvatarRightDuration = (TextView) view.findViewById(R.id.dialer_incall_transfer_avatar_right_duration);
        btSpeakerHandsetLayout = view.findViewById(R.id.dialer_incall_bt_speaker_handset_layout);
        muteButton = view.findViewById(R.id.dialer_incall_mute_button);
        speakerButton = view.findViewById(R.id.dialer_incall_speaker_button);
        holdButton = view.findViewById(R.id.dialer_incall_hold_button);

        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        view.findViewById(R.id.dialer_incall_end_button).setOnClickListener(this);
        view.findViewById(R.id.dialer_incall_bluetooth_button).setOnClickListener(this);
        view.findViewById(R.id.dialer_incall_handset_button).setOnClickListener(this);
    }

    /**
     * Places the call to the contact's number, formatted for a call. No number, or a refused call,
     * closes the screen.
     */
    private void startCall(boolean activateVideo) {
        String number = null;
        if (contact != null) {
            // Order of preference: SIP URI, then the unformatted number, then the normalized
            // number.
            number = !TextUtils.isEmpty(contact.sipUri) ? contact.sipUri
                    : !TextUtils.isEmpty(contact.unformattedNumber) ? contact.unformattedNumber : contact.normalizedNumber;
        }
        Log.log("DialerInCallFragment", " startCall: number=", number, ", activateVideo=", activateVideo);
        boolean started = false;
        try {
            if (number != null) {
                // Numbers already in sip: or tel: form are dialed as they are; any other is
                // converted first.
                String sipUri = number.startsWith("sip:") || number.startsWith("tel:") ? number : ContactLookup.toSipUriWithType(number, 2);
                started = callSessionManager.createCall(sipUri, null, activateVideo);
            }
        } catch (OblafenException e) {
            Log.logException(e, "DialerInCallFragment: startCall: call failed");
        }
        if (!started) {
            // Covers no number, a refused call and an exception alike; the close falls due after
            // 100 ms.
            callSessionManager.closeFragment(100, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Session events are heard only between start and stop; onResume catches up on what was
        // missed meanwhile.
        VoiceCallHandler.getInstance().addSessionListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        VoiceCallHandler.getInstance().removeSessionListener(this);
    }

    @Override
    public void onResume() {
        Log.log("DialerInCallFragment", " onResume");
        super.onResume();
        callSessionManager.setPaused(false);
        callSessionManager.refreshBluetoothButton();
        updateAudioRouteUi(callSessionManager.getAudioMode2());
        if (VoiceCallHandler.getInstance().getForegroundCall2() != null) {
            refreshCallState();
        } else if (VoiceCallHandler.getInstance().getRingingCall2() == null) {
            // A ringing call that is being answered keeps the screen, calling, until it connects.
            if (callSessionManager.isClosing()) {
                // A close posted before the pause (the user's End, or the end heard while shown)
                // skips its hide if it falls due while paused, and isClosing makes every later
                // close a no-op: the screen, saying "Call ended", slides out here instead, and a
                // close not yet due is dropped so that it can't close the next call's screen.
                callSessionManager.cancelPendingCallbacks();
                refreshCallState();
                HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), true);
            } else {
                // The call may have ended while the screen was stopped and not listening: the
                // listener's steps for an end run here (they refresh after the close reads the timer).
                handler.post(new ShowAndCancelRunnable(this));
            }
        }
    }

    @Override
    public void onPause() {
        Log.log("DialerInCallFragment", " onPause");
        super.onPause();
        // While paused, a close that falls due skips its hide, and onResume completes it.
        callSessionManager.setPaused(true);
    }

    @Override
    public void onDestroyView() {
        Log.log("DialerInCallFragment", " onDestroyView");
        super.onDestroyView();
        // The timer holds this fragment, so it is stopped with the view and its ticks do not
        // outlive it.
        stopCallTimer();
        callSessionManager.setCreated(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialer_incall_end_button) {
            // Stopping the timer freezes the shown duration and nulls callTimerTask, which
            // checkForegroundSession reads to choose its close delay.
            stopCallTimer();
            callSessionManager.endCall();
        } else if (id == R.id.dialer_incall_mute_button) {
            callSessionManager.toggleMute2();
            muteButton.setSelected(callSessionManager.isMuted2());
        } else if (id == R.id.dialer_incall_hold_button) {
            callSessionManager.dropCall();
            refreshCallState();
        } else if (id == R.id.dialer_incall_speaker_button) {
            // Mode 0 is speaker, so this button toggles between speaker and handset.
            if (callSessionManager.getAudioMode2() == 0) {
                callSessionManager.activateHandset();
            } else {
                callSessionManager.activateSpeaker();
            }
            updateAudioRouteUi(callSessionManager.getAudioMode2());
        } else if (id == R.id.dialer_incall_bluetooth_button) {
            callSessionManager.activateBluetooth();
            updateAudioRouteUi(callSessionManager.getAudioMode2());
        } else if (id == R.id.dialer_incall_handset_button) {
            callSessionManager.activateHandset();
            updateAudioRouteUi(callSessionManager.getAudioMode2());
        }
    }

    /**
     * Shows the current audio route: 0 speaker, 1 handset, 2 Bluetooth; -1 (unknown) changes
     * nothing.
     */
    public void updateAudioRouteUi(int mode) {
        Log.log("DialerInCallFragment", " updateAudioRouteUi: mode=", mode);
        // speakerButton is null until the view is bound, so a call before that changes nothing.
        if (mode < 0 || speakerButton == null) {
            return;
        }
        speakerButton.setSelected(mode == 0);
        // The speaker/handset choice stays shown for as long as Bluetooth is the route.
        btSpeakerHandsetLayout.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the screen consume Back. The audio route choice closes first; otherwise the caller
     * hides the screen.
     */
    public boolean onBackPressed() {
        // Under a Bluetooth route the choice is always shown, so it counts as open only for other
        // routes and Back then passes through.
        if (popupShown || (btSpeakerHandsetLayout != null && btSpeakerHandsetLayout.getVisibility() == View.VISIBLE
                && callSessionManager.getAudioMode2() != 2)) {
            btSpeakerHandsetLayout.setVisibility(View.GONE);
            popupShown = false;
            return true;
        }
        return false;
    }

    /**
     * A state change refreshes the screen; the end of a call closes it once no call is left.
     */
    @Override
    public void onSessionStateChanged(String sessionId, int state) {
        Log.log("DialerInCallFragment", " onSessionStateChanged: sessionId=", sessionId, ", state=", state);
        // State 2 takes the end-of-call path; the work is posted so views change only on the
        // handler's thread.
        handler.post(state == 2 ? new ShowAndCancelRunnable(this) : new RefreshRunnable(this));
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {
        handler.post(new ReloadRunnable(this));
    }

    /**
     * Shows the caller only while this session is still the active foreground call.
     */
    @Override
    public void onCallHealthChanged(String sessionId, int callHealth) {
        // Set before posting, so the flag is already up while the check waits in the queue.
        callSessionManager.setSessionCheckPending(true);
        handler.post(new SessionCheckRunnable(this, sessionId));
    }

    @Override
    public void onVideoAccepted(String sessionId) {
        handler.post(new HideAndCancelRunnable(this));
    }

    @Override
    public void onVideoOffered(String sessionId, int reasonStringId) {
        handler.post(new HideAndCancelRunnable(this));
    }

    @Override
    public void onVideoRejected(String sessionId) {
        handler.post(new HideAndCancelRunnable(this));
    }

    @Override
    public void onVideoRemoved(String sessionId, int reasonStringId) {
        handler.post(new HideAndCancelRunnable(this));
    }

    /**
     * Shows or hides the caller name and the call duration.
     */
    void refreshDisplayCallerContent(boolean visible) {
        // Null until the view is bound.
        if (callerContent != null) {
            callerContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closes the screen once no foreground call is left.
     */
    void checkForegroundSession() {
        callSessionManager.refreshCurrentVoiceSession();
        // A missing call handler counts as no call and closes the screen.
        if (VoiceCallHandler.getInstance() == null || !VoiceCallHandler.getInstance().isInCall()) {
            // As when the user ends it: a call whose duration ran keeps the screen 2500 ms, one
            // that never connected 10 ms.
            callSessionManager.closeFragment(callTimerTask != null ? 2500 : 10, true);
        }
    }

    /**
     * Shows the state of the foreground call and runs the duration timer while it is active.
     */
    public void refreshCallState() {
        // Events can arrive after the view is gone; without a view there is nothing to refresh.
        if (getView() == null) {
            return;
        }
        callSessionManager.refreshCurrentVoiceSession();
        MMtelSession session = callSessionManager.getVoiceSession();
        boolean active = callSessionManager.isCallActive();
        Log.log("DialerInCallFragment", " refreshCallState: session=", session, ", active=", active);

        refreshDisplayCallerContent(true);
        muteButton.setSelected(callSessionManager.isMuted2());
        holdButton.setSelected(session != null && VoiceCallHandler.getInstance().isCallOnHold2(session));
        if (session == null) {
            stopCallTimer();
            callState.setText(R.string.dialer_incall_call_ended_text);
        } else if (active) {
            callState.setText(VoiceCallHandler.getInstance().isCallOnHold2(session)
                    ? getString(R.string.notification_on_hold_title) : "");
            // Runs on every refresh; startCallTimer keeps a timer that already counts this
            // session.
            startCallTimer(session);
        } else {
            callState.setText(R.string.dialer_incall_calling_text);
        }
    }

    private void startCallTimer(MMtelSession session) {
        String sessionId = session.getSessionId();
        // A repeated refresh of the same session keeps the running timer; a null session id always
        // restarts it.
        if (callTimerTask != null && sessionId != null && sessionId.equals(timedSessionId)) {
            return;
        }
        stopCallTimer();
        timedSessionId = sessionId;
        long callStartTime = session.getActiveTimestamp();
        // Without an active timestamp no timer runs, and callTimerTask stays null, so a later
        // close uses the 10 ms delay.
        if (callStartTime > 0L) {
            callTimerTask = new CallTimerTask(this, callStartTime);
            // First tick at once, then every 1000 ms on the shared timer's thread.
            SharedTimer.getTimer().schedule(callTimerTask, 0L, 1000L);
        }
    }

    private void stopCallTimer() {
        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }
        // Cleared so the next start is never taken for the same session.
        timedSessionId = null;
    }

    /**
     * Called on the timer thread every second with the formatted duration.
     */
    public void onCallTimerTick(CallTimerTask task, char[] digits, boolean limitReached) {
        int start = task.getStartIndex2();
        // The third argument is a count: getOffsetIndex(start) characters are read from the start
        // index.
        final String text = new String(digits, start, task.getOffsetIndex(start));
        if (limitReached) {
            Log.log("DialerInCallFragment", " onCallTimerTick: call has run for an hour");
        }
        // Ticks come on the timer thread, so the text is set from the handler instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // callDuration is null until the view is bound; transferAvatarRightDuration is
                // bound in the same pass.
                if (callDuration != null) {
                    callDuration.setText(text);
                    transferAvatarRightDuration.setText(text);
                }
            }
        });
    }
}
