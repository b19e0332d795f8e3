package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.home.SplashScreen;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.RoundedImageView;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.IncomingCallActivity;
import com.meldevo.beam.views.VideoCallFragment;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.ContactLookup;
import oblafen.device.DeviceQuirks;
import oblafen.messaging.MessageDbFacade;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelListener;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.media.VideoCapture;

/**
 * Drives the incoming call screen: caller details, ringtone, video preview,
 * quick replies and call state events.
 */
public class IncomingCallController implements VideoInSurfaceListener, MMtelListener, TelephonyServiceListener {

    private final LineManager callStateHolder;
    private final boolean autoAnswer;
    private final boolean keepScreenOn;
    private final Handler handler;

    PhoneContact contactEntry;
    boolean callEnded;
    private long conversationId;
    private Uri remoteUri;
    private boolean declineOnStop;
    private WeakReference<View> callTypeView;
    private WeakReference<EditText> messageInput;
    private WeakReference<ImageButton> sendButton;
    private WeakReference<VideoInSurfaceView> videoInView;
    private WeakReference<SurfaceView> previewView;
    private ViewGroup.LayoutParams layoutParams;
    BroadworksClient messageDb;
    MMtelSession session ;
    SplashScreen settings;
    WeakReference<IncomingCallActivity> activityRef;
    private boolean multiCamera ;
    private MessageDbFacade messageSender;
    Ringtone ringtone;
    private RingtoneTimerTask ringtoneTask;
    private boolean ott;
    private boolean nameShown ;

