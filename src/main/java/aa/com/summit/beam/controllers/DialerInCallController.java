/*
 * Singleton controller behind the in-call dialer screen. It places calls through VoiceCallHandler
 * and caches the session it shows in voiceSession. It routes audio between speaker, handset and
 * Bluetooth through the LineManager's audio service, and drives line switching, merging,
 * transfers, parking, video and messaging. The screen must call setActivity first, because that
 * creates the Handler and the activity reference that most methods dereference. Views and the
 * activity are held through weak references, so this long-lived singleton does not keep them
 * reachable. A consultative transfer takes two steps: consultativeTransferInit stores the source
 * line and target, then consultativeTransferPrepare forwards it and sets transferCompleted, which
 * closeFragment uses to show a dialog after closing.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.helpers.calls.RemoteCallerHelper;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.listeners.LoopAnimationListener;
import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DialerUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.RoundedImageView;
import com.meldevo.beam.views.BeamToasts;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.VideoCallFragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

import oblafen.OblafenException;
import oblafen.callhistory.BadgeCounter;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelSession;

public class DialerInCallController{

    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static DialerInCallController instance = null;
    /**
     * Fetched once in the constructor; it supplies the audio service, the line models, the current
     * local line and the call model used throughout.
     */
    final LineManager lineManager;
    boolean isReady;
    public boolean callStarted;
    /**
     * Set by setActivity; many methods call get() on this reference and cast the result to Context
     * or Activity, so setActivity must run before them.
     */
    WeakReference activityRef;
    /**
     * Set by setBluetoothButton; refreshBluetoothButton calls get() on it directly, so that setter
     * must run before any Bluetooth refresh.
     */
    WeakReference bluetoothButtonRef;
    Bitmap avatarBitmap;
    /**
     * Created in setActivity on the calling thread's looper; closeFragment, scheduleDelayedRefresh
     * and endCall post to it, and cancelPendingCallbacks clears it.
     */
    private Handler handler;
    /**
     * The session the screen tracks. createCall, refreshCurrentVoiceSession, mergeCall2 and
     * setVoiceSession replace it, and the audio-routing methods do nothing while it is null.
     */
    private MMtelSession voiceSession;
    DeviceType contactSource;
    WeakReference transferViewRef;
    boolean canTransfer;

    boolean isCreated;
    /**
     * Guards closeFragment, so only the first close request posts a close task until reset clears
     * the flag.
     */
    boolean isClosing = false;
    boolean isPaused;
    /**
     * The consultative fields below are filled together in consultativeTransferInit and read back
     * when the transfer is forwarded.
     */
    private boolean isConsultative;
    private String consultativeForwardTo;
    private LineEntry consultativeFrom;
    private String consultativeSessionId;
    /**
     * Not cleared by clearConsultativeTransfer, so it stays readable through
     * getConsultativeRemoteEntry after the transfer; directTransfer also sets it.
     */
    private RemoteCallerEntry consultativeRemoteEntry;

    /**
     * Used to show the transfer complete dialog once a transfer has been forwarded
     */
    private boolean transferCompleted;

    BroadworksClient broadworksClient;

    /**
     * Fades in the current line's highlight; it is cancelled by reset and before a new highlight
     * layout is animated.
     */
    private ObjectAnimator highlightAnimator;
    /**
     * The layout the highlight animation was last started on, so repeated updateLineDisplay calls
     * for the same layout do not restart the fade.
     */
    private WeakReference highlightLayoutRef;
    /**
     * The display-name view of the current line, captured in updateLineDisplay and returned by
     * getCallDurationView.
     */
    private WeakReference displayNameRef;
    /** True while a posted session check has not run yet */
    boolean sessionCheckPending;

    protected DialerInCallController() {
        isReady = true;
        this.lineManager = LineManager.getInstance();
        transferCompleted = false;
    }

    public static DialerInCallController getInstance() {

        if (null == instance) {
            instance = new DialerInCallController();
        }

        return instance;
    }

    /**
     * Re-reads the foreground session first, so voiceSession matches VoiceCallHandler after the
     * reset. callStarted, the consultative fields, contactSource, the handler and the activity
     * reference are left as they are.
     */
    public void reset() {

        Log.log("DialerInCallController", ": reset");

        refreshCurrentVoiceSession();

        isReady = true;
        transferCompleted = false;
        avatarBitmap = null;
        isPaused = false;
        isCreated = false;
        isClosing = false;

        transferViewRef = null;

        highlightLayoutRef = null;
        displayNameRef = null;

        // The animator is cancelled before being dropped, so a pending start delay cannot fire on
        // a layout from a screen that is gone.
        if ( highlightAnimator != null ) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

    }

    public void setPaused(boolean isPaused) {
        Log.log("DialerInCallController", ": setIsPaused=", isPaused);
        this.isPaused = isPaused;
    }

    public void setCreated(boolean isCreated) {
        Log.log("DialerInCallController", ": setIsCreate=", isCreated);
        this.isCreated = isCreated;
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Loads the avatar asynchronously through ContactBitmapTask, which receives this controller
     * and all the target views.
     */
    public void loadContactAvatar(RemoteCallerEntry entry, RoundedImageView imageView, TextView tvInitials, RelativeLayout layoutInitials, ImageView ivBanner, RelativeLayout fullScreenAvatar, ImageView ivBackgroundAvatar, boolean isConference) {
        PhoneContact phoneContact = entry.contact;

        // A caller without a stored contact gets a placeholder PhoneContact that carries only the
        // entry's display name, so the task always has a contact to work from.
        if(phoneContact == null) {
            phoneContact = new PhoneContact();
            phoneContact.displayName = entry.getDisplayName();
        }

        final ContactBitmapTask task = new ContactBitmapTask(this, phoneContact, imageView,
                layoutInitials, tvInitials, ivBanner,
                fullScreenAvatar, ivBackgroundAvatar,
                isConference);

        task.execute();
    }

    /**
     * The second animateVisibility argument is true only when there is a single call, no
     * consultative transfer and no available caller entry; a null entry counts as unavailable. For
     * example, twoCalls=false, consultative=false and a null entry give true, while twoCalls=true
     * alone gives false.
     */
    public void setViewVisibilityForCall(View view, boolean twoCalls, boolean consultative, RemoteCallerEntry remoteCallerEntry) {

        boolean isAvailable = (remoteCallerEntry != null) && (remoteCallerEntry.isAvailable);
        if(!(!twoCalls && !consultative && !isAvailable)) {
            AvatarUtils.animateVisibility(view, false, true);
        } else {
            AvatarUtils.animateVisibility(view, true, true);
        }
    }

    /**
     * A missing entry or phone number passes false at once; otherwise the flag comes from
     * RemoteCallerHelper.isMatchingCaller on the entry's availability and number.
     */
    public void updateVisibilityForEntry(View view, RemoteCallerEntry remoteCallerEntry) {

        if ( remoteCallerEntry == null || remoteCallerEntry.getPhoneNumber() == null ) {
            AvatarUtils.animateVisibility(view, false, true);
            return;
        }

        if ( RemoteCallerHelper.isMatchingCaller(remoteCallerEntry.isAvailable, remoteCallerEntry.getPhoneNumber()) == true ) {
            AvatarUtils.animateVisibility(view, true, true);
        } else {
            AvatarUtils.animateVisibility(view, false, true);
        }


    }

    /**
     * The button flag is true only when Bluetooth is enabled, headset audio is on and the service
     * has not failed.
     */
    public void refreshBluetoothButton() {

        Log.log("DialerInCallController", " : refreshBluetoothButton");

        if ( bluetoothButtonRef.get() == null ) {
            return;
        }

        if ( lineManager.getAudioManagerService() != null) {
            if ((lineManager.getAudioManagerService().isBluetoothEnabled() == true)
                && (lineManager.getAudioManagerService().isBluetoothHeadsetAudioOn() == true) && ( lineManager.getAudioManagerService().hasFailed() == false) ) {
                AvatarUtils.animateVisibility(((View) bluetoothButtonRef.get()), true, false);
            } else {
                AvatarUtils.animateVisibility(((View) bluetoothButtonRef.get()), false, false);
            }

            // The failure flag is cleared after every refresh, so one failure affects only the
            // next refresh; nothing changes when there is no audio service.
            lineManager.getAudioManagerService().setFailed(false);
        }

    }

    /**
     * Loads the platform fade_in animation against the current activity and runs ShowAvatarTask
     * 200 ms later on UIController's shared handler.
     */
    public void fadeInAvatar(ImageView imageView, Bitmap bitmap, int fadeDuration) {

        Animation fadeOutAnimation = AnimationUtils.loadAnimation((Context)activityRef.get(), android.R.anim.fade_in);

        UIController.getHandler().postDelayed(new ShowAvatarTask(this, imageView, bitmap, fadeOutAnimation),
            200);

    }

    public boolean createCall(String sipUri, String userId, boolean activateVideo) throws OblafenException {
        // Places a call without extra SIP headers.
        return createCall(sipUri, userId, activateVideo, null);
    }

    /**
     * sipUri must be non-null because equals is called on it. An OblafenException from
     * createSession propagates before voiceSession or callStarted change.
     */
    public boolean createCall(String sipUri, String userId, boolean activateVideo, String[] headers) throws OblafenException {

        boolean returnValue = false;

        // Dialing the emergency number stores the current time under DO_NOT_DISTURB_911_TIMESTAMP;
        // the value is read back only for the log line.
        if ( sipUri.equals("tel:" + DialerUtils.getEmergencyNumber()) ) {

            PreferencesController.setPreference(UIController.getAppContext(), "DO_NOT_DISTURB_911_TIMESTAMP", System.currentTimeMillis());

            long dnd911Timestamp = PreferencesController.getLongPreference(UIController.getAppContext(), "DO_NOT_DISTURB_911_TIMESTAMP", 0);

            Log.log("DialerInCallController", " createCall: dnd911Timestamp=", dnd911Timestamp);

        }

        // When VoiceCallHandler refuses a new call, a dismissable info dialog is queued and false
        // is returned, with voiceSession untouched.
        if ( VoiceCallHandler.getInstance().canMakeCall2() == false){

            Log.log("DialerInCallController", " createCall: canMakeCall=false");

            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.dismissInfoArgs(R.string.dialer_incall_cant_make_call, R.drawable
                .aa_alert_banner_icon), false);

        } else {


            Log.log("DialerInCallController", " createCall: remoteSipUri=", sipUri,
                    " v4bController.getMySelfSipUri()=", lineManager.getLocalUserId());

            // The new session replaces the cached one, so the audio and state methods act on it
            // from here on.
            voiceSession = VoiceCallHandler.getInstance().createSession(sipUri, userId, activateVideo, lineManager.getLocalUserId(), headers);

            callStarted = true;
            returnValue = true;

        }

        return returnValue;

    }

    /**
     * Reads the live foreground call from VoiceCallHandler rather than the cached voiceSession;
     * getHeldSession does the same for the background call.
     */
    public MMtelSession getActiveSession() {
        return VoiceCallHandler.getInstance().getForegroundCall2();
    }

    public MMtelSession getHeldSession() {
        return VoiceCallHandler.getInstance().getBackgroundCall2();
    }

    /**
     * A call made while a close is pending is ignored. The dialog after a completed transfer runs
     * 400 ms after the close; for example, delay 2500 puts it at 2900 ms. It is posted on a new
     * Handler on the calling thread, so cancelPendingCallbacks does not remove it.
     */
    public void closeFragment(long delay, boolean activateAnimation) {

        if ( isClosing == false ) {

            Log.log("DialerInCallController", " : closeDialerInCallFragment : delay=", delay);

            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_PICKER.name(), false);

            // Needs handler from setActivity; the close itself runs in DialerInCallTask after the
            // delay.
            handler.postDelayed(new DialerInCallTask(this, activateAnimation), delay);

            isClosing = true;

            Log.log("DialerInCallController", " : closeDialerInCallFragment : showTransferCompleteDialog=", transferCompleted);

            if ( transferCompleted ) {
                new Handler().postDelayed(new ShowDialogTask(this), delay + 400);
            }

        }

    }

    /**
     * Returns false without touching audio when the LineManager has no audio service.
     */
    public boolean setAudioMode2(int mode) {

        boolean returnValue = false;

        if ( lineManager.getAudioManagerService() != null ) {

            Log.log("DialerInCallController", " : setAudioMode : mode=", mode);

            returnValue = lineManager.getAudioManagerService().setAudioMode(mode);

            Log.log("DialerInCallController", " : setAudioMode : result=", returnValue);

        }

        return returnValue;

    }

    /**
     * Falls back to 1 when there is no audio service; activateHandset treats that value as already
     * being on the handset.
     */
    public int getAudioMode2() {

        int returnValue = 1;

        if ( lineManager.getAudioManagerService() != null ) {
            returnValue = lineManager.getAudioManagerService().getAudioMode();
        }

        return returnValue;

    }

    /**
     * Mode 0 is the speaker mode here. The result reports whether a switch was made and succeeded,
     * not whether the speaker is on.
     */
    public boolean activateSpeaker() {

        Log.log("DialerInCallController", " : activateSpeaker");

        boolean phoneEnable = false;
        int mode = 0;

        if ( voiceSession != null ) {
            // For example, from mode 1 setAudioMode2(0) runs and the line-busy speakerphone
            // preference is set to true if it is not already. From mode 0 nothing is switched,
            // false is returned and that preference is set to false.
            phoneEnable = getAudioMode2() == 0 ? false : true;

            if ( phoneEnable == true ) {

                phoneEnable = setAudioMode2(mode);
                if (!PreferencesController.isVoiceCallLineBusySpeakerPhoneEnabled(((Context)activityRef.get()))) {
                    PreferencesController.setPreference(((Context) activityRef.get()), "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", true);
                }
            } else {
                PreferencesController.setPreference(((Context)activityRef.get()), "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", false);
            }

        } else {
            phoneEnable = false;
        }

        return phoneEnable;

    }

    /**
     * Mode 1 is tried only when the current mode is different. The line-busy speakerphone
     * preference is cleared whenever a session exists, whether or not a switch happened.
     */
    public boolean activateHandset() {

        Log.log("DialerInCallController", " : activateHandset");

        boolean phoneEnable = false;
        int mode = 1;

        if ( voiceSession != null ) {
            phoneEnable = getAudioMode2() == 1 ? false : true;

            if ( phoneEnable == true ) {

                phoneEnable = setAudioMode2(mode);

            }
            PreferencesController.setPreference(((Context)activityRef.get()), "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", false);

        } else {
            phoneEnable = false;
        }

        return phoneEnable;

    }

    /**
     * Returns false when the mode is already 2 as well as when the switch fails.
     */
    public boolean activateBluetooth() {

        Log.log("DialerInCallController", " : activateBluetooth");

        boolean bluetoothEnable = false;
        int mode = 2;

        if ( voiceSession != null ) {
            bluetoothEnable = getAudioMode2() == 2 ? true : false;

            if ( bluetoothEnable == false ) {

                bluetoothEnable = setAudioMode2(mode);

            }
            else
            {
                bluetoothEnable = false;
            }

            // Any false result refreshes the Bluetooth button from the service's current state and
            // clears the failure flag, even when there is no audio service for the refresh to use.
            if ( bluetoothEnable == false ) {
                refreshBluetoothButton();
                if (lineManager.getAudioManagerService() != null) {
                    lineManager.getAudioManagerService().setFailed(false);
                }
            }

            PreferencesController.setPreference(((Context)activityRef.get()), "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", false);

        } else {
            bluetoothEnable = false;
        }

        return bluetoothEnable;

    }

    /**
     * After toggling, the indicator is set from isMuted2, the state read back from the service; it
     * is updated only when the activity is a HomeActivity.
     */
    public void toggleMute2() {

        Log.log("DialerInCallController", " : toggleMute");

        if ( lineManager.getAudioManagerService() != null ) {
            lineManager.getAudioManagerService().toggleMute();

            if ( activityRef.get() instanceof HomeActivity ) {
                ((HomeActivity)activityRef.get()).setMuteIndicator(isMuted2());
            }
        }

    }

    public boolean isMuted2() {

        boolean returnValue = false;

        if ( lineManager.getAudioManagerService() != null ) {
            returnValue = lineManager.getAudioManagerService().isMuted();
        }

        return returnValue;

    }

    /**
     * Calls toggleHold on the cached session, then posts an immediate screen refresh and refreshes
     * the call status bar. Returns false when there is no session.
     */
    public boolean dropCall() {

        boolean returnValue = false;

        if ( voiceSession != null ) {

            returnValue = VoiceCallHandler.getInstance().toggleHold(voiceSession);
            scheduleDelayedRefresh(0);
            NotificationBarController.getInstance().refreshCallStatusBar(0);

        }

        return returnValue;

    }

    /**
     * RefreshTask is posted only once the LineManager is initialized; earlier requests are
     * dropped, not retried.
     */
    public void scheduleDelayedRefresh(long delay) {
        if ( lineManager.isInitialized() ) {
            handler.postDelayed( new RefreshTask( this ), delay);
        }
    }

    /**
     * The "set" tag marks that the glow animation was started, so repeated calls while AMR-WB
     * stays active do not restart it.
     */
    public void updateCodecIndicator( boolean isActive, TextView tvCodecIndicator, View divider ) {

        if ( isActive == true ) {

            boolean showAMR = false;

            if ( voiceSession != null ) {
                // The codec comes from the cached session; with no session, showAMR stays false
                // and the indicator is hidden.
                String codec = voiceSession.getAudioCodec(false);

                // A codec such as "AMR-WB/16000" matches the prefix and shows the indicator, while
                // "AMR/8000" or null hides it.
                showAMR = codec != null && codec.startsWith("AMR-WB/");
            }

            String glowTag = (String)tvCodecIndicator.getTag();

            if ( showAMR ) {

                if ( glowTag == null ) {

                    tvCodecIndicator.setTag("set");

                    // LoopAnimationListener receives the view, and the glow runs until the
                    // inactive branch clears it.
                    Animation animation = AnimationUtils.loadAnimation((Context) activityRef.get(), R.anim.active_call_glow);
                    animation.setAnimationListener( new LoopAnimationListener(tvCodecIndicator) );
                    tvCodecIndicator.startAnimation(animation);

                    tvCodecIndicator.setVisibility( View.VISIBLE );
                    divider.setVisibility( View.VISIBLE );

                }

            } else {

                // The tag is cleared here, so if AMR-WB returns later the indicator is shown
                // again by the branch above.
                tvCodecIndicator.setTag(null);
                tvCodecIndicator.setVisibility( View.GONE );
                divider.setVisibility( View.GONE );

            }

        } else {

            // The inactive path stops the glow and also clears the tag, so the same rule applies to
            // it.
            tvCodecIndicator.setTag(null);
            tvCodecIndicator.clearAnimation();
            tvCodecIndicator.setVisibility( View.GONE );
            divider.setVisibility( View.GONE );

        }

    }

    /**
     * Both values are read before hangUpForeground, because the hang-up can change the session and
     * background state.
     */
    public void endCall() {

        Log.log("DialerInCallController", ": endCall");

        if ( VoiceCallHandler.getInstance().isInCall() ) {

            boolean callActive = isCallActive();
            boolean hasBackgroundCall2 = VoiceCallHandler.getInstance().hasBackgroundCall2();

            Log.log("DialerInCallController", ": endCall: hasBackgroundCall=", hasBackgroundCall2,
                ", isCallActive=", callActive);

            VoiceCallHandler.getInstance().hangUpForeground();

            // With a held call remaining, the screen stays open and StopAnimationTask runs one
            // second later.
            if ( hasBackgroundCall2 == true ) {
                handler.postDelayed(new StopAnimationTask(this), 1000);

            } else {
                Log.log("DialerInCallController", ": isCallActive=", callActive);
                // An active call closes the screen after 2500 ms; any other state closes it after
                // 10 ms.
                if ( callActive == true ) {
                    closeFragment(2500, true);
                } else {
                    closeFragment(10, true);
                }
            }

        } else {
            // Not in a call at all: close after 100 ms.
            closeFragment(100, true);

        }

    }

    /**
     * States 1, 11 and 10 count as active; an exception from getState is printed and treated as
     * inactive.
     */
    public boolean isCallActive() {

        boolean returnValue = false;

        try {

            if ( voiceSession != null ) {

                int state = voiceSession.getState();

                if ( state == 1 ||
                     state == 11 ||
                     state == 10 ) {
                    returnValue = true;
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return returnValue;

    }

    /**
     * Runs only while the activity is still reachable. prepareVideo can throw ControllerException,
     * which shows the service-offline toast.
     */
    public void handleVideoRequest() {

        if ( activityRef.get() != null ) {

            try {

                if ( AvatarUtils.isVideoCallEnabled() == true ) {

                    DeviceController.prepareVideo();

                    if ( voiceSession != null ) {

                        RemoteCallerEntry entry = lineManager.getCallModel();

                        if ( entry != null ) {
                            // The offer bundle uses the caller's contact, two null arguments and
                            // 5; the dialer is then swapped for the video screen.
                            Bundle bundle = VideoCallFragment.offerVideoBundle(entry.contact, null, null, 5);
                            openVideoIncall(bundle);
                        }

                    }

                } else {
                    BeamToasts.showFeatureUnavailable(((Context)activityRef.get()));
                }

            } catch ( ControllerException e ) {
                BeamToasts.showServiceOffline(((Context)activityRef.get()));

            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets voiceSession to the current foreground call, which may be null when there is none.
     */
    public void refreshCurrentVoiceSession() {

        MMtelSession fgCall = VoiceCallHandler.getInstance().getForegroundCall2();

        Log.log("DialerInCallFragment: refreshCurrentVoiceSession: fgCall=", fgCall);

        voiceSession = fgCall;

    }

    /**
     * Loads the line image asynchronously; LineBitmapTask receives this controller and the target
     * views.
     */
    public void loadLineBitmap(CallLine line, RelativeLayout layoutContainer, ImageView imageView, TextView textView, RelativeLayout backgroundImageView) {
        final LineBitmapTask task = new LineBitmapTask(this, line, layoutContainer, imageView, textView, backgroundImageView);
        task.execute();

    }

    /**
     * Sets the layout to fully transparent, then fades it to opaque over 800 ms with a
     * decelerating curve.
     */
    public void animLineFadeIn(RelativeLayout layout) {

        Log.log("LineBitmapWorkerTask: animLineFadeIn:");

        layout.setAlpha(0.0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(layout, "alpha", 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animAlpha);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Loads a contact image for the transfer view asynchronously through TransferBitmapTask.
     */
    public void loadContactBitmap(PhoneContact contact, ImageView imageView, TextView textView) {
        final TransferBitmapTask task = new TransferBitmapTask(this, contact, imageView, textView);
        task.execute();
    }

    /**
     * The badge shows the network line index; state 5 gets the green background and every other
     * state gets the red one.
     */
    public void setBadge(CallLine line, TextView badge) {

        badge.setText(Integer.toString(line.getNetworkLineIndex()));
        if(line.getState() == 5) {
            badge.setBackgroundResource(R.drawable.aa_badge_green);
        } else {
            badge.setBackgroundResource(R.drawable.aa_badge_red);
        }

    }

    /**
     * A line is treated as current only when its display index matches the current local line's.
     * indCodec, not divider0, is the divider passed to updateCodecIndicator.
     */
    public void updateLineDisplay(CallLine line, TextView tvLineDisplayName, RelativeLayout highlightLayout, TextView tvLineDescription, TextView tvDisplayName, TextView tvCodecIndicator, View divider0, View indCodec) {

        // A non-current line, or any line when there is no current line, gets the held style:
        // highlight hidden, smaller normal text, codec indicator off.
        if ( lineManager.getCurrentLocalLine() == null ||
            line.getDisplayLineIndex() != lineManager.getCurrentLocalLine().getDisplayLineIndex() ) {

            highlightLayout.setVisibility(View.GONE);

            tvLineDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Activity)activityRef.get()).getResources().getDimension(R.dimen.line_held_display_name_size));
            tvLineDisplayName.setTypeface(null, 0);

            if(line.isConference()) {
                tvLineDisplayName.setText(((Activity)activityRef.get()).getResources().getString(R.string.dialer_incall_conference));
            } else {
                // Non-conference lines read getEntry().displayName here with no null check on the
                // entry.
                tvLineDisplayName.setText(AvatarUtils.formatName(line.getEntry().displayName));
            }

            updateCodecIndicator( false, tvCodecIndicator, indCodec);

        } else {

            // The fade starts only when the tracked layout differs from this one and this layout
            // is not yet visible, so rebinding the same view does not replay it.
            if ( (highlightLayoutRef == null ||
                highlightLayoutRef.get() == null ||
                highlightLayoutRef.get() != highlightLayout ) &&
                 highlightLayout.getVisibility() != View.VISIBLE ) {

                if ( highlightAnimator != null ) {
                    highlightAnimator.cancel();
                }

                highlightLayoutRef = new WeakReference<RelativeLayout>(highlightLayout);
                highlightAnimator = ObjectAnimator.ofFloat(highlightLayout, "alpha", 0.0f, 1.0f);
                highlightAnimator.setDuration(300);
                // The highlight appears 1500 ms after the call and takes 300 ms to fade in.
                highlightAnimator.setStartDelay(1500);

                highlightAnimator.addListener( new HighlightFadeListener(this, highlightLayout) );

                highlightAnimator.start();

            }

            // This view is what getCallDurationView later returns.
            displayNameRef = new WeakReference<TextView>(tvDisplayName);

            tvLineDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Activity)activityRef.get()).getResources().getDimension(R.dimen.line_active_display_name_size));
            tvLineDisplayName.setTypeface(null, Typeface.BOLD);

            // A non-conference line without an entry keeps its previous name and description text.
            if ( line.isConference() == false && line.getEntry() != null ) {

                LineEntry entry = line.getEntry();
                tvLineDisplayName.setText(AvatarUtils.formatName(entry.displayName));
                tvLineDescription.setVisibility(View.VISIBLE);
                divider0.setVisibility( View.VISIBLE );
                tvLineDescription.setText(entry.numberLabel);

            } else if ( line.isConference() == true ) {
                tvLineDisplayName.setText(((Activity)activityRef.get()).getResources().getString(R.string.dialer_incall_conference));
                tvLineDescription.setVisibility( View.GONE );
                divider0.setVisibility( View.GONE );
            }

            updateCodecIndicator( true, tvCodecIndicator, indCodec);

        }

    }

    /**
     * A line with a non-empty call id is unheld locally. Otherwise, when the id is null or no
     * local session has that id, the SCA service barges in or retrieves using the remote URI and
     * network line index. A null line does nothing, and all exceptions are printed and swallowed.
     */
    public void switchLine(int displayLineIndex) {

        try {

            Log.log("DialerInCallController", " : switchLine : displayLineIndex = " + displayLineIndex);

            CallLine lineToSwitch = lineManager.getLineModel(displayLineIndex);

            Log.log("DialerInCallController", " : switchLine : lineToSwitch = " + lineToSwitch);

            if (null != lineToSwitch && null != lineToSwitch.getCallId() && !lineToSwitch.getCallId().equals("")) { //local switch

                Log.log("DialerInCallController", " : switchLine : local switch");

                DeviceController.getInstance().getTelephonyService().unholdCallWithId(lineToSwitch.getCallId());

            } else if ( null != lineToSwitch && ( null == lineToSwitch.getCallId() || DeviceController.getInstance().getTelephonyService().getSessionWithId(lineToSwitch.getCallId()) == null) ) { //barge in or retrieve

                Log.log("DialerInCallController", " : switchLine : retreive or barge in");

                DeviceController.getInstance().getTelephonyService().getBroadworksSca().bargeOrRetrieveCall(lineToSwitch.getRemoteUri(), lineToSwitch.getNetworkLineIndex());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges only when both lines exist with non-empty call ids; the merged session returned
     * becomes the cached voiceSession.
     */
    public void mergeCall2(int displayLineIndexDropped, int displayLineIndexReceiver) {

        Log.log("DialerInCallController", " : mergeCall : displayLineIndexDropped = " + displayLineIndexDropped +
        " displayLineIndexReceiver = " + displayLineIndexReceiver);

        CallLine lineToDrop     = lineManager.getLineModel(displayLineIndexDropped);
        CallLine lineToReceive  = lineManager.getLineModel(displayLineIndexReceiver);

        if ( null != lineToDrop && null != lineToReceive && null != lineToDrop.getCallId() && null != lineToReceive.getCallId() &&
                !lineToDrop.getCallId().equals("") && !lineToReceive.getCallId().equals("")) {

            voiceSession = DeviceController.getInstance().getTelephonyService().mergeCall(lineToDrop.getCallId(), lineToReceive.getCallId());
        }

    }

    /**
     * The dialer screen is hidden before the video screen is queued with the offer bundle.
     */
    public void openVideoIncall(Bundle videoOfferBundle) {
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), false);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIDEO_INCALL.name(), videoOfferBundle, true);

    }

    /**
     * A conference receiver line is checked in preference to the dropped line. For example, a
     * conference receiver with a call id gives true, and a non-conference receiver with no dropped
     * line gives false.
     */
    public boolean isAbleToMergeCall(int displayLineIndexDropped, int displayLineIndexReceiver) {

        Log.log("DialerInCallController", " : isAbleToMergeCall : lineIndex1=" + displayLineIndexDropped, "lineIndex2=" + displayLineIndexReceiver);

        boolean returnValue = false;

        CallLine lineToDrop     = lineManager.getLineModel(displayLineIndexDropped);
        CallLine lineToReceive  = lineManager.getLineModel(displayLineIndexReceiver);

        CallLine lineToUse = null;

        if ( lineToReceive != null && lineToReceive.isConference() == true ) {
            lineToUse = lineToReceive;
        } else if ( lineToDrop != null ) {
            lineToUse = lineToDrop;
        }

        Log.log("DialerInCallController", " : isAbleToMergeCall : lineToUse=" + lineToUse);

        // Three or more lines always refuse and queue a dialog; the logged figure is the expected
        // line count, not the total checked.
        if(lineManager.getTotalLineCount() >= 3) {
            Log.log("DialerInCallController", " : isAbleToMergeCall : Cannot merge call when 3 line are active, getNumberOfVisibleLine=" + lineManager.getExpectedLineCount());
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.dismissInfoArgs(R.string.cannot_merge_call_too_many_lines, R.drawable.aa_alert_orange_icon), true);
            returnValue = false;
        } else {

            // An empty call id passes here, although mergeCall2 skips lines with empty ids.
            if ( lineToUse != null && lineToUse.getCallId() != null ) {
                Log.log("DialerInCallController", " : isAbleToMergeCall : ", "line.displayIndex=" + lineToUse.getDisplayLineIndex(), " line.callId=" + lineToUse.getCallId());
                returnValue = true;
            } else {
                returnValue = false;
            }

        }

        Log.log("DialerInCallController", " : isAbleToMergeCall : returnValue=" + returnValue);

        return returnValue;
    }

    /**
     * Does nothing without a current local line. It snapshots that line's entry, call id and the
     * call model before placing an audio-only call to the target with one extra header.
     */
    public void consultativeTransferInit(String sipUri) {

        CallLine currentLine = lineManager.getCurrentLocalLine();

        Log.log("DialerInCallController", " : consultativeTransferInit : currentLine=" + currentLine);

        if ( currentLine != null ) {

            Log.log("DialerInCallController", " : consultativeTransferInit : forwardTo = " + sipUri);

            isConsultative          = true;
            consultativeForwardTo   = sipUri;
            consultativeFrom        = this.lineManager.getCurrentLocalLine().getEntry();
            consultativeSessionId   = lineManager.getCurrentLocalLine().getCallId();
            consultativeRemoteEntry = this.lineManager.getCallModel();

            Log.log("DialerInCallController", " : consultativeTransferInit : consultativeForwardTo = " + this.consultativeForwardTo
                    + " consultativeForwardFrom = " + this.consultativeFrom + " consultativeSessionID = " + this.consultativeSessionId
                    + " consultativeRemoteCallerEntry="    + this.consultativeRemoteEntry );

            boolean bResult;

            try {
                bResult = createCall(sipUri, null, false, new String[]{"P-com.Transcoding-For-3pcc"});
            } catch (Exception e) {
                e.printStackTrace();
                bResult = false;
            }

            // createCall can return false without throwing when VoiceCallHandler refuses the call;
            // that case and an exception both clear the stored state.
            if ( !bResult ) {
                clearConsultativeTransfer();
            }

        }

    }

    /**
     * Clears the consultative flag before forwarding, so it stays false even if no session id was
     * stored and nothing is forwarded.
     */
    public void consultativeTransferPrepare() {

        if ( consultativeFrom != null ) {
            Log.log("DialerInCallController", " : consultativeTransferActionPrepare : forwardTo = " + this.consultativeForwardTo,
                " forwardFrom = ", consultativeFrom.displayName);
        } else {
            Log.log("DialerInCallController", " : consultativeTransferActionPrepare : forwardTo = " + this.consultativeForwardTo);
        }

        isConsultative = false;

        consultativeTransferAction();

    }

    /**
     * Forwards the consultative session to the stored target, then clears the consultative transfer state
     */
    private void consultativeTransferAction() {

        Log.log("DialerInCallController", " : consultativeTransferAction: consultativeSessionID=",
                consultativeSessionId);

        // Without a stored session id nothing is forwarded, and the other consultative fields stay
        // set.
        if(this.consultativeSessionId != null) {

            if ( consultativeFrom != null ) {
                // The call log entry is written only when the source line entry is known, and
                // before the forward.
                BadgeCounter badgeCounter = new BadgeCounter((Context) activityRef.get());
                badgeCounter.addCallLog(consultativeFrom.buildCallLogValues(((Context) activityRef.get()),
                        badgeCounter,
                        consultativeForwardTo));
            }

            // The session is forwarded with true here, while directTransfer passes false.
            // transferCompleted makes the next closeFragment show the transfer-complete dialog.
            DeviceController.getInstance().getTelephonyService().forwardCall(this.consultativeSessionId, this.consultativeForwardTo, true);
            transferCompleted = true;

            clearConsultativeTransfer();

        }

    }

    /**
     * Leaves consultativeRemoteEntry and transferCompleted as they are.
     */
    public void clearConsultativeTransfer() {
        isConsultative          = false;
        this.consultativeSessionId   = null;
        this.consultativeForwardTo   = null;
        this.consultativeFrom = null;

    }

    /**
     * Requires a current local line with an entry and a non-empty call id; otherwise nothing
     * happens.
     */
    public void directTransfer(String forwardTo) {

        Log.log("DialerInCallController", " : directTransfer : forwardTo = " + forwardTo);

        if ( lineManager.getCurrentLocalLine() != null ) {


            LineEntry from = lineManager.getCurrentLocalLine().getEntry();

            if ( from != null ) {

                Log.log("DialerInCallController", " : directTransfer : getCurrentLocalLine = " + lineManager.getCurrentLocalLine());

                String sessionId = null;
                sessionId = lineManager.getCurrentLocalLine().getCallId();

                if ( sessionId != null && !sessionId.equals("") ) {

                    Log.log("DialerInCallController", " : directTransfer : sessionId = " + sessionId);

                    // Conference lines are not transferred; a toast is shown instead.
                    if ( !lineManager.getCurrentLocalLine().isConference() ) {

                        Log.log("DialerInCallController", " : directTransfer : isConferenceCall = " + lineManager.getCurrentLocalLine().isConference());

                        BadgeCounter badgeCounter = new BadgeCounter((Context)activityRef.get());
                        badgeCounter.addCallLog(from.buildCallLogValues( ((Context)activityRef.get() ), badgeCounter, forwardTo));
                        transferCompleted = true;

                        // Storing the caller here lets getConsultativeRemoteEntry also serve a
                        // direct transfer.
                        this.consultativeRemoteEntry = lineManager.getCallModel();
                        DeviceController.getInstance().getTelephonyService().forwardCall(sessionId, forwardTo, false);

                    } else {

                         Toast.makeText((Context)activityRef.get(), ((Activity)activityRef.get()).getString(R.string.dialer_incall_transfer_toast), Toast.LENGTH_LONG).show();

                    }

                }

            }

        }
    }

    /**
     * Only with a current call model: the park address is turned into a typed SIP URI and dialed
     * as a new audio call. Exceptions are printed and swallowed.
     */
    public void parkCall() {

        try {

            RemoteCallerEntry entry = lineManager.getCallModel();

            if ( entry != null ) {

                String sipUri = DialerUtils.getParkAddress();

                sipUri = ContactLookup.toSipUriWithType(sipUri, 2);

                Log.log("DialerInCallController", " : parkCall : sipUri=", sipUri);

                createCall(sipUri, null, false);

            }

        } catch ( Exception e ) {

            e.printStackTrace();

        }
    }

    /**
     * Send a message to the displayed caller
     */
    public void sendMessageToCaller() {

        boolean messageDisplayFailed = false;

        try {

            RemoteCallerEntry entry = lineManager.getCallModel();

            Log.log("DialerInCallController", " : messageDisplayCallerEntry: entry=", entry);

            if ( entry != null ) {

                PhoneContact contactPhoneEntryToMsg = entry.contact;

                Log.log("DialerInCallController", " : messageDisplayCallerEntry: contactPhoneEntryToMsg=", contactPhoneEntryToMsg);

                if ( contactPhoneEntryToMsg != null ) {

                    // When the device can send SMS, the system messaging app is opened for the
                    // contact's unformatted number; otherwise the in-app message screen is used.
                    if ( activityRef.get() != null && AvatarUtils.canSendSms(((Context) activityRef.get()) ) ) {

                        String phoneNumber = contactPhoneEntryToMsg.unformattedNumber;

                        ((Activity) activityRef.get()).startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null))
                        );

                    } else {

                        // The dialer is hidden first unless the contact came from the phone
                        // source.
                        if ( contactSource != DeviceType.PHONE ) {
                            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), false);
                        }

                        // Any open message screen is hidden before a new one-to-one bundle is
                        // queued.
                        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.MESSAGE.name(), false);
                        Bundle bundle = MessageFragment.createOneToOneBundle(contactPhoneEntryToMsg, null);
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.MESSAGE.name(), bundle, true);

                    }

                } else {

                    messageDisplayFailed = true;

                }

            } else {

                messageDisplayFailed = true;

            }

            // A missing caller entry or contact ends here with a toast, which needs the activity
            // to be reachable.
            if ( messageDisplayFailed == true ) {

                Toast.makeText( (Context)activityRef.get(), ((Activity)activityRef.get()).getString(R.string.dialer_incall_messaging_not_possible), Toast.LENGTH_LONG).show();

            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /* Setters */
    public void setActivity(Activity aContext) {
        // Each call creates a new Handler on the calling thread. Callbacks already posted to an
        // earlier handler are not removed by cancelPendingCallbacks afterwards.
        handler = new Handler();
        activityRef = new WeakReference(aContext);
    }

    public void setBluetoothButton(RelativeLayout layout) {
        bluetoothButtonRef = new WeakReference(layout);
    }

    public void createClient() {
        // Builds the client from the current activity, so setActivity must run first.
        broadworksClient = new BroadworksClient((Context)activityRef.get());
    }

    public void setTransferView(DialerInCallFragment dialerInCallFragment) {
        transferViewRef = new WeakReference(dialerInCallFragment);
    }

    /**
     * The in-call screen counts as shown while it exists with a voice session.
     */
    public boolean isShown() {
        return isCreated && voiceSession != null;
    }

    /**
     * Hiding closes the in-call screen at once.
     */
    public void setShown(boolean shown) {
        if (!shown) {
            // Goes through closeFragment, so it does nothing while a close is already pending.
            closeFragment(0, false);
        }
    }

    /**
     * The remote URI of the call the in-call screen shows, null without a voice session.
     */
    public String getRemoteUri() {
        return voiceSession != null ? voiceSession.getRemoteURI() : null;
    }

    public void setSessionCheckPending(boolean pending) {
        sessionCheckPending = pending;
    }

    public MMtelSession getVoiceSession() {
        return voiceSession;
    }

    public void setVoiceSession(MMtelSession voiceSession) {
        // Overrides whatever session createCall or refreshCurrentVoiceSession cached.
        Log.log("DialerInCallController", " : setVoiceSession =", voiceSession);
        this.voiceSession = voiceSession;
    }

    public boolean isCallStarted() {
        return callStarted;
    }

    public void setCallStarted(boolean callStarted) {
        this.callStarted = callStarted;
    }

    public void setContactSource(DeviceType contactSource) {
        this.contactSource = contactSource;
    }

    public boolean canTransfer() {
        return canTransfer;
    }

    public void setCanTransfer(boolean canTransfer) {
        this.canTransfer = canTransfer;
    }

    /**
     * Returns null before updateLineDisplay has stored a current line's view, after reset, or once
     * that view has been collected.
     */
    public TextView getCallDurationView() {
        TextView tvResult = null;

        if ( displayNameRef != null ) {
            tvResult = (TextView) displayNameRef.get();
        }

        return tvResult;
    }

    public boolean isConsultative() {
        return isConsultative;
    }

    /**
     * Changes only the flag; the stored forward target, source and session id are untouched.
     */
    public void setConsultative(boolean isConsultative) {
        this.isConsultative = isConsultative;
    }

    /**
     * Lets the next updateLineDisplay for the current line animate again if its layout is not
     * visible; the running animator is not cancelled.
     */
    public void clearHighlightRef() {
        highlightLayoutRef = null;
    }

    public RemoteCallerEntry getConsultativeRemoteEntry() {
        return consultativeRemoteEntry;
    }

    public String getConsultativeForwardTo() {
        return consultativeForwardTo;
    }

    public boolean isClosing() {
        return isClosing;
    }

    /**
     * Removes every runnable and message on this handler, including pending close, refresh and
     * stop-animation tasks. The transfer dialog and avatar tasks use other handlers and stay
     * scheduled.
     */
    public void cancelPendingCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Reads the lines at display indices 1 and 2. Both need entries, must be active and must not
     * be alerting; unlike isAbleToMergeCall, call ids and line count are not checked.
     */
    public boolean areVisibleFirstTwoLinesMergeable() {
        Log.log("DialerInCallController", ": areVisibleFirstTwoLinesMergeable");

        CallLine line0 = lineManager.getLineModel(1);
        CallLine line1 = lineManager.getLineModel(2);

        return line0 != null && line1 != null && line0.getEntry() != null && line1.getEntry() != null
                && line0.isActive() && line1.isActive() && !line0.isAlerting() && !line1.isAlerting();
    }

}
