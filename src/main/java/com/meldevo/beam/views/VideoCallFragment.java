/*
 * Drives the full-screen video call screen. Static builders pack the contact, a start flag
 * (create, accept, accept offer, offer or resume), a video type and a session id into an argument
 * bundle. onCreateView binds the views, resets the shared VideoCallController and LineManager's
 * call model, and seeds them from that bundle. Session, surface, telephony and line events are
 * mostly forwarded to the controller or posted as runnables to its handler or the UI thread, and
 * these call back into public methods such as refreshState, showVideoTerminatedUI and removeVideo.
 * The screen closes through finish, which hides the fragment, while removeVideo also queues the
 * dialer in-call screen when the voice session is still up.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.CallDurationTimerTask;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.controllers.VideoCallController;
import aa.com.summit.beam.controllers.VideoViewUpdateTask;
import aa.com.summit.beam.controllers.ViewModeUpdateTask;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.listeners.LoopAnimationListener;
import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.DraggableViewTouchListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

import oblafen.OblafenException;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.calllog.CallLogEntry;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.PhoneContact;
import oblafen.media.MediaService;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Full-screen video call screen. Listens to UI clicks, multi-line updates from LineManager
 * (Observer), in and out video surfaces, MMtel session events and telephony events; most state
 * lives in the VideoCallController singleton, not in the fragment.
 */
