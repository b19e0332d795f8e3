/*
 * Drives the full-screen video call screen: it binds the layout, hands its two video surfaces to
 * the shared VideoCallEnhancedController, fills in the caller from the argument bundle, and then
 * keeps the UI in step with clicks, lifecycle events, MMtel session callbacks and line updates.
 * onCreateView has to bind views before the controller is set up, because the surfaces are passed
 * to it, and it must set up the call model before restoreCall writes the phone number onto it.
 * onStart registers the telephony and session listeners and onStop removes them. Session callbacks
 * arrive off the view's control and are posted as runnables to the UI thread or the controller's
 * handler, which in turn call refreshState, refreshScreenMode, removeVideo or
 * showVideoTerminatedUI. The controller, LineManager and HomeFragmentsViewsController are
 * singletons shared with other screens, so this fragment resets the controller both when its view
 * is created and when it stops.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.CallDurationTimerTask2;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.controllers.VideoCallEnhancedController;
import aa.com.summit.beam.controllers.VoiceViewUpdateTask;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.listeners.LoopAnimationListener;
import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

import oblafen.contacts.model.PhoneContact;
import oblafen.media.MediaService;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Acts as the click listener for its own buttons, as the Observer of line updates, and as a
 * listener for MMtel sessions and telephony events; several of these callbacks have empty bodies.
 */
public class VideoCallEnhancedFragment extends Fragment implements View.OnClickListener, Observer, MMtelListener, TelephonyServiceListener {
	
	private final static String TAG = "VideoCallEnhancedFragment";
	/**
	 * onSaveInstanceState stores a nested bundle under this key, and onCreateView reads that
	 * bundle back in place of getArguments() when the fragment is recreated.
	 */
	public static final String EXTRA_SAVED_INSTANCE_BUNDLE = "EXTRA_SAVED_INSTANCE_BUNDLE";
	
	/** Views */
	private SurfaceView miniVideoInView;
	/**
	 * Given to the controller as the out surface in initControllers; clicks on it feed the
	 * double-tap fullscreen toggle in onVideoTapped.
	 */
	private SurfaceView videoOutView;
	private ImageView avatarImage;
	private ImageView avatarBlurImage;
	private TextView avatarInitials;
	private TextView destinationNumberText;
	private TextView phoneTypeText;
	/**
	 * Made visible by refreshState for states 0 and 3 and hidden otherwise; showVideoTerminatedUI
	 * writes its status to videoStatusText instead whenever this view is not visible.
	 */
	private TextView mainStatusText;  
	private TextView videoStatusText; 
	/**
	 * Its visibility also serves as the fullscreen flag in toggleFullscreenVideo;
	 * showVideoTerminatedUI disables and hides it once the call ends.
	 */
	private View endButton; 
	/**
	 * Covers the video area; refreshState makes it INVISIBLE only for video types 1 and 2 on a
	 * state other than 0, 2 or 3.
	 */
	private View shutterBgImage; 
	TextView callDurationText;
	private View callDurationSeparator;
	private View callQualitySeparator;
	private TextView callQualityText;
	/**
	 * Shown by refreshState when the remote side has put the call or its video on hold, and hidden
	 * again by showVideoTerminatedUI.
	 */
	private TextView remoteHoldText; 
	/**
	 * refreshScreenMode selects it only when the video is neither two-way nor being sent.
	 */
	private ImageView shareText; 
	private View miniVideoOverlayBorder; 
	
	/**
	 * Holds both button groups; toggleBottomBarModes shows either bottomBarActive or
	 * bottomBarCalling and hides the other.
	 */
	private View bottomBar; 
	private View bottomBarActive; 
	private View bottomBarCalling; 
	private View switchToVoiceButton; 
	View switchCamButton; 
	private View shareButton; 
	private View holdButton; 
	private View muteButton; 
	private View switchCamButtonCalling; 
	private View muteButtonCalling; 
	private ImageView videoMuteButton; 
	private ImageView videoMuteButtonCalling; 
	private ImageView switchCamImage; 
	private TextView switchCamText; 
	private ImageView switchCamImageCalling; 
	private TextView switchCamTextCalling; 
	private View requestingVideoLayout; 
	/**
	 * Four dot views whose GradientDrawable backgrounds are color-animated by
	 * startTransferDotsAnimation, in array order.
	 */
	private View[] requestingVideoDots; 

	/**
	 * Loaded once in bindViews with a LoopAnimationListener on callQualityText; refreshState
	 * starts it only if hasStarted() is false, so repeated refreshes do not restart it.
	 */
	private Animation activeCallGlowAnimation;
	/**
	 * Holds one animator per dot while the requesting-video animation runs, and null otherwise;
	 * cancelTransferDotsAnimation relies on the null to make repeated cancels do nothing.
	 */
	private ValueAnimator[] requestingVideoAnimators;
	
	/**
	 * Set by onSaveInstanceState so that the next onStop skips finish(); onStop then clears it, so
	 * a stop without a save hides the screen.
	 */
	private boolean savedInstanceStateFlag = false;
	/**
	 * Set by showVideoTerminatedUI; after that the end button only hides the screen and does not
	 * try to end the call again.
	 */
	private boolean callTerminated = false;
	/**
	 * Becomes true the first time refreshState sees state 1; showVideoTerminatedUI uses it to
	 * treat an "ended" status on a call that was never answered as no-answer.
	 */
	private boolean wasAnswered;
	
	/**
	 * videoTapCount and lastVideoTapTime together implement the double-tap detection in
	 * onVideoTapped.
	 */
	private int videoTapCount = 0;
	private long lastVideoTapTime;
	/**
	 * Written only by setBottomBarVisible, which mirrors it onto the bottom bar's visibility.
	 */
	private boolean bottomBarVisible = true;
	
	/**
	 * Non-null once an auto-finish has been posted; it stops showVideoTerminatedUI from running
	 * again and is removed from the handler in onDestroy.
	 */
	private VoiceViewUpdateTask autoFinishTask;
	
	/**
	 * Null while no timer runs; refreshState creates it once the session has a positive active
	 * timestamp, and stopDurationTimer cancels it and nulls it so that a later refresh can start a
	 * new one.
	 */
	CallDurationTimerTask2 callDurationTimer;
	
