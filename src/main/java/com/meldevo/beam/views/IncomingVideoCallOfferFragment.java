/*
 * Shows an offer to upgrade a running voice call to video, with caller details, pulsing dots, a
 * call-duration counter and a local camera preview. The remote URI, media direction and session id
 * come from the arguments, or from the nested saved bundle after recreation. The voice session is
 * looked up by that id, and the screen closes if the session or the URI is missing. Accept hands
 * off to the video-call screen. Decline, or leaving the screen while declineOnStop is set, rejects
 * the offer through the telephony service. A 30-second task and session-state callbacks can also
 * end the offer.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.controllers.AvatarController;
import aa.com.summit.beam.controllers.VideoCallTimerTask;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.listeners.LoopAnimationListener;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;

import java.util.TimerTask;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.contacts.model.PhoneContact;
import oblafen.device.DeviceQuirks;
import oblafen.media.VideoCapture;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

/**
 * Fragment for handling video-call offers (upgrade requests) for an existing
 * voice call.
 */
public class IncomingVideoCallOfferFragment extends Fragment implements View.OnClickListener, VideoInSurfaceListener, MMtelListener {
	private static final String LOG_TAG = "IncomingVideoCallOfferFragment";

    /**
     * Each key is used both in the arguments bundle and in the nested saved bundle, so initContent
     * reads either one the same way.
     */
    private static final String REMOTE_URI = "REMOTE_URI";
    private static final String MEDIA_DIRECTION = "MEDIA_DIRECTION";
    private static final String SESSION_ID = "SESSION_ID";

	/**
	 * Reports to onTimerUpdate once per second on the shared timer; it stays null until the voice
	 * session has an active timestamp above zero.
	 */
	VideoCallTimerTask callTimer;
	/**
	 * Created with the fragment and used for the timeout post and for posting ResetTask from
	 * session callbacks.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted in onStart with a 30 s delay and cleared in onStop, so only one is pending per start.
	 */
	private AutoFinishTask timeoutTask;

	private String remoteUri;
	private int mediaDirection;
	private String sessionId;

    /**
     * Set only after the reject request was sent without throwing; onResume then closes the screen
     * instead of restoring the preview.
     */
    private boolean declined = false;
	/**
	 * True from onSaveInstanceState until the next onResume; while set, finishFragment does not
	 * hide the screen.
	 */
	private boolean stateSaved = false;

	private ImageView avatar;
    private ImageView avatarBlur;
	private TextView avatarInitials;
	private ImageView blurForeground;
	private VideoInSurfaceView miniVideoIn;
	private SurfaceView enhancedVideoView;
	private View miniVideoOverlayBorder;
	private View miniVideoArea;
	private AvatarController videoController;
	/**
	 * Assigned only by setupMiniVideo, so it stays null when the enhanced surface is used;
	 * onResume checks for that.
	 */
	private VideoInSurfaceView miniVideoInView;
	private View requestingVideoLayout;
	private View[] requestingVideoDots;
	private ValueAnimator[] dotAnimators;
	private PhoneContact remoteContact;
    private ViewGroup.LayoutParams miniVideoLayoutParams;

    TextView callDurationText;
    private TextView callQualityText;
    private TextView destinationNumberText;
    private TextView phoneTypeText;

    private MMtelSession voiceSession;
    /**
     * Armed in initContent and cleared by accept or decline; while true, onStop rejects the offer
     * unless the activity is only changing configuration.
     */
    boolean declineOnStop;
    private boolean hasMultipleCameras = false;

	/**
	 * Pairs the offer's remote URI and session id with the given media direction; initContent
	 * reads them back under the same keys.
	 */
	public static Bundle buildArguments(MMtelSession videoCall, int mediaDirection) {
    	Bundle args = new Bundle();
        args.putString(REMOTE_URI, videoCall.getRemoteURI());
        args.putInt(MEDIA_DIRECTION, mediaDirection);
        args.putString(SESSION_ID, videoCall.getSessionId());
        return args;
    }

	public static IncomingVideoCallOfferFragment newInstance(Bundle args) {
		final IncomingVideoCallOfferFragment fragment = new IncomingVideoCallOfferFragment();
        fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container,
    		final Bundle savedInstanceState) {
        Log.log(LOG_TAG, " : onCreateView");

    	final View view = inflater.inflate(R.layout.aa_incoming_video_call_offer_fragment, container, false);
        Bundle bundle = getArguments();
        // The saved bundle replaces the arguments after recreation; it is the nested bundle
        // written by onSaveInstanceState, not the top-level state.
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("EXTRA_SAVED_INSTANCE_BUNDLE");
        }
		// Views and the controller must exist before initContent, which fills those views and
		// calls the controller.
		bindViews(view);
        initVideoController(bundle);
        initContent(bundle);