public class VideoCallFragment
        extends Fragment
        implements View.OnClickListener, Observer, VideoInSurfaceListener, VideoOutSurfaceListener, MMtelListener, TelephonyServiceListener {

    /**
     * Shared line and call-model state. initControllers sets the call model from the bundle
     * contact, and onSaveInstanceState and removeVideo read it back. The fragment is registered as
     * an Observer of it in onResume, but only when multi-line is enabled.
     */
    private final LineManager callerStateManager = LineManager.getInstance();

    /**
     * Holds most call state; the fragment mostly reads from it and writes to it. reset() is called
     * both when the view is created and at the end of showVideoTerminatedUI, so anything stored in
     * it before those points should not be relied on afterwards.
     */
    final VideoCallController videoCallController = VideoCallController.getInstance();

    private View miniVideoArea;
    private TextView mainText, statusText;

    /**
     * Package-private, unlike the other bars. toggleBottomBarModes shows this active bar for every
     * video type other than 4 and 5.
     */
    View
            activeBottomBar,
            switchCamButton;

    /**
     * callingBottomBar replaces the active bar while the video type is 4 or 5. Each bar has its
     * own mute and switch-camera controls, so both sets have to be kept in step.
     */
    private View
            callingBottomBar,
            switchToVoiceButton,
            videoHoldButton,
            muteButton,
            shareButton,
            switchCamButtonCalling,
            muteButtonCalling;
    private ImageView
            videoMuteIcon,
            switchCamIcon,
            switchCamIconCalling,
            videoMuteIconCalling,
            shareIcon;
    private TextView
            switchCamText,
            switchCamTextCalling;

    private ImageView
            avatarImage;
    private ImageView
            avatarBlurImage;
    private TextView
        avatarInitials;
    private ImageView
            blurForegroundImage;
    private TextView remoteHoldText;

    private TextView
            destinationNumberText,
            phoneTypeText;
    /**
     * Filled from CallDurationTimerTask's character buffer: directly in refreshState, and through
     * SetTextRunnable on each timer tick.
     */
    TextView callDurationText;
    private TextView callQualityText;

    private RelativeLayout miniVideoParent;

    private View miniVideoBorder;
    private View bottomBar;

    private View shutterBackground;
    private View
        endButton;

    /**
     * onStop and onDestroy set inView and outView to null, and onResume looks them up again, so
     * code that runs between those callbacks must check them for null.
     */
    VideoInSurfaceView inView;
    private VideoOutView outView;

    /**
     * Both dialogs are only dismissed and cleared here, on termination and in onStop; the dismiss
     * helpers do nothing when the field is null.
     */
    private AlertDialog confirmDialog;
    private AlertDialog pendingDialog;

    /**
     * Delayed close task posted on the controller handler. A non-null value marks the terminated
     * UI as already shown, so showVideoTerminatedUI skips its UI work on repeat calls. onDestroy
     * removes the pending task.
     */
    private VideoViewUpdateTask terminatedRunnable;

    /**
     * Runs on SharedTimer with a 1000 ms period. Any path that stops the screen must cancel it and
     * set it to null; refreshState cancels any running timer before scheduling a new one.
     */
    CallDurationTimerTask durationTimer;

    private View requestingVideoLayout;
    /**
     * There are four dot views, looked up in bindViews. startTransferDotsAnimation fills
     * dotsAnimators with one animator per dot, in the same order, so that onDestroy can cancel
     * them.
     */
    private View[] requestingVideoDots;
    private ValueAnimator[] dotsAnimators;

    private DraggableViewTouchListener sessionTask;

    /**
     * Set by onVideoRejected. removeVideo reads it to choose the bundle builder for the dialer
     * screen it queues.
     */
    private boolean videoRejected = false;
    /**
     * Set once the terminated UI is shown. From then on the end button only closes the screen and
     * does not end the call again.
     */
    private boolean callTerminated = false;
    private boolean bottomBarVisible = true;
    /**
     * Set in onSaveInstanceState so the following onStop skips finish() and the fragment can be
     * recreated. onStop clears it again, so the skip applies to a single stop.
     */
    private boolean finishingByUser = false;

    /**
     * Computed on each refreshState that passes the early return. It is true only when the client
     * setting allows it and the session is in state 1 with direction 3 and no local or remote
     * hold.
     */
    private boolean removeLocalCameraEnabled;
    /**
     * Read once from outView in bindViews; when it is false, toggleFullscreenVideo does nothing.
     */
    private boolean fullscreenSupported;

    /**
     * callWasActive becomes true the first time refreshState sees state 1, and
     * showVideoTerminatedUI uses it to decide whether to show the "ended" reason. cameraReady
     * gates switchCamera: it is set in onCameraReady and cleared after each toggle.
     */
    private boolean callWasActive;
    private boolean cameraReady;

    /**
     * Double-tap tracking for the mini video area; handleVideoTapped owns both fields.
     */
    private int tapCount = 0;
    private long lastTapTimeMillis;

    final HomeFragmentsViewsController incallUiController = HomeFragmentsViewsController.getInstance();

    /**
     * Arguments are expected to come from one of the bundle builders below, since onCreateView
     * reads their keys.
     */
    public static VideoCallFragment newInstance(Bundle args) {
        VideoCallFragment f = new VideoCallFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The contact is resolved in this order: the given contact, then the call log entry's contact,
     * then a new contact built from the raw number. Only this builder also sets sipUri for a raw
     * number. For example, with a null contact, a null log entry and "12345", the contact gets
     * unformattedNumber "12345" and a SIP URI made with type 2. If all three inputs are null, the
     * bundle has no contact key and bindCallerInfo shows "Error".
     */
    public static Bundle createSessionBundle(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber) {
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else {
                if (phoneNumber != null) {
                    phoneContact = new PhoneContact();
                    phoneContact.unformattedNumber = phoneNumber;
                    // The call goes to the number formatted for a call.
                    phoneContact.sipUri = ContactLookup.toSipUriWithType(phoneNumber, 2);
                }
            }
        }
        // A failing name lookup is printed and ignored, so the bundle is still built with
        // displayName left null.
        try {
            if ((phoneContact != null) && (phoneContact.displayName == null)) {
                phoneContact.displayName = ContactLookup.lookupName(phoneContact.sipUri, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        if (phoneContact != null) {
            b.putSerializable("dialerIncallContactEntryKey", phoneContact);
        }
        // The start flag is EXTRA_CREATE_SESSION, with video type 4 and the fixed session id
        // "TEMP_SESSION_ID". Type 4 makes toggleBottomBarModes show the calling bar.
        b.putBoolean("EXTRA_CREATE_SESSION", true);
        b.putInt("EXTRA_VIDEO_TYPE", 4);
        b.putString("EXTRA_CURRENT_VIDEO_SESSION_ID", "TEMP_SESSION_ID");
        Log.log(new Object[]{"VideoCallFragment: getCreateBundle: bundle=", b});
        return b;
    }

    /**
     * Same contact resolution as createSessionBundle, except that a contact built from a raw
     * number gets no sipUri, so the name lookup receives that contact's null sipUri. The caller's
     * background-call choice is added, with video type 1.
     */
    public static Bundle acceptSessionBundle(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber, boolean terminateBackgroundCall) {
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else {
                if (phoneNumber != null) {
                    phoneContact = new PhoneContact();
                    phoneContact.unformattedNumber = phoneNumber;
                }
            }
        }
        try {
            if ((phoneContact != null) && (phoneContact.displayName == null)) {
                phoneContact.displayName = ContactLookup.lookupName(phoneContact.sipUri, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        if (phoneContact != null) {
            b.putSerializable("dialerIncallContactEntryKey", phoneContact);
        }
        b.putBoolean("EXTRA_ACCEPT_SESSION", true);
        b.putBoolean("EXTRA_TERMINATE_BACKGROUND_CALL", terminateBackgroundCall);
        b.putInt("EXTRA_VIDEO_TYPE", 1);
        b.putString("EXTRA_CURRENT_VIDEO_SESSION_ID", "TEMP_SESSION_ID");
        Log.log(new Object[]{"VideoCallFragment: getAcceptSessionBundle: bundle=", b});
        return b;
    }

    /**
     * Unlike the create and accept builders, the session id comes from LineManager's current local
     * line, and the video type is supplied by the caller.
     */
    public static Bundle acceptVideoOfferBundle(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber, int videoType) {
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else {
                if (phoneNumber != null) {
                    phoneContact = new PhoneContact();
                    phoneContact.unformattedNumber = phoneNumber;
                }
            }
        }
        try {
            if ((phoneContact != null) && (phoneContact.displayName == null)) {
                phoneContact.displayName = ContactLookup.lookupName(phoneContact.sipUri, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        if (phoneContact != null) {
            b.putSerializable("dialerIncallContactEntryKey", phoneContact);
        }
        b.putBoolean("EXTRA_ACCEPT_VIDEO", true);
        b.putInt("EXTRA_VIDEO_TYPE", videoType);
        b.putString("EXTRA_CURRENT_VIDEO_SESSION_ID", LineManager.getInstance().getCurrentLocalLineSessionId());
        Log.log(new Object[]{"VideoCallFragment: getAcceptVideoOfferBundle: bundle=", b});
        return b;
    }

    /**
     * Same resolution and session id source as acceptVideoOfferBundle; only the start flag differs
     * (EXTRA_OFFER_VIDEO).
     */
    public static Bundle offerVideoBundle(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber, int videoType) {
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else {
                if (phoneNumber != null) {
                    phoneContact = new PhoneContact();
                    phoneContact.unformattedNumber = phoneNumber;
                }
            }
        }
        try {
            if ((phoneContact != null) && (phoneContact.displayName == null)) {
                phoneContact.displayName = ContactLookup.lookupName(phoneContact.sipUri, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        if (phoneContact != null) {
            b.putSerializable("dialerIncallContactEntryKey", phoneContact);
        }

        b.putBoolean("EXTRA_OFFER_VIDEO", true);
        b.putInt("EXTRA_VIDEO_TYPE", videoType);
        b.putString("EXTRA_CURRENT_VIDEO_SESSION_ID", LineManager.getInstance().getCurrentLocalLineSessionId());
        Log.log(new Object[]{"VideoCallFragment: getOfferVideoBundle: bundle=", b});
        return b;
    }

    /**
     * onSaveInstanceState uses this builder with the call model's contact and the current video
     * type, so a recreated fragment starts from a resume flag rather than the original create or
     * accept flag.
     */
    public static Bundle resumeVideoBundle(PhoneContact phoneContact, CallLogEntry callLogEntry, String phoneNumber, int videoType) {
        if (phoneContact == null) {
            if (callLogEntry != null) {
                phoneContact = callLogEntry.toContactInfo();
            } else {
                if (phoneNumber != null) {
                    phoneContact = new PhoneContact();
                    phoneContact.unformattedNumber = phoneNumber;
                }
            }
        }
        try {
            if ((phoneContact != null) && (phoneContact.displayName == null)) {
                phoneContact.displayName = ContactLookup.lookupName(phoneContact.sipUri, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        if (phoneContact != null) {
            b.putSerializable("dialerIncallContactEntryKey", phoneContact);
        }

        b.putBoolean("EXTRA_RESUME_VIDEO", true);
        b.putInt("EXTRA_VIDEO_TYPE", videoType);
        b.putString("EXTRA_CURRENT_VIDEO_SESSION_ID", LineManager.getInstance().getCurrentLocalLineSessionId());
        Log.log(new Object[]{"VideoCallFragment: getResumeVideoBundle: bundle=", b});
        return b;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle b) {
        super.onCreateView(inflater, vg, b);
        Log.log(new Object[]{"VideoCallFragment", " : onCreateView"});
        View v = inflater.inflate(R.layout.aa_video_call_fragment, vg, false);
        Bundle extr = getArguments();
        // On recreation, the bundle saved in onSaveInstanceState replaces the original arguments
        // for the rest of the setup.
        if (b != null) {
            extr = b.getBundle("EXTRA_SAVED_INSTANCE_BUNDLE");
        }
        // The order matters. bindViews must run before initControllers, which hands inView and
        // outView to the controller. bindCallerInfo runs last and reads the video type after
        // initFromBundle.
        applyWindowFlags();
        bindViews(v);
        initControllers(extr);
        bindCallerInfo(extr);
        return v;
    }

    @Override
    public void onStart() {
        Log.log(new Object[]{"VideoCallFragment", " : onStart"});
        super.onStart();
        DeviceTypeResolver.attach(getActivity());
        DeviceController.getInstance().getTelephonyService().addTelephonyServiceListener((TelephonyServiceListener) this);
        VoiceCallHandler.getInstance().addSessionListener(this);
        videoCallController.performInit();
        if (videoCallController.getAudioMode3() != 2) {
            videoCallController.setAudioMode3(0);
        }
    }

    @Override
    public void onResume() {
        Log.log(new Object[]{"VideoCallFragment", " : onResume"});
        super.onResume();
        try {
            if (DeviceController.isMultiLineEnabled()) {
                callerStateManager.addLineObserver(this);
            }
            if (videoCallController.isHoldByMyself()) {
                videoCallController.initUnholdSession();
                videoCallController.setHoldByMyself(false);
            }
            // inView and outView are set to null in onStop, so they are looked up again from the
            // view when the fragment comes back.
            if (inView == null) {
                inView = (VideoInSurfaceView) getView().findViewById(R.id.videofs_mini_video_in);
            }
            if (outView == null) {
                outView = (VideoOutView) getView().findViewById(R.id.videofs_video_out);
            }
            // outView.onResume pairs with the release in onPause. A failure here, for example
            // getView() returning null, is printed and swallowed.
            outView.onResume();
            Log.log(new Object[]{"VideoCallFragment", " : onResume: videoType=", Integer.valueOf(videoCallController.getVideoType()), ", mediaDirection=", Integer.valueOf(videoCallController.getMediaDirection())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.log(new Object[]{"VideoCallFragment", " : onPause"});
        super.onPause();
        try {
            if (DeviceController.isMultiLineEnabled()) {
                callerStateManager.removeLineObservers();
            }
            if (inView != null) {
                inView.release();
            }
            if (outView != null) {
                outView.release();
            }
            MMtelSession voiceSession = videoCallController.getSession();
            if (voiceSession != null) {
                int videoType = videoCallController.getVideoType();
                Log.log(new Object[]{"VideoCallFragment", " : onPause: voiceSession.getState=", Integer.valueOf(voiceSession.getState())});
                Log.log(new Object[]{"VideoCallFragment", " : onPause:videoCallController.getVideoType()=", Integer.valueOf(videoType)});
                if (videoType == 5) {
                    videoCallController.endCall(true);
                } else if (videoType == 0) {
                    Log.log(new Object[]{"VideoCallFragment", " : onPause: do nothing, this must be a downgrade back to voice"});
                } else if (voiceSession.getState() != 2) {
                    // While a call is ringing, or when no telephony service exists, the video is
                    // left as it is rather than held or removed.
                    if (DeviceController.getInstance().getTelephonyService() != null && DeviceController.getInstance().getTelephonyService().getRingingCall() == null) {
                        boolean placeVideoOnHold = videoCallController.isHoldOnPauseEnabled();
                        Log.log(new Object[]{"VideoCallFragment", " : onPause: placeVideoOnHold= ", Boolean.valueOf(placeVideoOnHold)});
                        if (placeVideoOnHold) {
                            VoiceCallHandler.getCallService().holdVideoCallWithId(voiceSession.getSessionId());
                            videoCallController.setHoldByMyself(true);
                            Log.log(new Object[]{"VideoCallFragment", " : onPause : turn on isHoldByMySelf"});
                            SettingsManager.getInstance().resumeTasks();
                        } else {
                            removeVideo(true, false);
                        }
                    } else {
                        Log.log(new Object[]{"VideoCallFragment", " : onPause: incomingcall paused video"});
                    }
                }
            }
            Log.log(new Object[]{"VideoCallFragment", " : onPause: videoType=", Integer.valueOf(videoCallController.getVideoType()), ", mediaDirection=", Integer.valueOf(videoCallController.getMediaDirection())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try block so that a failure in the session handling above cannot skip
        // stopping the USB camera preview.
        try {
            MediaService mediaService = DeviceController.getInstance().getMediaService();
            if (mediaService.isUSBCameraAvailable()) {
                mediaService.stopUSBCameraPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelDurationTimer();
    }

    @Override
    public void onStop() {
        Log.log(new Object[]{"VideoCallFragment", " : onStop"});
        super.onStop();
        DeviceTypeResolver.detach(getActivity());
        if (inView != null) {
            try {
                inView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (outView != null) {
            try {
                outView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        cancelDurationTimer();
        DeviceController.getInstance().getTelephonyService().removeTelephonyServiceListener((TelephonyServiceListener) this);
        if (videoCallController.getAudioMode3() != 2) {
            videoCallController.setAudioMode3(1);
        }
        if (sessionTask != null) {
            sessionTask.unbindTouchListener();
            sessionTask = null;
        }
        dismissPendingDialog();
        inView = null;
        outView = null;
        VoiceCallHandler.getInstance().removeSessionListener(this);
        // Unless onSaveInstanceState ran just before, leaving the foreground closes the video
        // screen.
        if (!finishingByUser) {
            finish();
        }
        finishingByUser = false;
    }

    @Override
    public void onDestroy() {
        Log.log(new Object[]{"VideoCallFragment", " : onDestroy"});
        if (inView != null) {
            try {
                inView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (outView != null) {
            try {
                outView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        inView = null;
        outView = null;
        if (dotsAnimators != null) {
            for (ValueAnimator anim : dotsAnimators) {
                if (anim != null) {
                    anim.cancel();
                }
            }
            dotsAnimators = null;
        }
        if (terminatedRunnable != null) {
            videoCallController.getHandler().removeCallbacks(terminatedRunnable);
            terminatedRunnable = null;
        }
        clearWindowFlags();
        super.onDestroy();
    }

    /**
     * Clears four window flag bits by raw value on the host activity window, which outlives this
     * fragment.
     */
    private void clearWindowFlags() {
        Window w = getActivity().getWindow();
        w.clearFlags(128);

        w.clearFlags(2097152);
        w.clearFlags(4194304);
        w.clearFlags(524288);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        Log.log(new Object[]{"VideoCallFragment", " : onSaveInstanceState"});
        super.onSaveInstanceState(outstate);
        finishingByUser = true;
        outstate.putBundle("EXTRA_SAVED_INSTANCE_BUNDLE", resumeVideoBundle(callerStateManager.getCallModel().contact, null, null, videoCallController.getVideoType()));
    }

    private void applyWindowFlags() {
        // The flags are ORed into the existing window attributes and written back, so other flags
        // are kept. They keep the screen on and let the call show over the lock screen.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();

        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getActivity().getWindow().setAttributes(params);
    }

    public void refreshStatusBar() {
        Log.log(new Object[]{"VideoCallFragment", " : refreshStatusBar"});
        NotificationBarController.getInstance().refreshCallStatusBar(500);
    }

    private void bindCallerInfo(Bundle extras) {
        // Sizes the mini view first. With a contact, it shows the display number, the avatar
        // through the controller, and the number label, or the "unknown" string when the label is
        // null or empty. Without a contact, "Error" is shown and an empty display name is stored
        // in the call model. The transfer dots start only for video type 5. Any exception is
        // printed and swallowed.
        try {
            videoCallController.sizeMiniView(miniVideoArea);
            String displayName = "";
            if (extras.getSerializable("dialerIncallContactEntryKey") != null) {
                PhoneContact contactEntry = (PhoneContact) extras.getSerializable("dialerIncallContactEntryKey");
                destinationNumberText.setText(contactEntry.getDisplayNumber());
                videoCallController.showCallerInfo(contactEntry, avatarImage, avatarInitials, avatarBlurImage, blurForegroundImage);
                displayName = contactEntry.displayName;
                if ((contactEntry.numberLabel == null) || (contactEntry.numberLabel.equals(""))) {
                    phoneTypeText.setText(getActivity().getString(R.string.unknown_str));
                } else {
                    phoneTypeText.setText(contactEntry.numberLabel);
                }
            } else {
                destinationNumberText.setText("Error");
            }

            callerStateManager.getCallModel().setDisplayName(displayName);
            if (videoCallController.getVideoType() == 5) {
                startTransferDotsAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initControllers(Bundle extras) {
        // reset() runs first so settings from an earlier call are cleared before the new defaults
        // are applied: the front camera and the fullscreen flag both start as true. The call model
        // may be set to a null contact when the bundle has none.
        videoCallController.reset();
        videoCallController.setActivity(getActivity());
        videoCallController.initSessionManager();
        videoCallController.setViewController(this);
        videoCallController.setVideoOutView(outView);
        videoCallController.setVideoInView(inView);
        videoCallController.setCallStateHelper(DeviceTypeResolver.getDeviceType((Context) getActivity()));
        videoCallController.setFrontCamera(true);
        videoCallController.setFullscreenFlag(true);
        PhoneContact contactEntry = null;
        if (extras.getSerializable("dialerIncallContactEntryKey") != null) {
            contactEntry = (PhoneContact) extras.getSerializable("dialerIncallContactEntryKey");
        }
        callerStateManager.setCallModel(contactEntry, false);
        videoCallController.initFromBundle(extras);
    }

    private void bindViews(View v) {
        avatarImage = (ImageView) v.findViewById(R.id.avatar);
        avatarBlurImage = (ImageView) v.findViewById(R.id.avatar_blur);
        avatarInitials = (TextView) v.findViewById(R.id.avatar_initials);
        blurForegroundImage = (ImageView) v.findViewById(R.id.blur_foreground_full_picture);

        destinationNumberText = (TextView) v.findViewById(R.id.destination_number);
        phoneTypeText = (TextView) v.findViewById(R.id.phone_type);
        miniVideoArea = v.findViewById(R.id.videofs_mini_video_area);
        mainText = (TextView) v.findViewById(R.id.video_main_text);
        statusText = (TextView) v.findViewById(R.id.video_status_text);
        inView = (VideoInSurfaceView) v.findViewById(R.id.videofs_mini_video_in);
        outView = (VideoOutView) v.findViewById(R.id.videofs_video_out);
        endButton = v.findViewById(R.id.videofs_end_button);

        shutterBackground = v.findViewById(R.id.shutter_bg_image);

        callDurationText = (TextView) v.findViewById(R.id.dialer_call_duration);
        callQualityText = (TextView) v.findViewById(R.id.call_quality_type);

        miniVideoParent = (RelativeLayout) v.findViewById(R.id.video_in_mini_parent);

        remoteHoldText = (TextView) v.findViewById(R.id.videofs_remote_hold_text);
        shareIcon = (ImageView) v.findViewById(R.id.videofs_share_text);

        miniVideoBorder = v.findViewById(R.id.videofs_mini_video_overlay_border);

        bottomBar = v.findViewById(R.id.bottom_bar);
        activeBottomBar = bottomBar.findViewById(R.id.bottom_bar_active);
        callingBottomBar = bottomBar.findViewById(R.id.bottom_bar_calling);
        switchToVoiceButton = bottomBar.findViewById(R.id.switch_to_voice_button);
        videoHoldButton = bottomBar.findViewById(R.id.video_hold_button);
        muteButton = bottomBar.findViewById(R.id.mute_button);
        shareButton = bottomBar.findViewById(R.id.videofs_share_button);
        switchCamButton = bottomBar.findViewById(R.id.videofs_switch_cam_button);

        muteButtonCalling = bottomBar.findViewById(R.id.mute_button_calling);
        switchCamButtonCalling = bottomBar.findViewById(R.id.videofs_switch_cam_button_calling);

        videoMuteIcon = ((ImageView) bottomBar.findViewById(R.id.video_mute_button));
        videoMuteIconCalling = ((ImageView) bottomBar.findViewById(R.id.video_mute_button_calling));

        switchCamIcon = ((ImageView) bottomBar.findViewById(R.id.videofs_switch_cam));
        switchCamText = ((TextView) bottomBar.findViewById(R.id.videofs_switch_cam_text));

        switchCamIconCalling = ((ImageView) bottomBar.findViewById(R.id.videofs_switch_cam_calling));
        switchCamTextCalling = ((TextView) bottomBar.findViewById(R.id.videofs_switch_cam_text_calling));

        requestingVideoLayout = v.findViewById(R.id.requesting_video_layout);
        View requestingVideoDotsContainer = v.findViewById(R.id.requesting_video_dots);
        // The dot array order sets the animation stagger in startTransferDotsAnimation: dot_1
        // starts first and dot_4 starts last.
        requestingVideoDots = new View[]{
                requestingVideoDotsContainer.findViewById(R.id.dot_1),
                requestingVideoDotsContainer.findViewById(R.id.dot_2),
                requestingVideoDotsContainer.findViewById(R.id.dot_3),
                requestingVideoDotsContainer.findViewById(R.id.dot_4)};
        // Nine views share this fragment as their click listener, and onClick dispatches on the
        // view id.
        shareButton.setOnClickListener(this);
        miniVideoParent.setOnClickListener(this);
        endButton.setOnClickListener(this);
        switchCamButton.setOnClickListener(this);
        switchToVoiceButton.setOnClickListener(this);
        videoHoldButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        muteButtonCalling.setOnClickListener(this);
        switchCamButtonCalling.setOnClickListener(this);

        inView.setListener(this);
        inView.setAutoOrientation(getActivity(), true);
        // Puts the mini camera surface above the remote video surface so it stays visible over it.
        inView.setZOrderMediaOverlay(true);
        outView.setListener(this);
        outView.setVideoGravity(1);

        // The bitmap filter and scale-to-fill settings apply only when the out view is a
        // VideoOutSurfaceView.
        if ((outView instanceof VideoOutSurfaceView)) {
            ((VideoOutSurfaceView) outView).forceUsingBitmapFilter(true);
            ((VideoOutSurfaceView) outView).scaleToFill(true);
        }
        DeviceController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");


        fullscreenSupported = outView.isFullscreenToggleSupported();
    }


    public void setMiniVideoState(final boolean gone, final boolean hideText) {
        // The share icon is selected only when both gone and hideText are false. The actual
        // visibility change is then handed to VisibilityUpdateRunnable on the UI thread with the
        // same two flags.
        if (gone) {
            shareIcon.setSelected(false);
            miniVideoArea.setVisibility(View.VISIBLE);
            miniVideoBorder.setVisibility(View.VISIBLE);
        } else if (hideText) {
            shareIcon.setSelected(false);
            miniVideoArea.setVisibility(View.VISIBLE);
            miniVideoBorder.setVisibility(View.VISIBLE);
        } else {
            shareIcon.setSelected(true);
            miniVideoArea.setVisibility(View.VISIBLE);
            miniVideoBorder.setVisibility(View.VISIBLE);
        }
        Activity activity = this.getActivity();
        activity.runOnUiThread(new VisibilityUpdateRunnable(this, gone, hideText));
    }


    public void refreshPendingViews(boolean isVisible, boolean isIPVT) {
        // When isVisible is true, the shutter is shown and the main text is hidden only if a
        // session exists in a state other than 0 or 2. When it is false, the connecting text, the
        // duration and quality separators, and a looping glow on the quality text are shown. Both
        // paths end in toggleBottomBarModes, and the flag is passed to the controller.
        Log.log(new Object[]{"VideoCallFragment", " : refreshPendingViews: isVisible=", Boolean.valueOf(isVisible)});
        if (isVisible) {
            shutterBackground.setVisibility(0);
            if (bottomBar.getVisibility() == 0)
                bottomBar.setVisibility(View.GONE);
            if ((videoCallController.getSession() != null) && (videoCallController.getSession().getState() != 0) && (videoCallController.getSession().getState() != 2)) {
                mainText.setVisibility(View.GONE);
            } else {
                mainText.setVisibility(View.VISIBLE);
            }
        } else {
            shutterBackground.setVisibility(View.GONE);
            bottomBar.setVisibility(0);
            mainText.setText(getString(R.string.video_call_fullscreen_connecting1));
            getView().findViewById(R.id.dialer_call_duration_sep).setVisibility(View.VISIBLE);
            callDurationText.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.call_quality_type_sep).setVisibility(View.VISIBLE);

            Animation glowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.active_call_glow);
            glowAnimation.setAnimationListener(new LoopAnimationListener(callQualityText));
            callQualityText.startAnimation(glowAnimation);
            callQualityText.setVisibility(View.VISIBLE);
        }

        toggleBottomBarModes();
        videoCallController.setVideoAutoShow(isVisible);
    }

    public void toggleBottomBarModes() {
        Log.log(new Object[]{"VideoCallFragment", ": toggleBottomBarModes: videoType=", Integer.valueOf(videoCallController.getVideoType()), ", mediaDirection=", Integer.valueOf(videoCallController.getMediaDirection())});
        // Video types 4 and 5 use the calling bar. Every other type uses the active bar, with the
        // switch-to-voice and hold buttons hidden. Each bar's mute button mirrors isMuted3.
        if ((videoCallController.getVideoType() == 4) || (videoCallController.getVideoType() == 5)) {
            setBottomBarVisible(true);
            callingBottomBar.setVisibility(View.VISIBLE);
            activeBottomBar.setVisibility(View.GONE);
            muteButtonCalling.setSelected(videoCallController.isMuted3());
        } else {
            setBottomBarVisible(true);
            activeBottomBar.setVisibility(View.VISIBLE);
            callingBottomBar.setVisibility(View.GONE);
            muteButton.setSelected(videoCallController.isMuted3());
            switchToVoiceButton.setVisibility(View.GONE);
            videoHoldButton.setVisibility(View.GONE);
        }
    }

    public void cancelDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    public void refreshState() {
        // A null session is treated as state 2. States 2 and 0 return at once and leave the timer
        // and the views untouched.
        MMtelSession voiceSession = videoCallController.getSession();
        int state;
        if (voiceSession == null) {
            Log.log(new Object[]{"VideoCallFragment", " : refreshState: voiceSession =", null});
            state = 2;
        } else {
            Log.log(new Object[]{"VideoCallFragment", " : refreshState: voiceSession =", voiceSession});
            state = voiceSession.getState();
        }
        Log.log(new Object[]{"VideoCallFragment", " : refreshState: state=", Integer.valueOf(state)});

        if ((state == 2) || (state == 0)) {

            return;
        }
        // The running timer is replaced. A new one is created only when the session's active
        // timestamp is positive, so a session without one shows no ticking duration.
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        long callStartTime = voiceSession.getActiveTimestamp();
        if (callStartTime > 0L) {
            durationTimer = new CallDurationTimerTask(callStartTime, this);
        }
        try {
            if (durationTimer != null) {
                // The first duration text is drawn at once; TextView's char-array setText takes
                // the start index and then a length. The timer is then scheduled with a 0 ms delay
                // and a 1000 ms period.
                int startTimeIndex = durationTimer.getStartIndex4();
                callDurationText.setText(durationTimer.getDurationText(), startTimeIndex, durationTimer.getOffsetIndex(startTimeIndex));
                SharedTimer.getTimer().schedule(durationTimer, 0L, 1000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (state == 1) {
            dismissPendingDialog();
            callWasActive = true;
        }
        int direction = voiceSession.getVideoMediaType();

        boolean isLocalOnHold = VoiceCallHandler.getInstance().isCallOnHold2(voiceSession);

        boolean isRemoteOnHold = voiceSession.isRemoteOnHold();
        boolean isRemoteVideoOnHold = VoiceCallHandler.getCallService().isVideoOnHold(voiceSession.getSessionId(), true);
        Log.log(new Object[]{"VideoCallFragment", " : refreshState: isRemoteOnHold=", Boolean.valueOf(isRemoteOnHold), ", isRemoteVideoOnHold=", Boolean.valueOf(isRemoteVideoOnHold)});

        mainText.setVisibility(View.GONE);

        // A remote hold or a remote video hold shows the held text and disables switch-to-voice,
        // switch camera and share. Otherwise, switch camera is enabled only while the controller's
        // fullscreen flag is set.
        if (isRemoteOnHold) {
            remoteHoldText.setVisibility(View.VISIBLE);
            remoteHoldText.setText(getString(R.string.video_call_fullscreen_held_remotly));
            AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
            AvatarUtils.setViewEnabled(switchCamButton, false, true);
            AvatarUtils.setViewEnabled(shareButton, false, true);
        } else if (isRemoteVideoOnHold) {
            remoteHoldText.setText(getString(R.string.video_call_fullscreen_held_remotly));
            remoteHoldText.setVisibility(View.VISIBLE);
            AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
            AvatarUtils.setViewEnabled(switchCamButton, false, true);
            AvatarUtils.setViewEnabled(shareButton, false, true);
        } else {
            remoteHoldText.setVisibility(View.GONE);
            AvatarUtils.setViewEnabled(switchToVoiceButton, true, true);
            AvatarUtils.setViewEnabled(switchCamButton, videoCallController.getFullscreenFlag(), true);
            AvatarUtils.setViewEnabled(shareButton, true, true);
        }
        // Example: state 1, direction 3, the setting on and no hold gives true. The same case with
        // a local hold gives false.
        boolean isRemotelyPaused = ((state == 1) && (direction == 3));
        if ((BeamApp.getClientSettings().removeLocalCameraEnabled) && (isRemotelyPaused) && (!isLocalOnHold) && (!isRemoteOnHold)) {
            removeLocalCameraEnabled = true;
        } else {
            removeLocalCameraEnabled = false;
        }
        Log.log(new Object[]{"VideoCallFragment", " : refreshState: state=", Integer.valueOf(state), ", mediaDirection=", Integer.valueOf(direction), ", isRemoveLocalCameraEnabled=", Boolean.valueOf(removeLocalCameraEnabled)});
    }

    // A second tap within one second on an active call toggles fullscreen video.
    private void handleVideoTapped() {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoTapped:"});
        // The tap count is not reset after a slow gap. For example, taps at 0 ms and 1500 ms give
        // a count of 2 but a 1500 ms gap, so nothing happens. A third tap at 1900 ms has a count
        // of 3 and a 400 ms gap, so fullscreen toggles and the count goes back to 0.
        tapCount += 1;
        long tapTime = System.currentTimeMillis();
        try {
            MMtelSession voiceSession = videoCallController.getSession();
            long deltaMillis = tapTime - lastTapTimeMillis;
            if ((deltaMillis < 1000L) && (voiceSession != null) && (voiceSession.getState() == 1) && (tapCount >= 2)) {
                toggleFullscreenVideo();
                tapCount = 0;
            }
        } finally {
            // Updated in finally so that the next gap is measured from this tap even if reading
            // the session throws.
            lastTapTimeMillis = tapTime;
        }
    }

    private void setBottomBarVisible(boolean visible) {
        bottomBarVisible = visible;
        if (bottomBarVisible) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void startTransferDotsAnimation() {
        // Each dot's background must be a GradientDrawable; its color is animated between the two
        // resource colors by ArgbEvaluator.
        requestingVideoLayout.setVisibility(View.VISIBLE);
        Integer dotsStartColor = Integer.valueOf(getResources().getColor(R.color.dialer_incall_transfer_dot_start_color));
        Integer dotsEndColor = Integer.valueOf(getResources().getColor(R.color.dialer_incall_transfer_dot_end_color));
        int index = 0;
        dotsAnimators = new ValueAnimator[requestingVideoDots.length];
        for (View v : requestingVideoDots) {
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{dotsStartColor, dotsEndColor});
            GradientDrawable background = (GradientDrawable) v.getBackground();
            colorAnim.addUpdateListener(new GradientColorUpdater(this, background));
            // The stagger is index × 200 ms, so the dots start at 0, 200, 400 and 600 ms. Each
            // animator repeats without end (-1), reversing every 800 ms, and keeps running until
            // onDestroy cancels it.
            colorAnim.setStartDelay(index * 200L);
            colorAnim.setRepeatCount(-1);
            colorAnim.setRepeatMode(2);
            colorAnim.setDuration(800L);
            colorAnim.start();
            dotsAnimators[index] = colorAnim;
            index++;
        }
    }

    public void hideRequestingVideo() {
        // Hides the layout only; the dot animators keep running until onDestroy.
        requestingVideoLayout.setVisibility(View.GONE);
    }

    private void toggleFullscreenVideo() {
        Log.logMessage("VideoCallFragment", " : toggleFullscreenVideo: isFullscreenVideoPlaybackSupported=", Boolean.valueOf(fullscreenSupported));
        if (fullscreenSupported) {
            // The state is read back from outView after setting it. The end button and the bottom
            // bar are hidden only while fullscreen is actually on.
            outView.setFullScreen(!outView.isFullscreenOn());
            boolean fullscreenOn = outView.isFullscreenOn();
            if (fullscreenOn) {
                endButton.setVisibility(View.GONE);
            } else {
                endButton.setVisibility(View.VISIBLE);
            }
            setBottomBarVisible(!fullscreenOn);
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown by an action, including one caused by a null session, is printed
        // here, so a click never propagates it.
        try {
            int viewId = v.getId();

            if (viewId == R.id.videofs_end_button) {
                onEndButtonClicked();
            } else if (viewId == R.id.switch_to_voice_button) {
                switchToVoice();
            } else if ((viewId == R.id.videofs_switch_cam_button) || (viewId == R.id.videofs_switch_cam_button_calling)) {
                switchCamera();
            } else if (viewId == R.id.video_in_mini_parent) {
                handleVideoTapped();
            } else if (viewId == R.id.videofs_share_button) {
                toggleLocalVideo();
            } else if (viewId == R.id.video_hold_button) {
                videoCallController.toggleHold(videoHoldButton);
            } else if (viewId == R.id.mute_button) {
                videoCallController.toggleMute3(videoMuteIcon);
            } else if (viewId == R.id.mute_button_calling) {
                videoCallController.toggleMute3(videoMuteIconCalling);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleLocalVideo() {
        // Reads the session without a null check; a null session throws into onClick's catch.
        MMtelSession voiceSession = videoCallController.getSession();

        int direction = voiceSession.getVideoMediaType();
        int state = voiceSession.getState();
        boolean isRemoteOnHold = voiceSession.isRemoteOnHold();
        boolean isLocalOnHold = VoiceCallHandler.getInstance().isCallOnHold2(voiceSession);
        Log.log(new Object[]{"VideoCallFragment", ": toggleLocalVideo: state=", Integer.valueOf(state), ", mediaDirection=", Integer.valueOf(direction), ", isCallOnHold=", Boolean.valueOf(isLocalOnHold), ", isRemoteOnHold=", Boolean.valueOf(isRemoteOnHold), ", videoType=", Integer.valueOf(videoCallController.getVideoType())});

        // Local video is added back only in state 1 with direction 2 and neither side on hold.
        // Otherwise the local video is stopped: type 3 removes the video and leaves the screen,
        // and any other type re-offers video with no input view, clears the fullscreen flag and
        // sets the type to 2.
        if ((state == 1) && (direction == 2) && (!isLocalOnHold) && (!isRemoteOnHold)) {
            videoCallController.addLocalVideo();
            videoCallController.setFullscreenFlag(true);
            shareIcon.setSelected(false);
        } else {
            shareIcon.setSelected(true);
            if (videoCallController.getVideoType() == 3) {
                removeVideo(true, false);
            } else {
                try {
                    inView.setVisibility(View.GONE);
                    voiceSession.offerVideo(null, outView.getVideoOut());
                    videoCallController.setFullscreenFlag(false);
                    videoCallController.setVideoType(2);
                } catch (OblafenException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void switchToVoice() {
        Log.log(new Object[]{"VideoCallFragment", " : onSwitchToVoiceButtonClicked"});
        MMtelSession voiceSession = videoCallController.getSession();
        int state = voiceSession.getState();
        int direction = voiceSession.getVideoMediaType();
        Log.logMessage("VideoCallFragment", " : onSwitchToVoiceButtonClicked: state=", Integer.valueOf(state), ", mediaDirection=", Integer.valueOf(direction));
        // State 10 with direction 3 cancels the pending video call. Any other combination removes
        // the video, which also finishes this screen and queues the dialer. The type is set to 0
        // in both cases.
        if ((state == 10) && (direction == 3)) {
            videoCallController.cancelVideoCall();
        } else {
            removeVideo(true, false);
        }
        videoCallController.setVideoType(0);
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void onEndButtonClicked() {
        // Once termination has been shown, the end button only closes the screen and does not end
        // the call a second time.
        Log.log(new Object[]{"VideoCallFragment", " : endButtonClicked: isCallTerminated=", Boolean.valueOf(callTerminated)});
        if (callTerminated) {
            finish();
        } else {
            videoCallController.endCall(true);
        }
    }

    private void switchCamera() {
        Log.log(new Object[]{"VideoCallFragment", " : switchCamera: isCameraReady=", Boolean.valueOf(cameraReady)});
        // Taps are ignored until onCameraReady sets cameraReady. After a toggle it is cleared, so
        // repeated taps cannot switch again before the camera reports ready.
        if (cameraReady) {
            try {
                Log.log(new Object[]{"VideoCallFragment", " : switchCamera: isSurfaceReady=", Boolean.valueOf(inView.isSurfaceReady())});
                if (inView.isSurfaceReady()) {
                    inView.toggleCamera();

                    cameraReady = false;
                    videoCallController.setFrontCamera(!videoCallController.getFrontCamera());
                    Log.log(new Object[]{"VideoCallFragment", " : switchCamera: isFrontCamera=", Boolean.valueOf(videoCallController.getFrontCamera())});

                    // Both the active and the calling bar get the same icon and text, so whichever
                    // bar is showing matches the current camera.
                    if (videoCallController.getFrontCamera()) {
                        switchCamIcon.setImageResource(R.drawable.aa_video_call_camera_front_selector);
                        switchCamText.setText(getActivity().getString(R.string.video_call_front_camera));

                        switchCamIconCalling.setImageResource(R.drawable.aa_video_call_camera_front_selector);
                        switchCamTextCalling.setText(getActivity().getString(R.string.video_call_front_camera));
                    } else {
                        switchCamIcon.setImageResource(R.drawable.aa_video_call_camera_back_selector);
                        switchCamText.setText(getActivity().getString(R.string.video_call_back_camera));

                        switchCamIconCalling.setImageResource(R.drawable.aa_video_call_camera_back_selector);
                        switchCamTextCalling.setText(getActivity().getString(R.string.video_call_back_camera));
                    }
                }
            } catch (Throwable e) {
                // Any failure in the switch ends the call through showErrorDialog.
                e.printStackTrace();
                showErrorDialog(R.string.video_call_fullscreen_camera_unavailable);
            }
        }
    }

    private void showErrorDialog(int message) {
        // Ends the call with false, shows a cancellable error dialog and stops the duration timer.
        videoCallController.endCall(false);
        UIController.showDialog(getActivity(), getString(R.string.dialog_error), getString(message), true);
        cancelDurationTimer();
    }

    final void removeVideo(boolean updateSession, boolean pause) {
        Log.log(new Object[]{"VideoCallFragment", " : removeVideo"});
        // The type goes to 0 before the views are hidden and released. Removing the session
        // listener stops further MMtel callbacks to this fragment.
        videoCallController.setVideoType(0);

        inView.setVisibility(View.GONE);
        outView.setVisibility(View.GONE);

        miniVideoBorder.setVisibility(View.GONE);

        if (inView != null) {
            try {
                inView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (outView != null) {
            try {
                outView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        VoiceCallHandler.getInstance().removeSessionListener(this);
        MMtelSession voiceSession = videoCallController.getSession();
        // The session's video is removed only when updateSession is true. onVideoInError passes
        // false and leaves the session as it is. A failure here is logged and does not stop the
        // rest of the teardown.
        if ((updateSession) && (voiceSession != null)) {
            try {
                voiceSession.removeVideo();
            } catch (Throwable e) {
                Log.logExceptionDetails(e, new String[]{"VideoCallFragment", " : removeVideo: failed to remove video"});
            }
        }
        if (videoCallController.getAudioMode3() != 2) {
            videoCallController.setAudioMode3(1);
        }
        // The video screen is hidden before the dialer screen is queued.
        finish();

        Log.log(new Object[]{"VideoCallFragment", " : removeVideo: updateSession=", Boolean.valueOf(updateSession), " voiceSession=", voiceSession});
        // The dialer in-call screen is queued only while a session exists in a state other than 2.
        // After a rejection it is built with createContactBundle, otherwise with createArguments.
        if ((voiceSession != null) && (voiceSession.getState() != 2)) {
            try {
                RemoteCallerEntry callerState = callerStateManager.getCallModel();
                Bundle extras = null;
                if (callerState != null) {
                    if (videoRejected) {
                        extras = DialerInCallFragment.createContactBundle(callerState.contact, false, false);
                    } else {
                        extras = DialerInCallFragment.createArguments(callerState.contact, null, null, false, false);
                    }
                    incallUiController.queueFragment(ScreenType.DIALER_INCALL.name(), extras, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
        // The controller is updated first, and the UI refresh then runs through runOnUiThread.
        videoCallController.onSessionStateChanged(sessionId, state);
        this.getActivity().runOnUiThread(new RefreshRunnable2(this));
    }

    public void showVideoTerminatedUI(String reason, boolean autoFinish, long delayClose) {

        Log.logMessage("VideoCallFragment", " : showVideoTerminatedUI: autoFinish: ", autoFinish, ", delayClose=", delayClose);
        // The first call does all of the UI work. A later call is skipped only if the first one
        // stored a close task (autoFinish true); otherwise the UI steps repeat. reset() on the
        // controller runs on every call.
        cancelDurationTimer();
        if (terminatedRunnable == null) {
            if (mainText.getVisibility() != View.VISIBLE) {
                statusText.setVisibility(View.VISIBLE);
            }
            remoteHoldText.setVisibility(View.GONE);
            endButton.setEnabled(false);
            endButton.setVisibility(View.GONE);
            if (inView.getVisibility() == View.VISIBLE)
                inView.setVisibility(View.GONE);
            miniVideoArea.setVisibility(View.GONE);
            miniVideoBorder.setVisibility(View.GONE);
            callTerminated = true;
            AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
            AvatarUtils.setViewEnabled(videoHoldButton, false, true);
            AvatarUtils.setViewEnabled(muteButton, false, true);
            AvatarUtils.setViewEnabled(switchCamButton, false, true);
            AvatarUtils.setViewEnabled(shareButton, false, true);
            dismissConfirmDialog();
            dismissPendingDialog();

            // The reason text is shown for "no answer", or for "ended" when the call never reached
            // state 1. For example, "ended" after an active call leaves the text unchanged. The
            // text goes to statusText unless mainText is visible.
            if ((reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_no_answer))) || ((!callWasActive) && (reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_ended))))) {


                if (mainText.getVisibility() != View.VISIBLE) {
                    statusText.setText(reason);
                } else {
                    mainText.setText(reason);
                }
                Log.log(new Object[]{"VideoCallFragment : showVideoTerminatedUI showNoAnswerLayer result=", Boolean.valueOf(false)});
            }
            // With autoFinish, VideoViewUpdateTask runs after delayClose ms. Otherwise
            // SetVideoIncallFlagRunnable runs after 1000 ms. Both are posted on the controller
            // handler.
            if (autoFinish) {
                terminatedRunnable = new VideoViewUpdateTask(this);
                videoCallController.getHandler().postDelayed(terminatedRunnable, delayClose);
            } else {
                videoCallController.getHandler().postDelayed(new SetVideoIncallFlagRunnable(this), 1000L);
            }
        }
        videoCallController.reset();
    }

    public void setMainText(String reason) {
        mainText.setText(reason);
    }

    @Override
    public void onVideoAccepted(String sessionId) {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoAccepted"});
    }

    @Override
    public void onVideoOffered(String sessionId, int mediaDirection) {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoOffered"});
        videoCallController.onVideoOffered(sessionId, mediaDirection);
    }

    private void dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }

    @Override
    public void onVideoRejected(String sessionId) {
        // Events for other sessions are ignored. The flag set here changes which dialer bundle
        // removeVideo builds. The direction is read from the handler's session with this id.
        if (videoCallController.isCurrentSession(sessionId)) {
            videoRejected = true;
            int direction = VoiceCallHandler.getInstance().getSessionWithId2(sessionId).getVideoMediaType();
            Log.log(new Object[]{"VideoCallFragment", " : onVideoRejected: mediaDirection=", Integer.valueOf(direction)});
            videoCallController.getHandler().post(new ShowStateRunnable(this, direction));
        }
    }

    @Override
    public void onVideoRemoved(String sessionId, int mediaDirection) {
        // Events for other sessions are ignored; the state change runs on the controller handler.
        if (videoCallController.isCurrentSession(sessionId)) {
            Log.log(new Object[]{"VideoCallFragment", " : onVideoRemoved: mediaDirection=", Integer.valueOf(mediaDirection)});
            videoCallController.getHandler().post(new ChangeStateRunnable(this, mediaDirection));
        }
    }

    @Override
    public void onCallHealthChanged(String sessionId, int hint) {
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {
        videoCallController.getHandler().post(new DismissRunnable(this));
    }

    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView view) {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoInSurfaceReady"});
        // Surface setup is deferred to the controller: the in surface posts the reset task, and
        // the out surface posts the init task.
        videoCallController.postResetTask();
    }

    @Override
    public void onVideoInError(int error) {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoInError: errorId=", Integer.valueOf(error)});
        // The error dialog is shown even without a session. With a session, the video is torn down
        // without a request to the session, since updateSession is false.
        UIController.showDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_camera_unavailable), true);
        if (videoCallController.getSession() != null)
            removeVideo(false, false);
    }

    @Override
    public void onVideoOutSurfaceReady(VideoOutView view) {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoOutSurfaceReady"});
        videoCallController.postInitTask();
    }

    @Override
    public void onVideoPlaybackReady() {
        Log.log(new Object[]{"VideoCallFragment", " : onVideoPlaybackReady"});
        // Posted on the handler in this order: the view-mode update with mode 0, then
        // DismissRunnable2.
        videoCallController.getHandler().post(new ViewModeUpdateTask(0, this, videoCallController));
        videoCallController.getHandler().post(new DismissRunnable2(this));
    }

    @Override
    public void onCameraReady() {
        Log.log(new Object[]{"VideoCallFragment", " : onCameraReady"});
        // Because refreshState runs here, every camera-ready event also restarts the duration
        // timer from the session's active timestamp.
        cameraReady = true;
        refreshState();
    }

    /**
     * These telephony and MMtel callbacks have empty bodies; their events do not change this
     * screen.
     */
    @Override
    public void onTelephonyStateChanged(int state) {
    }

    @Override
    public void onCallDiverted(String sessionId, String type, String uri) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallReplaced() {
    }

    public void onTimerTick(TimerTask timer, char[] timeBuffer, boolean timerIsReset) {
        // Once the session is gone, both the ticking task and the stored timer are cancelled and
        // nothing is drawn.
        if (videoCallController.getSession() == null) {
            timer.cancel();
            cancelDurationTimer();
            return;
        }
        // When the fragment is detached, the tick is dropped. Otherwise the text is set on the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new SetTextRunnable(this, timeBuffer));
            callDurationText.postInvalidate();
        }
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfo) {
    }

    @Override
    public void onConfCallEvent(String sessionId, int callEvent, String description, String episodeInfo) {
    }

    @Override
    public void onRttReceivedEvent(String sessionId, String text) {
    }

    @Override
    public void onDialStringResult(boolean result, String dialString) {
    }

    public void finish() {
        // Stops the timer and hides the VIDEO_INCALL screen. Surfaces and listeners are left to
        // onStop and removeVideo.
        Log.log(new Object[]{"VideoCallFragment", " : finish"});
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }

        incallUiController.hideFragment(ScreenType.VIDEO_INCALL.name(), false);
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            // CallLine updates are ignored. For a LineEntry update, LoadBundleRunnable runs on the
            // UI thread when the current local line exists, has no active video, and the video
            // type is not 5.
            if (!(data instanceof CallLine)) {
                if ((data instanceof LineEntry)) {
                    Log.log(new Object[]{"VideoCallFragment", ": update Line: ActiveCallerEntry"});
                    if ((LineManager.getInstance().getCurrentLocalLine() != null) && (!LineManager.getInstance().getCurrentLocalLine().isVideoActive()) && (videoCallController.getVideoType() != 5)) {
                        Log.log(new Object[]{"VideoCallFragment", ": update Line: ActiveCallerEntry is not VideoCall"});
                        getActivity().runOnUiThread(new LoadBundleRunnable(this));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