	/**
	 * Set by onVideoRejected; removeVideo then builds the voice-screen bundle from the stored
	 * phone number rather than from the contact.
	 */
	private boolean videoRejected = false;
	
	// Controllers
	final VideoCallEnhancedController videoCallController = VideoCallEnhancedController.getInstance();
	/**
	 * Shared singletons: initControllers stores the contact into LineManager's call model, and
	 * removeVideo and finish use HomeFragmentsViewsController to switch screens.
	 */
	private final LineManager callerEntryManager = LineManager.getInstance();
	final HomeFragmentsViewsController dialerService = HomeFragmentsViewsController.getInstance();
	
	/** Factory method to get an instance of VideoCallEnhancedFragment */
	public static VideoCallEnhancedFragment newInstance(Bundle bundle) {
		
		// The bundle is read in onCreateView; initControllers and restoreCall look for a
		// PhoneContact under "dialerIncallContactEntryKey".
		VideoCallEnhancedFragment videoCallFS = new VideoCallEnhancedFragment();
		videoCallFS.setArguments(bundle);
		
		return videoCallFS;
	}	
	
	/** Empty constructor */
	public VideoCallEnhancedFragment(){
		
	}

	/** Fragment lifecycle */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		
	}

	/**
	 * @param inflater used to inflate the view
	 * @param container parent of the inflated view
	 * @param savedInstanceState if not null the fragment is recreated 
	 * from a previous saved state
	 * @return the fragment's root view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The steps below run in a fixed order: views are bound first so their surfaces exist,
		// then the controller and call model are set, then restoreCall fills them in, and the
		// surface callbacks are added last.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.log(TAG," : onCreateView");
		
		View rootView = inflater.inflate(R.layout.aa_video_call_enhanced_fragment, container, false);
	
		Bundle argsBundle = getArguments();
		// A non-null saved state must carry the nested bundle under EXTRA_SAVED_INSTANCE_BUNDLE,
		// because the steps below read argsBundle without checking it for null.
		if(savedInstanceState != null){  
			argsBundle = savedInstanceState.getBundle(EXTRA_SAVED_INSTANCE_BUNDLE);
		}
		setupWindowFlags();		
		bindViews(rootView); 
		initControllers(argsBundle); 
		
		restoreCall(argsBundle); 
		
		setupSurfaces();
		
		return rootView;		
	}
	

	/**
	 * ORs the four lock-screen and screen-on flags into the existing window flags, so any other
	 * flags are kept; clearWindowFlags removes the same four in onDestroy.
	 */
	private void setupWindowFlags() {
		WindowManager.LayoutParams winParams = getActivity().getWindow().getAttributes();
		int flags =  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		winParams.flags |= flags;
		getActivity().getWindow().setAttributes(winParams);
	}


	/**
	 * Looks up the button views inside bottomBar rather than the root, and routes every clickable
	 * view to onClick in this fragment.
	 */
	private void bindViews(View view) {
		
		// From surface views
		miniVideoInView = (SurfaceView)view.findViewById(R.id.videofs_mini_video_in);
		videoOutView = (SurfaceView)view.findViewById(R.id.videofs_video_out);
		
		// From image views
		avatarImage = (ImageView)view.findViewById(R.id.avatar);
		avatarBlurImage = (ImageView)view.findViewById(R.id.avatar_blur);
		
		// From text views
		avatarInitials = (TextView)view.findViewById(R.id.avatar_initials);
		destinationNumberText = (TextView)view.findViewById(R.id.destination_number);
		phoneTypeText = (TextView)view.findViewById(R.id.phone_type);
		mainStatusText = (TextView)view.findViewById(R.id.video_main_text);  
		videoStatusText = (TextView)view.findViewById(R.id.video_status_text);
		
		
		// From views
		endButton = view.findViewById(R.id.videofs_end_button); 
		shutterBgImage = view.findViewById(R.id.shutter_bg_image); 
		callDurationText = (TextView)view.findViewById(R.id.dialer_call_duration);  
		callDurationSeparator = view.findViewById(R.id.dialer_call_duration_sep); 
		
		callQualitySeparator = view.findViewById(R.id.call_quality_type_sep);
		
		callQualityText = (TextView)view.findViewById(R.id.call_quality_type); 
		remoteHoldText = (TextView)view.findViewById(R.id.videofs_remote_hold_text);  
		
		shareText = (ImageView)view.findViewById(R.id.videofs_share_text);
		
		miniVideoOverlayBorder = view.findViewById(R.id.videofs_mini_video_overlay_border); 
		
		bottomBar = view.findViewById(R.id.bottom_bar); 
		
		bottomBarActive = bottomBar.findViewById(R.id.bottom_bar_active); 
		bottomBarCalling = bottomBar.findViewById(R.id.bottom_bar_calling); 
		
		switchToVoiceButton = bottomBar.findViewById(R.id.switch_to_voice_button); 
		
		holdButton = bottomBar.findViewById(R.id.video_hold_button); 
		
		muteButton = bottomBar.findViewById(R.id.mute_button); 
		
		shareButton = bottomBar.findViewById(R.id.videofs_share_button); 
		
		switchCamButton = bottomBar.findViewById(R.id.videofs_switch_cam_button); 
		
		muteButtonCalling = bottomBar.findViewById(R.id.mute_button_calling); 
		switchCamButtonCalling = bottomBar.findViewById(R.id.videofs_switch_cam_button_calling); 
		videoMuteButton = (ImageView)bottomBar.findViewById(R.id.video_mute_button); 
		videoMuteButtonCalling = (ImageView)bottomBar.findViewById(R.id.video_mute_button_calling); 
		
		switchCamImage = (ImageView)bottomBar.findViewById(R.id.videofs_switch_cam); 
		switchCamText = (TextView)bottomBar.findViewById(R.id.videofs_switch_cam_text); 
		
		switchCamImageCalling = (ImageView)bottomBar.findViewById(R.id.videofs_switch_cam_calling); 
		switchCamTextCalling = (TextView)bottomBar.findViewById(R.id.videofs_switch_cam_text_calling); 
		
		// From other views
		requestingVideoLayout = view.findViewById(R.id.requesting_video_layout);  
		
		// The four dots are looked up inside their own container, and their order fixes the start
		// delays used in startTransferDotsAnimation.
		View requestingVideoDotsContainer = view.findViewById(R.id.requesting_video_dots); 
		
		requestingVideoDots = new View[]{
				requestingVideoDotsContainer.findViewById(R.id.dot_1),   
				requestingVideoDotsContainer.findViewById(R.id.dot_2),   
				requestingVideoDotsContainer.findViewById(R.id.dot_3),   
				requestingVideoDotsContainer.findViewById(R.id.dot_4)   
			}; 
		
		// Setup listeners
		shareButton.setOnClickListener(this); 
		videoOutView.setOnClickListener(this);
		
		endButton.setOnClickListener(this);
		
		switchCamButton.setOnClickListener(this);
		switchToVoiceButton.setOnClickListener(this);
		
		muteButtonCalling.setOnClickListener(this); 
		switchCamButtonCalling.setOnClickListener(this); 
		
		holdButton.setOnClickListener(this); 
		
		muteButton.setOnClickListener(this); 
		
		
		// getActivity() is used here, so bindViews must run while the fragment is attached, as it
		// does from onCreateView.
		activeCallGlowAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.active_call_glow);
		
		activeCallGlowAnimation.setAnimationListener(new LoopAnimationListener(callQualityText)); 
		
	}
	
	
	/**
	 * Resets the controller first so that nothing from a previous call carries over, then
	 * registers the activity, this view and both surfaces, and starts with the front camera in the
	 * paused state.
	 */
	private void initControllers(Bundle arguments) {
		videoCallController.reset();
		videoCallController.setActivity(getActivity());
		videoCallController.initMediaHelper(); 
		videoCallController.setCallView(this);
		videoCallController.setInSurfaceView(miniVideoInView);
		videoCallController.setOutSurfaceView(videoOutView);
		videoCallController.setFrontCamera(true); 
		videoCallController.setPaused(true);
		
		PhoneContact contactEntry = null;
		// When the key is missing, contactEntry stays null and the call model is set with a null
		// contact.
		if (arguments.getSerializable("dialerIncallContactEntryKey") != null) {						
			contactEntry = (PhoneContact)arguments.getSerializable("dialerIncallContactEntryKey");
		}
		callerEntryManager.setCallModel(contactEntry, false);
		// Runs after setCallModel, so the call model already exists when the controller reads the
		// rest of the bundle.
		videoCallController.loadFromBundle(arguments);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.log(TAG," : onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
		// Checked and cleared by onStop so that a state save does not close the screen.
		savedInstanceStateFlag = true;

		// The call model's contact and the video type are carried over.
		Bundle bundle = VideoCallFragment.resumeVideoBundle(callerEntryManager.getCallModel().contact, null, null, videoCallController.getVideoType());
		outState.putBundle(EXTRA_SAVED_INSTANCE_BUNDLE, bundle);
	}
	
	
	/**
	 * The whole body is wrapped in try/catch, so a failure such as camera detection only prints a
	 * stack trace and leaves the views partly filled.
	 */
	private void restoreCall(Bundle argsBundle) {
	
		try {
			
			videoCallController.detectCameras();
			
			// Stays empty when the bundle has no contact, and in that case the number view shows
			// "Error".
			String destinationNumber = "";
			
			
			if (argsBundle.getSerializable("dialerIncallContactEntryKey") != null) {						
				PhoneContact contactEntry = (PhoneContact)argsBundle.getSerializable("dialerIncallContactEntryKey");
				
				destinationNumberText.setText(contactEntry.getDisplayNumber());
				videoCallController.loadContactInfo(contactEntry, avatarImage,avatarInitials, avatarBlurImage);						
				destinationNumber = contactEntry.unformattedNumber;  
				
				// A null or empty number label falls back to the localized unknown string.
				if(contactEntry.numberLabel != null && !contactEntry.numberLabel.equals("")){
					phoneTypeText.setText(contactEntry.numberLabel);				
				}else{
					phoneTypeText.setText(getActivity().getString(R.string.unknown_str));
				}
			} else {
				destinationNumberText.setText("Error");
			}
			
			// The number stored here is read back by removeVideo through getPhoneNumber when the
			// video was rejected.
			callerEntryManager.getCallModel().setPhoneNumber(destinationNumber); 
			
			// Video type 5 also makes onPause end the call and toggleBottomBarModes show the
			// calling bar.
			if (videoCallController.getVideoType() == 5) {					
				startTransferDotsAnimation();				
			}
						 
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * The mini incoming surface is put on top with setZOrderOnTop so it draws over the full-size
	 * out surface that it overlaps.
	 */
	private void setupSurfaces() {
		// Setup the surfaces
		miniVideoInView.getHolder().addCallback(new VideoInSurfaceCallback(this));
		videoOutView.getHolder().addCallback(new VideoOutSurfaceCallback(this));
														
		miniVideoInView.setZOrderOnTop(true);
		
		miniVideoInView.setVisibility(View.VISIBLE);
		videoOutView.setVisibility(View.VISIBLE);
	}
	
	
	/** OnClick listener to handle clicking in buttons and views */
	@Override
	public void onClick(View v) {
		// Any exception thrown by a handler is caught and printed here, so a click never
		// propagates an error; ids without a branch are ignored.
		try {
			int id = v.getId();
			if (id == R.id.videofs_end_button) {
				onEndButtonClicked();
			} else if (id == R.id.switch_to_voice_button) {
				onSwitchToVoiceClicked();
			} else if (id == R.id.videofs_switch_cam_button
					|| id == R.id.videofs_switch_cam_button_calling) {
				switchCamera();
			} else if (id == R.id.videofs_video_out) {
				onVideoTapped();
			} else if (id == R.id.videofs_share_button) {
				toggleLocalVideo();
			} else if (id == R.id.mute_button) {
				// Both mute buttons go through toggleMute4, each passing its own image view.
				videoCallController.toggleMute4(videoMuteButton);
			} else if (id == R.id.mute_button_calling) {
				videoCallController.toggleMute4(videoMuteButtonCalling);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Once the call is terminated this only hides the screen; before that it asks the controller
	 * to end the call with true.
	 */
	private void onEndButtonClicked(){
		Log.log(TAG, " : endButtonClicked: isCallTerminated=", callTerminated);
		
		if(callTerminated){
			finish();
		} else {
			videoCallController.endCall(true);
		}
	}

	
	/**
	 * The session state and media direction are read only for logging. removeVideo(true, false)
	 * removes the video session, hides this screen and, if the session is still not in state 2,
	 * queues the voice in-call screen.
	 */
	private void onSwitchToVoiceClicked(){
		
		Log.log(TAG," : onSwitchToVoiceButtonClicked");
		 
		MMtelSession voiceSession = videoCallController.getSession();
		int state = voiceSession.getState();
		int mediaDirection = voiceSession.getVideoMediaType();
		Log.logMessage(TAG, " : onSwitchToVoiceButtonClicked: state=", state, ", mediaDirection=", mediaDirection);

		removeVideo(true, false);
		
		videoCallController.setVideoType(0); 
		
	}

	
	/**
	 * Flips the camera flag first, so that the icons and text on both bars, and the later
	 * setCameraSurfaceDirection call, follow the new value. Any Throwable ends the call and shows
	 * the camera-unavailable error.
	 */
	private void switchCamera() {
		Log.log(TAG, " : switchCamera");
		
		try {
			// Toggle the flag to be used during start recording
			videoCallController.setFrontCamera(!videoCallController.isFrontCamera());
			   
			
			Log.log(TAG, " : switchCamera: isFrontCamera=", videoCallController.isFrontCamera());
			 
			// Change button icons
			if (videoCallController.isFrontCamera()) {					
				
				switchCamImage.setImageResource(R.drawable.aa_video_call_camera_front_selector); 
				switchCamText.setText(getActivity().getString(R.string.video_call_front_camera)); 			
				
				switchCamImageCalling.setImageResource(R.drawable.aa_video_call_camera_front_selector); 
				switchCamTextCalling.setText(getActivity().getString(R.string.video_call_front_camera)); 
			} else {					
				
				switchCamImage.setImageResource(R.drawable.aa_video_call_camera_back_selector); 
				switchCamText.setText(getActivity().getString(R.string.video_call_back_camera)); 	
				
				switchCamImageCalling.setImageResource(R.drawable.aa_video_call_camera_back_selector); 
				switchCamTextCalling.setText(getActivity().getString(R.string.video_call_back_camera)); 	
			}				
			
			videoCallController.setCameraSurfaceDirection();
			
		} catch (Throwable t) {
			t.printStackTrace();
			showErrorAndFinish(R.string.video_call_fullscreen_camera_unavailable);
		}
	}
		
	
	/**
	 * Ends the call with false, shows an error dialog with the given message and stops the
	 * duration timer; it does not call finish() directly.
	 */
	private void showErrorAndFinish(int msgResId) {
		
		videoCallController.endCall(false);
		
		UIController.showDialog(getActivity(), getString(R.string.dialog_error), 
				getString(msgResId), 
				true);
		
		stopDurationTimer();
	}

	
	// A second tap within one second on a connected call toggles fullscreen
	private void onVideoTapped() {
		Log.log(TAG, " : onVideoTapped:");
		// The count is reset only after a toggle, so from the second tap onward the one-second gap
		// and state 1 decide. For example, taps at 0 and 1500 ms give count 2 with a 1500 ms gap,
		// so nothing happens; a third tap at 1800 ms gives count 3 with a 300 ms gap, so the
		// screen toggles and the count returns to 0.
		videoTapCount++;
		long curTapTime = System.currentTimeMillis();
		try{
			if (curTapTime - lastVideoTapTime < 1000 && videoCallController.getSession().getState() == 1 && videoTapCount >= 2) {
				 
				toggleFullscreenVideo();
				videoTapCount = 0;
				
			}
		} finally {
			// The finally block records the tap time even when getSession() or getState() throws,
			// so the next gap is measured from this tap.
			lastVideoTapTime = curTapTime;
		}
		
	}

	
	/**
	 * The end button's current visibility is the state being toggled, and the bottom bar is set to
	 * the opposite of it, so both hide and show together.
	 */
	private void toggleFullscreenVideo() {
		Log.logMessage(TAG, " : toggleFullscreenVideo");
		boolean endButtonVisible = endButton.getVisibility() == View.VISIBLE;
				
		 
		if (endButtonVisible) {
			endButton.setVisibility(View.GONE);
		} else {
			endButton.setVisibility(View.VISIBLE);
		}
		setBottomBarVisible(!endButtonVisible);
		
	}	
	
	
	private void setBottomBarVisible(boolean visible) {
		bottomBarVisible = visible;
		if (bottomBarVisible) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * There are three cases. On a session in state 1 with media direction 2 and no local or remote
	 * hold, local video is added. Otherwise video type 3 tears the video down completely through
	 * removeVideo. Any other case removes the local video and sets type 2, and exceptions from
	 * that step are only printed.
	 */
	private void toggleLocalVideo() {
		
		MMtelSession voiceSession = videoCallController.getSession();
		int mediaDirection = voiceSession.getVideoMediaType();
		int state = voiceSession.getState();
		
		boolean remoteOnHold = voiceSession.isRemoteOnHold();
		boolean localOnHold = VoiceCallHandler.getInstance().isCallOnHold2(voiceSession);
		
		Log.log(TAG, ": toggleLocalVideo: state=", state, ", mediaDirection=", mediaDirection, ", isCallOnHold=", localOnHold,
				", isRemoteOnHold=", remoteOnHold, ", videoType=", videoCallController.getVideoType());	
		
		if (state == 1 && mediaDirection == 2 && !localOnHold && !remoteOnHold) {  
			
			videoCallController.addLocalVideo();

		} else if (videoCallController.getVideoType() == 3) {   
			
			removeVideo(true, false);
			
		} else { 
			
			try { 
				videoCallController.removeLocalVideo();
				
				videoCallController.setVideoType(2);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}    

	
	/**
	 * Called when the Fragment is started.
	 */
	@Override
	public void onStart() {
		
		// The listener registrations here are undone in onStop. Audio mode 2 is left alone both
		// here and in onStop; any other mode is set to 0 when starting and to 1 when stopping.
		Log.log(TAG, " : onStart");
		super.onStart();
		
		// Register observer of TelephonyService
		DeviceController.getInstance().getTelephonyService().addTelephonyServiceListener((TelephonyServiceListener) this);
		VoiceCallHandler.getInstance().addSessionListener(this);	
		videoCallController.performInit(); 
		
		if(videoCallController.getAudioMode4() != 2){
			videoCallController.setAudioMode4(0); 
		}
	}
	
	/**
	 * Called when the fragment is visible to the user and actively running. 
	 * This is generally tied to Activity.onResume() of the containing Activity's lifecycle.
	 */
	@Override 
	public void onResume() {
		// The line observer is added only in multi-line mode, matching removeLineObservers in
		// onPause. The busy flag is set by the hold path in onPause, so a resume after that hold
		// re-initialises the session and clears the flag.
		Log.log(TAG, " : onResume");
		super.onResume();
		
		try { 
			// Add the line observer
			if(DeviceController.isMultiLineEnabled()){
				callerEntryManager.addLineObserver(this);
			}
			
			if(videoCallController.isBusy()){
				videoCallController.resetActionFlags();
				videoCallController.initResumeSession();
				videoCallController.setBusy(false);  
			} 
			
			Log.log(TAG, " : onResume: videoType=", videoCallController.getVideoType(), ", mediaDirection=", videoCallController.getMediaDirection());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Called when the Fragment is no longer resumed. 
	 * This is generally tied to Activity.onPause() of the containing Activity's lifecycle.
	 */
	@Override
	public void onPause() {
		// Video type 5 ends the call, and type 0 is left as it is. For any other type, if the
		// session is not in state 2 and there is no ringing call, the video is either held with
		// busy set for onResume, or removed through removeVideo, as isBeamMeToSummit chooses.
		Log.log(TAG, " : onPause");
		super.onPause();
		
		try {
			// Remove the line observers
			if(DeviceController.isMultiLineEnabled()){
				callerEntryManager.removeLineObservers();
			}
			
			MMtelSession voiceSession = videoCallController.getSession();
			if (voiceSession != null) {
				
				int videoType = videoCallController.getVideoType();   
				
				Log.log(TAG, " : onPause: voiceSession.getState=", voiceSession.getState());
				Log.log(TAG, " : onPause:videoCallController.getVideoType()=", videoType);
				
				if (videoType == 5) { 
					
					videoCallController.endCall(true);
					
				} else if (videoType == 0) {

					Log.log(TAG, " : onPause: do nothing, this must be a downgrade back to voice"); 
					
				} else if (voiceSession.getState() != 2) {
					
					// A null telephony service, or a non-null ringing call, leaves the video
					// untouched, and the logs mark that path as paused by an incoming call.
					if (DeviceController.getInstance().getTelephonyService() != null && 
							DeviceController.getInstance().getTelephonyService().getRingingCall() == null) {
						
						boolean placeVideoOnHold = videoCallController.isBeamMeToSummit();
						
						Log.log(TAG, " : onPause: placeVideoOnHold=", placeVideoOnHold);
						
						if (placeVideoOnHold) {
							VoiceCallHandler.getCallService().holdVideoCallWithId(voiceSession.getSessionId()); 
							videoCallController.setBusy(true);
							Log.log(TAG, " : onPause : turn on isHoldByMySelf"); 
							SettingsManager.getInstance().resumeTasks(); 
							
						} else {
							removeVideo(true, false);
						}
						
					} else {
						
						Log.log(TAG, " : onPause: incomingcall paused video"); 
					}
				}
			}
			
			Log.log(TAG, " : onPause: videoType=", videoCallController.getVideoType(), ", mediaDirection=", videoCallController.getMediaDirection()); 
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The USB preview is stopped in its own try block, so a failure in the hold logic above
		// does not skip it.
		try {
			
			MediaService mediaService = DeviceController.getInstance().getMediaService();
			if (mediaService.isUSBCameraAvailable()) {
				mediaService.stopUSBCameraPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stopping the timer on pause is not permanent, because refreshState creates a new timer
		// whenever callDurationTimer is null.
		stopDurationTimer(); 
	}
	
	
	/**
	 * Called when the Fragment is no longer started.
	 */
	@Override
	public void onStop() {
		// Unless onSaveInstanceState ran since the last stop, the screen is hidden. The controller
		// is reset last, after the listeners are removed.
		Log.log(TAG, " : onStop");
		super.onStop(); 
		
		DeviceController.getInstance().getTelephonyService().removeTelephonyServiceListener((TelephonyServiceListener) this);
		
		if(videoCallController.getAudioMode4() != 2){
			videoCallController.setAudioMode4(1); 
		}
		
		VoiceCallHandler.getInstance().removeSessionListener(this);
		
		if (!savedInstanceStateFlag) {
			finish();
		} 
		savedInstanceStateFlag = false; 
		
		videoCallController.reset();
	}
	
	
	/** Called when the Fragment is destroyed. */
	@Override
	public void onDestroy() {
		// Removes a pending auto-finish so that it cannot run after destroy, stops the dot
		// animators and clears the four window flags that onCreateView set.
		Log.log(TAG, " : onDestroy");
		super.onDestroy();
		
		if (autoFinishTask != null) {
			videoCallController.getHandler().removeCallbacks(autoFinishTask); 
			autoFinishTask = null;
		} 
		
		cancelTransferDotsAnimation();
		clearWindowFlags();
		
		super.onDestroy();
	}
	
	
	/**
	 * Clears exactly the flags that setupWindowFlags ORed in, one at a time.
	 */
	private void clearWindowFlags() {
		Window win = getActivity().getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	
	public void refreshStatusBar() {
		Log.log(TAG, " : refreshStatusBar");
		NotificationBarController.getInstance().refreshCallStatusBar(500);
	}
	
	
	/**
	 * A null session is treated as state 2. States 0 and 3 show the main status text and hide the
	 * bottom bar. Every other state shows the active layout, starts the duration timer and applies
	 * the hold state.
	 */
	public void refreshState() {
		
		MMtelSession voiceSession = videoCallController.getSession(); 
		
		int state = -1;
		
		// Because null maps to state 2, the final branch, which dereferences voiceSession, is
		// reached only with a non-null session.
		if(voiceSession == null) {
			Log.log(TAG, " : refreshState: voiceSession =", null);
			state = 2;
		} else {
			Log.log(TAG, " : refreshState: voiceSession =", voiceSession);
			state = voiceSession.getState();
		}
		Log.log(TAG, " : refreshState: state=", state); 
		
		if (state == 2){
			bottomBar.setVisibility(View.VISIBLE);		
			mainStatusText.setVisibility(View.GONE);
			mainStatusText.setText(getString(R.string.video_call_fullscreen_ended));
			
		} else if (state == 0)  {
			shutterBgImage.setVisibility(View.VISIBLE); 
			bottomBar.setVisibility(View.GONE);
			mainStatusText.setVisibility(View.VISIBLE);
			mainStatusText.setText(getString(R.string.dialer_incall_calling_text));
			
		} else if (state == 3) {
			shutterBgImage.setVisibility(View.VISIBLE); 
			bottomBar.setVisibility(View.GONE);
			mainStatusText.setVisibility(View.VISIBLE);
			mainStatusText.setText(getString(R.string.video_call_fullscreen_connecting1));
			
		} else {
			if (videoCallController.getVideoType() == 1) {  
				 
				shutterBgImage.setVisibility(View.INVISIBLE); 
				 
			} else if (videoCallController.getVideoType() == 2) {
				
				shutterBgImage.setVisibility(View.INVISIBLE);  
			} else {
				shutterBgImage.setVisibility(View.VISIBLE); 
			}
			
			callDurationSeparator.setVisibility(View.VISIBLE);  
			callDurationText.setVisibility(View.VISIBLE);  
			
			callQualitySeparator.setVisibility(View.VISIBLE);		
			callQualityText.setVisibility(View.VISIBLE);			
				 
			if (!activeCallGlowAnimation.hasStarted()){  
				callQualityText.startAnimation(activeCallGlowAnimation);   
			}
			
			bottomBar.setVisibility(View.VISIBLE);   
			mainStatusText.setVisibility(View.GONE);
			
			
			if (state == 1){
				  
				wasAnswered = true;
			}
			
			
			// The timer is created only once. An active timestamp of 0 or less leaves it null, so
			// the next refresh tries again. Once created, it is scheduled on SharedTimer to run at
			// once and then every 1000 ms.
			if(callDurationTimer == null){
				
				long activeTimestamp = voiceSession.getActiveTimestamp();
				
				if (activeTimestamp > 0) {
					callDurationTimer = new CallDurationTimerTask2(activeTimestamp,this);
				}
				try{
					if(callDurationTimer != null){
						int timerStatus = callDurationTimer.getStatus();
						
						callDurationText.setText(callDurationTimer.getTimeChars(), timerStatus,callDurationTimer.getDigitOffset(timerStatus));
	
						SharedTimer.getTimer().schedule(callDurationTimer, 0L, 1000L);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			 
			
			// A remote hold of either the call or its video disables all five buttons; otherwise
			// they are enabled, with the camera switch enabled only while the controller is
			// paused.
			boolean isRemoteOnHold = voiceSession.isRemoteOnHold();
			boolean isRemoteVideoOnHold = VoiceCallHandler.getCallService().isVideoOnHold(voiceSession.getSessionId(), true); 
			
			Log.log(TAG, " : refreshState: isRemoteOnHold=", isRemoteOnHold, ", isRemoteVideoOnHold=", isRemoteVideoOnHold);
			
			if (isRemoteOnHold) {
				remoteHoldText.setVisibility(View.VISIBLE);
				remoteHoldText.setText(getString(R.string.video_call_fullscreen_held_remotly));
				
				AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
				AvatarUtils.setViewEnabled(switchCamButton, false, true); 
				AvatarUtils.setViewEnabled(shareButton, false, true);
				AvatarUtils.setViewEnabled(muteButton, false, true); 
				AvatarUtils.setViewEnabled(holdButton, false, true);
				
			} else if (isRemoteVideoOnHold) {
				remoteHoldText.setText(getString(R.string.video_call_fullscreen_held_remotly));			
				remoteHoldText.setVisibility(View.VISIBLE);
				
				AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
				AvatarUtils.setViewEnabled(switchCamButton, false, true); 
				AvatarUtils.setViewEnabled(shareButton, false, true);
				AvatarUtils.setViewEnabled(muteButton, false, true);
				AvatarUtils.setViewEnabled(holdButton, false, true);
			} else {	
				
				remoteHoldText.setVisibility(View.GONE);	
				
				AvatarUtils.setViewEnabled(switchToVoiceButton, true, true);
				AvatarUtils.setViewEnabled(switchCamButton, videoCallController.isPaused(), true);  
				AvatarUtils.setViewEnabled(shareButton, true, true); 
				AvatarUtils.setViewEnabled(muteButton, true, true);
				AvatarUtils.setViewEnabled(holdButton, true, true);
			}	 
		}
	}
	
	
	/**
	 * For two-way video both surfaces are shown. When only sending, the out view is hidden and the
	 * mini view shown. When neither, the mini view is hidden, the out view shown and shareText
	 * selected. The rest of the visibility work is posted as VideoCallVisibilityTask, and
	 * refreshState runs directly after it.
	 */
	public void refreshScreenMode(boolean twoWayVideo, boolean isSendingVideo) {
		Log.log(TAG, ": refreshScreenMode: isTwoWay=", twoWayVideo, ", isSending=", isSendingVideo);
		
		// Check and adjust the in/out surface visibilities
		if(twoWayVideo){
			
			shareText.setSelected(false);
			
			miniVideoInView.setVisibility(View.VISIBLE); 
			videoOutView.setVisibility(View.VISIBLE);
		} else {   
			
			
			if (isSendingVideo) {  
				shareText.setSelected(false); 
				videoOutView.setVisibility(View.INVISIBLE);
				miniVideoInView.setVisibility(View.VISIBLE);
			} else {
				shareText.setSelected(true); 
				miniVideoInView.setVisibility(View.INVISIBLE);
				videoOutView.setVisibility(View.VISIBLE);	
			}
		}
				
		getActivity().runOnUiThread(new VideoCallVisibilityTask(this, twoWayVideo, isSendingVideo));
		
		refreshState();   
	}
	
	
	/**
	 * If the session has gone, both the given task and the field timer are cancelled. Otherwise,
	 * while still attached to an activity, the characters are set through TextSetTask on the UI
	 * thread. With no activity, nothing happens.
	 */
	public void updateDurationText(TimerTask task, char[] chars, boolean isExtendedText) {
		
		Log.log(TAG, " : updateDurationText: isExtendedText=", isExtendedText);
		
		if(videoCallController.getSession() == null){
			task.cancel();
			stopDurationTimer();
			
		} else if(getActivity() != null) {
			
			 
			getActivity().runOnUiThread(new TextSetTask(this, chars));
			callDurationText.postInvalidate();
		}
	}
	
	
	/**
	 * Nulls the field after cancelling so that refreshState can schedule a fresh timer, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	public void stopDurationTimer(){
		if(callDurationTimer != null){
			callDurationTimer.cancel();
			callDurationTimer = null;
		}
	}
	
	
	/**
	 * Displays the video terminated UI feedback 
	 * @param statusStr status string message for the terminating video call
	 * @param autoFinish true if no further work needs to be done (finishes the UI)
	 * @param delayClose delay before closing the ui
	 */
	public void showVideoTerminatedUI(String statusStr, boolean autoFinish, long delayClose) {
		
		Log.logMessage(TAG, " : showVideoTerminatedUI: autoFinish: ", autoFinish, ", delayClose=", delayClose);
		
		stopDurationTimer();
		
		if (autoFinishTask == null) {
			// Show the status text if main text not used
			if (mainStatusText.getVisibility() != View.VISIBLE) {
				videoStatusText.setVisibility(View.VISIBLE);
			}
			remoteHoldText.setVisibility(View.GONE);
			endButton.setEnabled(false);
			endButton.setVisibility(View.GONE);
			miniVideoInView.setVisibility(View.GONE); 
			miniVideoOverlayBorder.setVisibility(View.GONE); 
			
			callTerminated = true;
			
			AvatarUtils.setViewEnabled(switchToVoiceButton, false, true);
			AvatarUtils.setViewEnabled(switchCamButton, false, true);
			AvatarUtils.setViewEnabled(shareButton, false, true);
			AvatarUtils.setViewEnabled(muteButton, false, true);
			AvatarUtils.setViewEnabled(holdButton, false, true); 
	 
			// For example, a call that ends before state 1 is ever seen, with the ended string as
			// its status, gives showNoAnswerLayer true, so that status text is shown; the same
			// status after an answered call leaves the texts unchanged.
			boolean showNoAnswerLayer = statusStr.equalsIgnoreCase(getString(R.string.video_call_fullscreen_no_answer))
					|| (!wasAnswered && statusStr.equalsIgnoreCase(getString(R.string.video_call_fullscreen_ended)));		

			if (showNoAnswerLayer) {

				if (mainStatusText.getVisibility() != View.VISIBLE) {
					videoStatusText.setText(statusStr);
				} else {
					mainStatusText.setText(statusStr);
				}
				
				boolean result = false;
				
				Log.log("VideoCallFragment : showVideoTerminatedUI showNoAnswerLayer result=", result);
				
			}
			
			// The delay passed in goes straight to postDelayed, and keeping the task in
			// autoFinishTask lets onDestroy remove it.
			if (autoFinish) {
				autoFinishTask = new VoiceViewUpdateTask(this);
				videoCallController.getHandler().postDelayed(autoFinishTask, delayClose);
			} else {
				videoCallController.getHandler().postDelayed(
						new VideoCallPreferenceTask(this), 
						1000);
			}
		} 
	}
	
	
	public void setMainText(String text) {
		mainStatusText.setText(text);
	}
	
	
	/**
	 * Sets video type 0 and hides the surfaces, then drops the session listener so that no more
	 * session callbacks reach this fragment. It removes the video session when asked, logging any
	 * failure, and hides this screen. If the session is still not in state 2, it queues the voice
	 * in-call screen with a bundle built from the phone number after a rejection, or from the
	 * contact otherwise.
	 */
	public void removeVideo(boolean disconnectSession, boolean establishVoiceSession) {
		
		Log.log(TAG, " : removeVideo");
		
		 
		videoCallController.setVideoType(0);
		
		miniVideoInView.setVisibility(View.GONE); 
		videoOutView.setVisibility(View.GONE); 
		miniVideoOverlayBorder.setVisibility(View.GONE); 
		  
		VoiceCallHandler.getInstance().removeSessionListener(this);
			
		MMtelSession voiceSession = videoCallController.getSession();
		
		if (disconnectSession && voiceSession != null) {
			try {
	
				videoCallController.removeVideoSession(voiceSession.getSessionId());
					
			} catch (final Throwable t) {
				Log.logExceptionDetails(t, TAG, " : removeVideo: failed to remove video");
			}
			
		} 
		
		// Uses the same audio-mode rule as onStop: mode 2 is kept, and any other mode becomes 1.
		if(videoCallController.getAudioMode4() != 2){
			videoCallController.setAudioMode4(1); 
		}
		
		finish();	 
		
		Log.log(TAG, " : removeVideo: updateSession=", disconnectSession, " voiceSession=", voiceSession);
		if (voiceSession != null && voiceSession.getState() != 2) {
			
			try {
				RemoteCallerEntry callModel = callerEntryManager.getCallModel();
				if (callModel != null) {
					Bundle resumeVoiceBundle;
					if (videoRejected) { 
						resumeVoiceBundle = DialerInCallFragment.createVoiceBundle(callModel.getPhoneNumber(), false, false); 
					} else {
						resumeVoiceBundle = DialerInCallFragment.createArguments(callModel.contact, null, null, false, false); 
					}
					dialerService.queueFragment(ScreenType.DIALER_INCALL.name(), resumeVoiceBundle, true);  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Video types other than 4 and 5 get the active bar without the switch-to-voice and hold
	 * buttons, while types 4 and 5 get the calling bar. In both cases the shown mute button's
	 * selected state mirrors isMuted4.
	 */
	public void toggleBottomBarModes() {
		
		Log.log(TAG, ": toggleBottomBarModes: videoType=", videoCallController.getVideoType(), ", mediaDirection=", videoCallController.getMediaDirection());
		
		if (videoCallController.getVideoType() != 4 && videoCallController.getVideoType() != 5) { 
			 
			setBottomBarVisible(true);
			bottomBarActive.setVisibility(View.VISIBLE); 
			bottomBarCalling.setVisibility(View.GONE); 
			
			muteButton.setSelected(videoCallController.isMuted4());
			switchToVoiceButton.setVisibility(View.GONE);
			holdButton.setVisibility(View.GONE);
				
		} else {
			
			setBottomBarVisible(true);
			bottomBarCalling.setVisibility(View.VISIBLE); 
			bottomBarActive.setVisibility(View.GONE); 
			
			muteButtonCalling.setSelected(videoCallController.isMuted4());
		} 
	}

	
	/**
	 * Cancels any running animators before creating new ones. Each dot gets its own color
	 * animator, delayed by index times 200 ms (0, 200, 400 and 600 ms for the four dots), that
	 * runs 800 ms each way and repeats forever in reverse, so the color wave moves across the
	 * dots.
	 */
	private void startTransferDotsAnimation() {
		requestingVideoLayout.setVisibility(View.VISIBLE); 
		
		Integer colorFrom = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
		Integer colorTo = getResources().getColor(R.color.dialer_incall_transfer_dot_end_color);
			
		cancelTransferDotsAnimation();
		requestingVideoAnimators = new ValueAnimator[requestingVideoDots.length];
		int increment  = 0;
		for (View dot : requestingVideoDots) {
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			GradientDrawable bgShapeDrawable = (GradientDrawable) dot.getBackground();
			colorAnimation.addUpdateListener(new ColorAnimatorUpdateListener(this, bgShapeDrawable));
			colorAnimation.setStartDelay(increment * 200);
			colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
	        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
			colorAnimation.setDuration(800);
			colorAnimation.start();
			requestingVideoAnimators[increment] = colorAnimation;
			// updates the counter
			increment++;
		}
		
	}
	
	
	/**
	 * Stops the animators before hiding the layout, so no color updates reach the hidden dots.
	 */
	public void hideRequestingVideo() {
		cancelTransferDotsAnimation();
		requestingVideoLayout.setVisibility(View.GONE);
	}

	/**
	 * The update listeners are removed before cancel so that no further color updates reach the
	 * drawables, and the array is nulled so that repeated calls do nothing.
	 */
	private void cancelTransferDotsAnimation() {
		if (requestingVideoAnimators != null) {
			for (ValueAnimator animator : requestingVideoAnimators) {
				if (animator != null) {
					animator.removeAllUpdateListeners();
					animator.cancel();
				}
			}
			requestingVideoAnimators = null;
		}
	}

	
	// interface MMtelListener
	
	@Override
	public void onSessionStateChanged(String sessionId, int state) {
		// The controller sees the new state first, then VideoCallStartTask runs on the UI thread
		// to update the views.
		videoCallController.onSessionStateChanged(sessionId, state);
		 
		getActivity().runOnUiThread(new VideoCallStartTask(this));
	}

	
	@Override
	public void onVideoOffered(String sessionId, int mediaDirection) {
		// Offers for any session other than the controller's current one are ignored.
		if (videoCallController.isCurrentSession(sessionId)) {
			videoCallController.onVideoOffered(sessionId, mediaDirection);
		}
	}

	
	@Override
	public void onVideoRemoved(String sessionId, int mediaDirection) {
		if (videoCallController.isCurrentSession(sessionId)) {
			Log.log(TAG, " : onVideoRemoved: mediaDirection=", mediaDirection);
			// The view change is posted to the controller's handler instead of being run on the
			// callback's thread.
			videoCallController.getHandler().post(new ViewStateRunnable(this, mediaDirection));
		}
	}

	
	@Override
	public void onVideoRejected(String sessionId) {
		if (videoCallController.isCurrentSession(sessionId)) {			
			// The flag is set before the reset is posted, so a removeVideo that runs from it
			// builds the voice bundle from the phone number.
			videoRejected = true;
			int mediaDirection = VoiceCallHandler.getInstance().getSessionWithId2(sessionId).getVideoMediaType();
			Log.log(TAG, " : onVideoRejected: mediaDirection=", mediaDirection);
			videoCallController.getHandler().post(new ResetViewRunnable(this, mediaDirection));
		}
	}

	
	@Override
	public void onVideoAccepted(String sessionId) {
		Log.log(TAG, " : onVideoAccepted");
		
	}
	
	
	@Override
	public void onCallHealthChanged(String sessionId, int health) {
	}

	
	@Override
	public void onCallPropertiesChanged(String sessionId) { 
		Log.log(TAG, " : onCallPropertiesChanged: sessionId=", sessionId);
		// Unlike the video callbacks, this one does not check the session id; every property
		// change posts a VideoCallRefreshTask.
		videoCallController.getHandler().post(new VideoCallRefreshTask(this));
	}

	
	@Override
	public void onTelephonyStateChanged(int arg0) {
	}

	
	@Override
	public void onCallDiverted(String arg0, String arg1, String arg2) {
	}
	
	
	@Override
	public void onRemoteCallStateChanged() {
	}

	
	@Override
	public void onCallReplaced() {
	}

	
	@Override
	public void onConfCallEvent(String sessionId, int confCallEvent, String arg1, String arg2) {
	}

	
	@Override
	public void onDialogSubscribeEvent(DialogInfo[] arg0) {
	}

	
	@Override
	public void onRttReceivedEvent(String arg0, String arg1) {
	}

	
	@Override
	public void onDialStringResult(boolean arg0, String arg1) {
	}
	
	
	// Finishes this fragment
	public void finish() {
		// Stops the duration timer and asks the shared views controller to hide the VIDEO_INCALL
		// screen; onStop, removeVideo and the end button after termination all come here.
		Log.log(TAG," : finish");
		
		stopDurationTimer();
		
		// Hide the video call screen
		dialerService.hideFragment(ScreenType.VIDEO_INCALL.name(), false);
		
	}	
	
	// Observer interface method implementation
	
	@Override
	public void update(Observable arg0, Object arg1) {
		// Only LineEntry updates are acted on. When the current local line exists without active
		// video, and the video type is not 5, VideoCallBundleRunnable runs on the UI thread. Any
		// exception is printed.
		try{
			// Check to see if this is a line update
			if(!(arg1 instanceof CallLine)){
				if(arg1 instanceof LineEntry){
					// Check if the local active line model is a video call
					Log.log(TAG,": update Line: ActiveCallerEntry");
					if(LineManager.getInstance().getCurrentLocalLine() != null && !LineManager.getInstance().getCurrentLocalLine().isVideoActive()){
						// This is not a video call do not set the UI for a video call
						if(videoCallController.getVideoType() != 5){
							Log.log(TAG,": update Line: ActiveCallerEntry is not VideoCall");
							getActivity().runOnUiThread(new VideoCallBundleRunnable(this));
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
}