		return view;
	}

    private void initContent(Bundle savedInstanceState) {
        // Starts before validation, so the dots run even if the screen closes right below;
        // onDestroyView cancels them.
        startDotAnimations();
        remoteUri = savedInstanceState.getString(REMOTE_URI);
        mediaDirection = savedInstanceState.getInt(MEDIA_DIRECTION);
        sessionId = savedInstanceState.getString(SESSION_ID);
        voiceSession = VoiceCallHandler.getInstance().getSessionWithId2(sessionId);
        // Armed before the null check; if voiceSession is null, declineCall later sends nothing.
        declineOnStop = true;
        Log.logMessage(LOG_TAG, ": initContent: remoteUri=", remoteUri, " mediaDirection=", mediaDirection,
                ", sessionID=", sessionId, ", voiceSession=", voiceSession);

        // With no URI or live session, the screen hides and the caller fields, timer and preview
        // are never set up.
        if (remoteUri == null || voiceSession == null) {
            finishFragment();
            return;
        }
        String displayName = voiceSession.getRemoteDisplayName();
        // The contact is resolved from the URI plus the session's display name and then copied as
        // a phone entry, whose number and label fill the header.
        remoteContact = videoController.getHelper().getContactByUri(new Uri(remoteUri, displayName)).createPhoneEntryCopy();
        destinationNumberText.setText(remoteContact.getDisplayNumber());
        videoController.showCallerAvatar(remoteContact, avatar, avatarInitials, avatarBlur, blurForeground);
        // A null or empty label falls back to the localized unknown string.
        if (remoteContact.numberLabel != null && !remoteContact.numberLabel.equals("")) {
			phoneTypeText.setText(remoteContact.numberLabel);
		} else {
			phoneTypeText.setText(getActivity().getString(R.string.unknown_str));
		}
        // When isNotOtt() is false, the in-app VideoInSurfaceView shows the preview; otherwise the
        // enhanced SurfaceView's surface goes to the telephony service.
        if (!BeamApp.getInstance().isNotOtt()) {
            setupMiniVideo();
        } else {
            setupEnhancedSurface();
        }
        startCallTimer();
        startCallGlowAnimation();
    }

    /**
     * Needs getActivity() for the helper and the layout mode, so it runs from onCreateView.
     */
    private void initVideoController(Bundle args) {
        videoController = new AvatarController();
        videoController.setActivity(getActivity());
        videoController.initHelper();
        videoController.setView(this);
        videoController.setLayoutMode(DeviceTypeResolver.getDeviceType((Context) getActivity()));
    }

	private void bindViews(final View view) {
		avatar = (ImageView) view.findViewById(R.id.avatar);
        avatarBlur = (ImageView) view.findViewById(R.id.avatar_blur);
		avatarInitials = (TextView) view.findViewById(R.id.avatar_initials);
		blurForeground = (ImageView) view.findViewById(R.id.blur_foreground_full_picture);
		miniVideoArea = view.findViewById(R.id.videofs_mini_video_area);
		miniVideoOverlayBorder = view.findViewById(R.id.videofs_mini_video_overlay_border);
		miniVideoIn = (VideoInSurfaceView)view.findViewById(R.id.videofs_mini_video_in);
		enhancedVideoView = (SurfaceView)view.findViewById(R.id.videofs_mini_video_in_enhanced);

        requestingVideoLayout = view.findViewById(R.id.requesting_video_layout);
		final View requestingVideoDotsContainer = view.findViewById(R.id.requesting_video_dots);
		// Exactly four dots; startDotAnimations sizes its animator array from this array and
		// staggers the dots by index.
		requestingVideoDots = new View[] {
				requestingVideoDotsContainer.findViewById(R.id.dot_1),
				requestingVideoDotsContainer.findViewById(R.id.dot_2),
				requestingVideoDotsContainer.findViewById(R.id.dot_3),
				requestingVideoDotsContainer.findViewById(R.id.dot_4)
		};

		callDurationText = (TextView)view.findViewById(R.id.dialer_call_duration);
		callQualityText = (TextView)view.findViewById(R.id.call_quality_type);
        destinationNumberText = (TextView)view.findViewById(R.id.destination_number);
        phoneTypeText = (TextView)view.findViewById(R.id.phone_type);

		view.findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
		view.findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        try {
            // A decline sent while the screen was in the background closes it when it returns.
            if (declined) {
                finishFragment();

            } else {
                // Undoes what onPause did: the enhanced surface is shown again, and in the
                // mini-video mode the view is handed the current camera capture.
                if (BeamApp.getInstance().isNotOtt() && enhancedVideoView != null) {
                    enhancedVideoView.setVisibility(View.VISIBLE);
                }
                if (miniVideoInView != null) {
                    if ( !BeamApp.getInstance().isNotOtt() ) {
                        VideoCapture videoCapture = DeviceController.getInstance().getVideoInCamera();
                        miniVideoInView.show(videoCapture);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface can be handed over only once it exists, so attachCameraSurface runs from
     * surfaceCreated. That callback fires again when the view becomes visible after onPause set it
     * GONE.
     */
    private void setupEnhancedSurface() {
        SurfaceHolder holder = enhancedVideoView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                        int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    attachCameraSurface();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });

        // Draws the surface above the window so the fragment's other views do not cover the
        // preview.
        enhancedVideoView.setZOrderOnTop(true);
        enhancedVideoView.setVisibility(View.VISIBLE);
    }

    private void setupMiniVideo() {
        miniVideoIn.setVisibility(View.VISIBLE);
        miniVideoInView = (VideoInSurfaceView)miniVideoArea.findViewById(R.id.videofs_mini_video_in);
        miniVideoInView.setListener(this);
        miniVideoInView.setAutoOrientation(getActivity(), true);
        miniVideoInView.setZOrderMediaOverlay(true);

        // Set preferred mini-video size:
        int orientation;
        int fortyFivePercentDisplaySize = 0;
        // On API 9 and later the camera count is queried and orientation is fixed at 2. Earlier,
        // the front camera's orientation is used, and any value other than 1 counts as a second
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            hasMultipleCameras = (Camera.getNumberOfCameras() > 1);
            orientation = 2;
        }
        else {
            orientation = CameraSwitcher.getFrontCameraOrientation();
            if (orientation != 1) {
                hasMultipleCameras = true;
            }
        }

        // The device quirk overrides both branches above.
        if ( DeviceQuirks.isSingleCameraDevice() ) {
            hasMultipleCameras = false;
        }

        // This is the video feed size (not the view size/aspect ratio)
        int[] videoDim = DeviceController.getPreferredVideoResolution();
        miniVideoInView.setPreferredVideoSize(videoDim[0], videoDim[1]);
        int[] displayResolution = UIController.getDisplayResolution(getActivity());
        if (displayResolution != null && displayResolution.length == 2) {
            // The side is a sixth of the longer display edge; for 1920x1080 that is 1920/6 = 320
            // px.
            fortyFivePercentDisplaySize = Math.max(displayResolution[0], displayResolution[1])/6;
        }

        if (fortyFivePercentDisplaySize <= 0) {
            // No usable display resolution, fall back to the dimension resource
            fortyFivePercentDisplaySize = getActivity().getResources().getDimensionPixelSize(R.dimen.video_portrait_mini_max_side);
        }

        boolean isLandscape = UIController.isLandscapeFormFactor(getActivity());
        int[] surfaceSize = new int[2];
        // Orientation 1, or 2 on a landscape form factor, fixes the width and scales the height;
        // otherwise the height is fixed. With a 640x480 feed and side 320, the first case gives
        // 320x240 (480*320/640) and the other gives 240x320.
        boolean isSidewaysCamera = isLandscape && orientation == 2;
        if (orientation == 1 || isSidewaysCamera) {
            surfaceSize[0] = fortyFivePercentDisplaySize;
            surfaceSize[1] = (videoDim[1]*fortyFivePercentDisplaySize)/videoDim[0];

        }
        else {
            surfaceSize[1] = fortyFivePercentDisplaySize;
            surfaceSize[0] = (videoDim[1]*fortyFivePercentDisplaySize)/videoDim[0];
        }

        // The existing params are changed in place and then set again, so the new size triggers a
        // layout pass.
        miniVideoLayoutParams = miniVideoArea.getLayoutParams();
        miniVideoLayoutParams.width = surfaceSize[0];
        miniVideoLayoutParams.height = surfaceSize[1];
        miniVideoArea.setLayoutParams(miniVideoLayoutParams);
    }

    /**
     * Only the three identifiers are kept; initContent rebuilds everything else from them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.log(LOG_TAG, " : onSaveInstanceState");
        super.onSaveInstanceState(outState);
        stateSaved = true;

        Bundle bundle = new Bundle();
        bundle.putString(REMOTE_URI, remoteUri);
        bundle.putInt(MEDIA_DIRECTION, mediaDirection);
        bundle.putString(SESSION_ID, sessionId);
        outState.putBundle("EXTRA_SAVED_INSTANCE_BUNDLE", bundle);
    }

	private void startDotAnimations() {
        // Boxed because ofObject takes Object values and DotColorListener casts the animated value
        // back to Integer.
        final Integer dotStartColor = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
        final Integer dotEndColor = getResources().getColor(R.color.dialer_incall_transfer_dot_end_color);

		int i = 0;
		dotAnimators = new ValueAnimator[requestingVideoDots.length];
		for (final View dot : requestingVideoDots) {
			// Each dot runs start→end→start forever, 800 ms per leg, with a first delay of 0, 200,
			// 400 or 600 ms by index, so the color moves across the row.
			final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), dotStartColor, dotEndColor);
			// Each dot's background must be a GradientDrawable, or this cast throws.
			final GradientDrawable background = (GradientDrawable)dot.getBackground();
			animator.addUpdateListener(new DotColorListener(this, background));
			animator.setStartDelay(i * 200);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setDuration(800);
			animator.start();
			dotAnimators[i] = animator;
			i++;
		}
	}

	/**
	 * Passes the enhanced view's surface to the telephony service as camera surface.
	 */
	public void attachCameraSurface() {
        // Reached from surfaceCreated; any exception from the telephony service is printed and the
        // surface stays unattached.
        Surface surface = this.enhancedVideoView.getHolder().getSurface();
        try {
            TelephonyService telSvc = DeviceController.getInstance().getTelephonyService();
            Log.log(LOG_TAG, ": onSurfacesSet: surfaces set");
            telSvc.setCameraSurface(1, surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Clears the field so onStart can schedule a fresh task.
	 */
	private void cancelTimeoutTask() {
		if (timeoutTask != null) {
			timeoutTask.abort();
			timeoutTask = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listens only while started, so session-state changes reach the fragment only while it is
		// visible.
		VoiceCallHandler.getInstance().addSessionListener(this);
		cancelTimeoutTask();
		timeoutTask = new AutoFinishTask(this);
		// After 30 s an AutoFinishTask runs with this fragment; each onStart restarts the window.
		handler.postDelayed(timeoutTask, 30000); // 30s
	}

	@Override
	public void onStop() {
		super.onStop();
        VoiceCallHandler.getInstance().removeSessionListener(this);
        Log.logMessage(LOG_TAG + ": onStop: declineOnStop=", declineOnStop, ", isChangingConfigurations=", getActivity().isChangingConfigurations());

        // A configuration change recreates the fragment from saved state, so the offer survives;
        // any other stop while armed rejects the offer and hides the screen.
        if (declineOnStop && !getActivity().isChangingConfigurations()) {
			declineCall();
			finishFragment();
		}
		cancelTimeoutTask();
        cancelCallTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The animators repeat infinitely, so they must be cancelled or they keep recoloring the
		// old view's drawables.
		if (dotAnimators != null) {
			for (ValueAnimator dotAnimator : dotAnimators) {
				dotAnimator.cancel();
			}
			dotAnimators = null;
		}
	}

	private void declineCall() {
        try {
            Log.logMessage(LOG_TAG + ": decline");
            // Disarmed first, so onStop sends no second reject even if this call throws.
            declineOnStop = false;
            if (voiceSession != null) {
                TelephonyService telSvc = DeviceController.getInstance().getTelephonyService();
                telSvc.rejectVideoOffer(voiceSession.getSessionId());
                declined = true;
            }
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void acceptCall() {
        Log.logMessage(LOG_TAG + ": onaccept");

        declineOnStop = false;
        // Direction 3 maps to 1 and every other value to 2; the mapped value goes to the
        // video-call screen.
        int initialVideoDirection = (mediaDirection != 3) ? 2 : 1;

        launchVideoCall(initialVideoDirection);
	}

    private void launchVideoCall(int mediaDirection) {
        // Uses remoteContact and voiceSession as set by initContent.
        final Bundle args = VideoCallFragment.acceptVideoOfferBundle(remoteContact, null, voiceSession.getRemoteDisplayName(), mediaDirection);
        // The offer and in-call dialer screens are both hidden before the video screen is queued.
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), false);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIDEO_INCALL.name(), args, true);
    }

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.incoming_videoshare_accept_button) {
			acceptCall();
		} else if (id == R.id.incoming_videoshare_decline_button) {
			declineCall();
		}
		// Runs after either button, so the screen closes in both cases; after accept, this repeats
		// the hide already done in launchVideoCall.
		finishFragment();
	}

    @Override
    public void onVideoOffered(String sessionId, int mediaDirection) {
        // n/a
    }

    @Override
    public void onVideoAccepted(String sessionId) {
        // n/a
    }

    @Override
    public void onVideoRejected(String sessionId) {
        // n/a
    }

    @Override
    public void onVideoRemoved(String sessionId, int mediaDirection) {
        Log.log(LOG_TAG, ": onVideoRemoved: videoDirection=", mediaDirection);
    }

    @Override
    public void onSessionStateChanged(String sessionId, int aa_sessionState) {
        Log.logMessage(LOG_TAG, ": onSessionStateChanged: state=", aa_sessionState);

        // Any state other than 11 resets the screen; ResetTask is posted to the handler rather
        // than run inside the callback.
        if (aa_sessionState != 11) {
            handler.post(new ResetTask(this));
        }
    }

    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView videoInSurfaceView) {
        // n/a
    }

    @Override
    public void onVideoInError(int i) {
        // n/a
    }

    @Override
    public void onCameraReady() {
        // n/a
    }

	@Override
    public void onCallHealthChanged(String s, int aa_callHealth) {
        // n/a
    }

    @Override
    public void onCallPropertiesChanged(String s) {
        // n/a
    }

    private void startCallGlowAnimation() {
		// Continuous glow animation
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.active_call_glow);
		animation.setAnimationListener(new LoopAnimationListener(callQualityText));
		callQualityText.startAnimation(animation);
		callQualityText.setVisibility(View.VISIBLE);
	}

    /**
     * Any previous task is cancelled first. A cancelled java.util.TimerTask cannot be scheduled
     * again, so each call creates a new one.
     */
    private void startCallTimer() {
        final long activeTimestamp;
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        activeTimestamp = voiceSession.getActiveTimestamp();

        // A timestamp of zero or below means the call is not active yet, so no timer starts and
        // the duration text keeps its layout value.
        if (activeTimestamp > 0) {
            callTimer = new VideoCallTimerTask(activeTimestamp, this);
        }
        try {
            if (callTimer != null) {
                int startIndex = callTimer.getStartIndex3();
                // The text is filled once right away from the task's start index and length,
                // before the first scheduled tick.
                callDurationText.setText(callTimer.getTimeText(), startIndex, callTimer.getRemainingIndex(startIndex));
                // Runs now and then every 1000 ms on the shared timer thread.
                SharedTimer.getTimer().schedule(callTimer, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The enhanced surface is hidden and onResume shows it again; in the mini-video mode
            // the preview is released only if its area is visible.
            if (BeamApp.getInstance().isNotOtt()) {
                if (enhancedVideoView != null
                        && enhancedVideoView.getHolder() != null
                        && enhancedVideoView.getHolder().getSurface() != null) {
                    enhancedVideoView.setVisibility(View.GONE);
                }
            } else if (miniVideoArea.getVisibility() == View.VISIBLE) {
                miniVideoInView.release();
            }
           // Stopped on pause; onResume does not restart it, because only initContent calls
           // startCallTimer.
           cancelCallTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * Finish this fragment (prevent updates and
	 * close the fragment view).
	 */
    final void finishFragment() {
        Log.log(LOG_TAG, " : finish");

		if (callTimer != null) {
			callTimer.cancel();
			callTimer = null;
		}
		// After onSaveInstanceState the hide is skipped; onResume clears the flag and, after a
		// decline, calls this again.
		if (!stateSaved) {
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), false);
		}
	}

    public void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    /**
     * Runs on the timer thread, so the text change is posted to the UI thread and the redraw uses
     * postInvalidate. With no voice session, both the given task and the stored timer are
     * cancelled; when detached, the tick is dropped.
     */
    public void onTimerUpdate(TimerTask task, char[] timeText, boolean flag) {
        if (voiceSession == null) {
            task.cancel();
            cancelCallTimer();
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new SetTextTask(this, timeText));
            callDurationText.postInvalidate();
        }
    }

}