    /**
     * Reads the ringing session and caller details; if there is no ringing session, or any step
     * throws, the activity is finished, and after a throw the invitation is declined.
     */
    public IncomingCallController(IncomingCallActivity activity) {
        this.session = null;
        this.remoteUri = null;
        this.contactEntry = null;
        this.declineOnStop = false;
        this.autoAnswer = false;
        this.keepScreenOn = false;
        this.multiCamera = false;
        this.callStateHolder = LineManager.getInstance();
        this.handler = new Handler();
        this.nameShown = false;
        this.callEnded = false;

        try {
            this.activityRef = new WeakReference<IncomingCallActivity>(activity);
            this.conversationId = -1L;
            this.ott = !BeamApp.getInstance().isNotOtt();
            this.messageDb = new BroadworksClient(activity);
            this.settings = activity.getFragmentHolder();
            this.session = VoiceCallHandler.getInstance().getRingingCall2();
            if (this.session != null) {
                this.remoteUri = new Uri(session.getRemoteURI(), session.getRemoteDisplayName());
                ContactEntry contact = messageDb.getContactByUri(remoteUri);
                if (contact != null
                        && (contact.displayName == null || contact.displayName.equals(""))
                        && remoteUri.displayName != null
                        && !remoteUri.displayName.equals("")) {
                    contact.displayName = remoteUri.displayName;
                }
                // contact is dereferenced without a null check; a failed lookup throws into the
                // catch below, which declines the call.
                this.contactEntry = contact.createPhoneEntry();

                try {
                    if (this.contactEntry != null && this.contactEntry.sipUri == null) {
                        this.contactEntry.sipUri = ContactLookup.toSipUriWithType(contactEntry.unformattedNumber, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If another call is already in the foreground, its model is kept as the secondary
                // one before the ringing caller becomes the main model.
                if (VoiceCallHandler.getInstance().getForegroundCall2() != null) {
                    callStateHolder.setSecondaryCallModel(callStateHolder.getCallModel());
                } else {
                    callStateHolder.setSecondaryCallModel((RemoteCallerEntry) null);
                }
                callStateHolder.setCallModel(this.contactEntry, false);


                Log.log("IncomingCallController", ": IncomingCallController: isOtt=", ott, ", contactPhoneEntry=", this.contactEntry);
            } else {
                activity.finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                VoiceCallHandler.getInstance().declineInvitation();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            activity.finish();
        }
    }

    public void updateSendButton() {
        if (sendButton.get() != null && messageInput.get() != null) {
            // The button is enabled only when messaging is allowed and the input holds at least
            // one character.
            if (canSendMessage() && messageInput.get().getText().length() > 0) {
                sendButton.get().setEnabled(true);
                sendButton.get().setImageResource(R.drawable.aa_icon_message_action_send_active);
            } else {
                sendButton.get().setEnabled(false);
                sendButton.get().setImageResource(R.drawable.aa_icon_message_action_send_inactive);
            }
        }

    }

    public void sendQuickReply() {
        if (canSendMessage() && contactEntry != null) {
            messageSender = new MessageDbFacade((Context) activityRef.get(), conversationId, null);
            ArrayList recipients = new ArrayList();
            recipients.add(contactEntry.unformattedNumber);
            messageSender.initConversation(recipients);
        }

    }

    private boolean canSendMessage() {
        // Non-OTT builds can always send; OTT builds need provisioning.
        return !this.ott || ProvisioningController.getInstance().isProvisioned();
    }


    public void loadContactImage(final RoundedImageView contactImage, final TextView tvContactInitials, final ImageView ivGallery) {

        new IncomingAvatarTask(this, contactImage, tvContactInitials, ivGallery).execute();
    }

    public void setMessageInput(EditText etQuickReply) {

        this.messageInput = new WeakReference(etQuickReply);
    }

    public void setSendButton(ImageButton sendButton) {
        this.sendButton = new WeakReference(sendButton);
    }

    public void showPhoto(final ImageView bg, Bitmap bmp) {

        new ControllerBlurTask(this, bg, bmp).execute();
    }


    public void setDisplayName(TextView tvContactName) {
        Log.log("IncomingCallController", " : setDisplayName");
        if (contactEntry != null) {
            if (contactEntry.displayName != null && !contactEntry.displayName.equals("")) {
                tvContactName.setText(contactEntry.displayName);
            } else {
                contactEntry.displayName = AvatarUtils.formatNumber(contactEntry.unformattedNumber);
                tvContactName.setText(contactEntry.displayName);
            }
        }
    }


    public void setPhoneType(TextView tvPhoneType) {
        Log.log("IncomingCallController", " : setPhoneType");
        if (contactEntry != null) {
            if (contactEntry.numberLabel != null && !contactEntry.numberLabel.equals("")) {
                tvPhoneType.setText(contactEntry.numberLabel);
            } else {
                tvPhoneType.setText(activityRef.get().getString(R.string.unknown_str));
            }
        }
    }

    public void setCallType(View ivVideo, View video_icon_container, View ivCallType, TextView tvCallType) {

        if (session != null) {
            int mediaDirection = session.getVideoMediaType();

            Log.log("IncomingCallController", " : setCallType : invitation=", session,
                    ", mediaDirection=", mediaDirection);

            boolean isVideo = isVideoCall();
            callTypeView = new WeakReference<View>(video_icon_container);
            if (isVideo) {
                ivVideo.setVisibility(View.VISIBLE);

                tvCallType.setText(activityRef.get().getString(R.string.incoming_call_voice));
                video_icon_container.setVisibility(View.VISIBLE);
                ivCallType.setVisibility(View.VISIBLE);
                activityRef.get().runOnUiThread(new ApplyVideoLayoutTask(this));
            } else {

                ivVideo.setVisibility(View.GONE);
                tvCallType.setText(activityRef.get().getString(R.string.incoming_call_accept));
            }
        }
    }


    /**
     * Media types 1 to 4 count as video; any other value, including 0, means voice only. Requires
     * a non-null session.
     */
    public boolean isVideoCall() {

        int mediaDirection = session.getVideoMediaType();
        return mediaDirection == 1 || mediaDirection == 3 || mediaDirection == 2 || mediaDirection == 4;
    }

    public void setVideoViews(VideoInSurfaceView remote, SurfaceView local) {

        videoInView = new WeakReference<VideoInSurfaceView>(remote);
        previewView = new WeakReference<SurfaceView>(local);

        // OTT shows the remote video view; otherwise the local preview surface is shown.
        if (ott) {
            videoInView.get().setVisibility(View.VISIBLE);
        } else {
            previewView.get().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sizes the mini video box from the preferred video size, scaled so its longer side is
     * maxSizePx; only done for OTT.
     */
    final void configureVideoLayout() {
        if (ott) {
            videoInView.get().setListener(this);
            videoInView.get().setAutoOrientation((Context) activityRef.get(), true);
            videoInView.get().setZOrderMediaOverlay(true);

            int orientation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                multiCamera = Camera.getNumberOfCameras() > 1;
                orientation = 2;
            } else {
                orientation = CameraSwitcher.getFrontCameraOrientation();
                if (orientation != 1) {
                    multiCamera = true;
                }
            }
            // A device reported as single-camera overrides any camera count read above.
            if (DeviceQuirks.isSingleCameraDevice()) {
                multiCamera = false;
            }

            int[] previewSize = DeviceController.getPreferredVideoResolution();
            videoInView.get().setPreferredVideoSize(previewSize[0], previewSize[1]);
            int maxSizePx = 0;
            int[] displayResolution = UIController.getDisplayResolution((Activity) activityRef.get());
            if (displayResolution != null && displayResolution.length == 2) {
                // The mini view side is a sixth of the longer display side
                maxSizePx = Math.max(displayResolution[0], displayResolution[1]) / 6;
            }
            // Falls back to a dimension resource when the display resolution is unavailable or
            // gives zero.
            if (maxSizePx <= 0) {
                maxSizePx = (activityRef.get()).getResources().getDimensionPixelSize(
                        R.dimen.video_portrait_mini_max_side);
            }

            int[] miniVideoSize = new int[2];

            // Swap the frame sides on a landscape form factor device in landscape orientation
            boolean swapped = (UIController.isLandscapeFormFactor((Context) activityRef.get())
                    && (orientation == 2));

            // With preview 640x480 and maxSizePx 320, this branch gives 320x240; the other gives
            // 240x320.
            if ((orientation == 1) || swapped) {
                miniVideoSize[0] = maxSizePx;
                miniVideoSize[1] = previewSize[1] * maxSizePx / previewSize[0];
            } else {
                miniVideoSize[0] = previewSize[1] * maxSizePx / previewSize[0];
                miniVideoSize[1] = maxSizePx;
            }
            this.layoutParams = callTypeView.get().getLayoutParams();
            this.layoutParams.width = miniVideoSize[0];
            this.layoutParams.height = miniVideoSize[1];
            callTypeView.get().setLayoutParams(this.layoutParams);
        }
    }

    @Override
    public void onSessionStateChanged(String sessionHandle, int state) {
        String localSessionId = session != null ? session.getSessionId() : null;
        Log.logMessage("IncomingCallController", " : onSessionStateChanged: newState=", state,
                ", sessionId=", sessionHandle, ", localSessionId=", localSessionId);

        // Only state changes for this controller's own session count; state 2 ends the screen.
        if (session != null && sessionHandle.equals(session.getSessionId())) {
            if (state == 2) {
                endCall(true);
            }
        }

    }

    public void endCall(boolean exit) {
        // Ends the screen at most once, and never for a missing or finishing activity; the work
        // runs on the UI thread.
        if (!callEnded && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            activityRef.get().runOnUiThread(new EndCallTask(this, exit));
        }
    }

    @Override
    public void onVideoOffered(String sessionId, int mediaType) {

    }

    @Override
    public void onVideoRemoved(String sessionId, int mediaType) {

    }

    @Override
    public void onVideoRejected(String sessionId) {

    }

    @Override
    public void onVideoAccepted(String sessionId) {

    }

    @Override
    public void onCallHealthChanged(String sessionId, int health) {

    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {

    }


    /**
     * Always stops the ringtone and unregisters both listeners; the session is hung up only if
     * declineOnStop was set.
     */
    public void onStop() {
        Log.logMessage("IncomingCallController", " : onStop: ", " declineOnStop=", declineOnStop);

        try {
            stopRingtone();

            (VoiceCallHandler.getInstance()).removeSessionListener(this);
            DeviceController.getInstance().getListener().removeTelephonyListener(
                    (TelephonyServiceListener) this);
            if (declineOnStop) {
                (VoiceCallHandler.getInstance()).hangUpCall(session.getSessionId());
            }

            if (!ott) {
                if (previewView.get() != null && (previewView.get()).getHolder() != null && (previewView.get()).getHolder().getSurface() != null) {
                    previewView.get().setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRingtone() {
        Log.logMessage("IncomingCallController", " : stopRingtone:");
        if (ringtoneTask != null) {
            ringtoneTask.cancel();
            ringtoneTask = null;
        }
        SoundEffectController.stopRingtone(ringtone);
    }


    public void onResume() {
        try {


            if (activityRef.get() != null) {
                Log.logMessage("IncomingCallController", " : onResume");
                if (this.ott) {
                    if (videoInView.get() != null && callTypeView.get() != null) {
                        if (callTypeView.get().getVisibility() == View.VISIBLE) {
                            VideoCapture videoCapture = DeviceController.getInstance().getVideoInCamera();
                            videoInView.get().show(videoCapture);
                        }
                    }
                }

                Log.logMessage("IncomingCallController", " : onResume: mPlayIncomingRingTone=", ringtoneTask);
                // Schedules the ringtone one second after resume, only if none is pending, so
                // repeated resumes do not stack timers.
                if (ringtoneTask == null) {
                    ringtoneTask = new RingtoneTimerTask(this);
                    SharedTimer.getTimer()
                            .schedule(ringtoneTask, 1000L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            activityRef.get().finish();
        }

    }

    public void onStart() {
        Log.logMessage("IncomingCallController", ": onStart");
        if (activityRef.get() != null) {
            DeviceController.getInstance().getListener().addTelephonyListener(
                    (TelephonyServiceListener) this);
            (VoiceCallHandler.getInstance()).addSessionListener(this);
        }
    }

    @Override
    public void onDialogSubscribeEvent (DialogInfo[] dialogInfos) {

    }

    @Override
    public void onConfCallEvent (String sessionId, int event, String participant, String details) {

    }

    @Override
    public void onRttReceivedEvent (String sessionId, String text) {

    }

    @Override
    public void onDialStringResult (boolean success, String dialString) {

    }

    @Override
    public void onTelephonyStateChanged (int newState) {
        Log.logMessage("IncomingCallController", " : newState=", newState);
        // Any telephony state change while the phone is idle closes the incoming call screen.
        if (activityRef.get() != null) {
            if ((DeviceController.getInstance()
                    .getTelephonyService()).isCallIdle()) {
                endCall( true);
            }
        }
    }

    @Override
    public void onCallDiverted (String sessionId, String divertedFrom, String divertedTo) {

    }

    @Override
    public void onRemoteCallStateChanged () {

    }

    @Override
    public void onCallReplaced () {

    }


    /**
     * The hang-up runs on the task scheduler while the screen is dismissed straight away, without
     * waiting for it to finish.
     */
    public void hangUp() {
        Log.log("IncomingCallController", " : hangUpCall");
        TaskScheduler.schedule(new DropCallTask(this), 0);
        endCall(true);
    }

    public void onPause() {
        Log.logMessage("IncomingCallController", " : onPause");

        try {
            if (ott && callTypeView.get() != null) {
                if (callTypeView.get().getVisibility() == View.VISIBLE) {
                    videoInView.get().release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        stopRingtone();
    }

    /**
     * Requesting endCall with a video answer is rejected. Voice answers, or calls without video
     * media, open the voice call screen; other calls open the video call screen.
     */
    public void acceptCall(boolean isVoice, boolean endCall) {


        Log.log("IncomingCallController: accept:");
        LineManager.getInstance().setSecondaryCallModel((RemoteCallerEntry) null);
        if (activityRef.get() != null) {
            if (endCall && !isVoice) {
                throw new IllegalStateException(" wrong parameters");
            }
            try {
                // Disables the keyguard when the screen is locked so the call screen can show;
                // failures here do not stop the call from being answered.
                KeyguardManager km = (KeyguardManager) activityRef.get().getSystemService(Context.KEYGUARD_SERVICE);
                boolean isRestricted = km.isKeyguardLocked();
                Log.log("UIController: unlockScreen: isRestricted=", isRestricted);
                if (isRestricted) {
                    KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock(UIController.class.getName());
                    keyguardLock.disableKeyguard();
                    UIController.holdScreenLock(keyguardLock);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Only the voice path posts AnswerCallTask here; the video path just passes the accept
            // bundle to the video call screen.
            if (isVoice || session.getVideoMediaType() == 0) {
                TaskScheduler.schedule(new AnswerCallTask(this, endCall, isVoice), 0);
                try {
                    Bundle callArgs = DialerInCallFragment.createArguments(contactEntry, null, null, false, false);
                    this.endCall(false);
                    HomeActivity.launchVoiceCall((Context) activityRef.get(), callArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bundle callArgs = VideoCallFragment.acceptSessionBundle(contactEntry
                            , null, null, false);
                    this.endCall(false);
                    HomeActivity.launchVideoCall((Context) activityRef.get(), callArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    public void setMessageCount(TextView callerNameOther, String messageFormat) {

        // The line text is set only once; later calls do nothing after a ringing line has been
        // found.
        if (!nameShown) {
            CallLine incoming = LineManager.getInstance().getRingingLine();

            if (incoming != null) {
                callerNameOther.setText(String.format(messageFormat, incoming.getBadgeLineIndex()));
                nameShown = true;
            }
        }

    }

    public boolean isOtt() {
        return this.ott;
    }

    public void attachCameraSurface() {
        Surface s = previewView.get().getHolder().getSurface();
        try {
            oblafen.telephony.TelephonyService service = (oblafen.telephony.TelephonyService) DeviceController.getOblafenClient().getService("telephony");
            Log.log("IncomingCallController", ": onSurfacesSet: surfaces set");

            service.setCameraSurface(1, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onVideoInSurfaceReady (VideoInSurfaceView view) {

    }

    @Override
    public void onVideoInError (int error) {

    }

    @Override
    public void onCameraReady ( ) {

    }

    public void sendMessageText(String text) {

        try {

            Log.log("IncomingCallController", ": sendMessageText: message=", text);

            Context ctx = (Context) activityRef.get();
            // Provisioned devices that are not cellular-only send through messageSender, which
            // sendQuickReply must have created first. Non-OTT devices otherwise fall back to SMS.
            if (ProvisioningController.getInstance().isProvisioned() && !AvatarUtils.isCellularOnly(ctx)) {
                messageSender.sendTextMessage(text);
            } else if (!this.ott) {
                if (this.contactEntry != null) {
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(contactEntry.unformattedNumber, null, text, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
