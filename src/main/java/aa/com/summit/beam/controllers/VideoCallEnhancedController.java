/*
 * Drives one video call screen as a process-wide singleton. It reads the launch bundle into action
 * flags, runs the matching setup step against the current MMtelSession, and hands camera and
 * display surfaces to the Oblafen telephony service. loadFromBundle must run before performInit.
 * setActivity, setCallView and the two surface setters must be called first, because many methods
 * cast and dereference those weak references. onResume and onPause call initSurfaceView, which
 * marks one surface as ready; once both marks are true, onSurfacesSet uses the action flags and
 * the video type to choose which surfaces to send. The video type is stored in LineManager, keyed
 * by currentVideoSessionId, and session callbacks post view tasks through mainHandler.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.VideoCallEnhancedFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.device.DeviceQuirks;

/**
 * State persists from one call to the next because there is only one shared instance. Anything not
 * cleared by reset, resetActionFlags or loadFromBundle carries over into the next screen, such as
 * frontCamera, paused, addLocalVideoFlag and the surface-set flags between resets.
 */
public class VideoCallEnhancedController {

	/**
	 * Created lazily by the first getInstance call.
	 */
	private static VideoCallEnhancedController instance = null;
	
	/**
	 * Weak references keep the controller from holding the activity, fragment and surfaces alive.
	 * get() returns null once the referent is collected, so each one must be set before the
	 * methods that dereference it.
	 */
	WeakReference activityRef;
	WeakReference viewRef;
	private WeakReference outSurfaceView;
	private WeakReference inSurfaceView;
	/**
	 * Built by initMediaHelper from the activity held in activityRef.
	 */
	BroadworksClient mediaHelper;
	/**
	 * The session this screen follows. isCurrentSession compares callback session ids against it,
	 * and every setup path fills it in when it is null.
	 */
	private MMtelSession currentSession;
	/**
	 * Taken from EXTRA_REMOTE_URI_LIST and replaced on each loadFromBundle call.
	 */
	private String[] remoteUriList;
	
	// controller initialization
	private final Handler mainHandler = new Handler();
	boolean initialized = true;
	
	/**
	 * Exposed through isBusy and setBusy; reset puts it back to false.
	 */
	private boolean busy = false;
	
	/**
	 * Holds the per-session video type mapping and the call model whose remote URI drives the
	 * session lookups below.
	 */
	private final LineManager lineManager = LineManager.getInstance();
	
	/**
	 * Once set, onVideoOffered posts no further VideoOfferedTask2 while the field stays non-null.
	 */
	VideoOfferedTask2 offerTask;
	
	/**
	 * Set when initSurfaceView runs for a created session and cleared when the session reaches
	 * state 1. If the session ends while it is still true, the termination task is delayed by 500
	 * ms.
	 */
	boolean callbackPending;
	
	/**
	 * Key for every getVideoType and setVideoType call. It is null until a bundle or a setup step
	 * binds it to a session id.
	 */
	private String currentVideoSessionId = null;
	
	/**
	 * Read from the bundle as a serializable; reset clears it.
	 */
	private DialogInfo dialogInfo;
	
	/**
	 * Overwritten from the bundle on every loadFromBundle call.
	 */
	boolean nativeIntegration; 
		
	// action flags
	boolean createSessionFlag;
	/**
	 * performInit, onResume and onPause test these flags in a fixed order, so only the first true
	 * one takes effect. resetActionFlags clears them all except addLocalVideoFlag.
	 */
	private boolean acceptSessionFlag;
	/**
	 * Marks a call placed by initCreateSession that has not yet reached state 1;
	 * finalizeCreateSession clears it.
	 */
	private boolean creatingSession;
	/**
	 * Set by initAcceptSession from the media type and passed again to refreshScreenMode when
	 * initSurfaceView handles an accepted session.
	 */
	private boolean twoWayVideo;
	/**
	 * Chooses offerVideo in onSurfacesSet and makes initSurfaceView treat both surfaces as an
	 * upgrade.
	 */
	private boolean offerVideoFlag;
	/**
	 * Set only by initAddLocalVideo and not cleared by resetActionFlags. onPause and
	 * initSurfaceView check it, but onResume does not.
	 */
	private boolean addLocalVideoFlag;
	boolean acceptVideoFlag;
	/**
	 * True when the accepted video has type 1; initAcceptVideo uses it to pick the screen mode.
	 */
	private boolean outgoingVideo;
	/**
	 * In the surface paths, true selects camera index 1 and false selects index 0.
	 */
	private boolean frontCamera;
	/**
	 * Set true when local video is added and false when it is removed.
	 */
	private boolean paused;
	/**
	 * Set from the bundle or by initUnholdSession; unholdSession clears it, so the unhold branch
	 * of onResume and onPause fires once.
	 */
	private boolean unholdFlag;
	// video
	private boolean resumeVideoFlag;
	// detects if there is more than 1 camera
	private boolean multipleCameras;
	// call state the view last reported
	private int callState;
	
	/**
	 * Protected so that callers go through getInstance.
	 */
	protected VideoCallEnhancedController() {		
	}
	
	/**
	 * The first call must happen on a thread with a Looper, because the mainHandler field is built
	 * with the no-argument Handler constructor, which binds to the creating thread's looper. All
	 * tasks posted through it later run on that thread.
	 */
	public static VideoCallEnhancedController getInstance() {
		if (instance == null) {
			instance = new VideoCallEnhancedController();
		}
		return instance;
	}
	
	/**
	 * Clears the session binding, surface references and both surface-set flags, but leaves the
	 * action flags alone. A new call therefore also needs loadFromBundle, which resets those.
	 */
	public void reset() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": reset");
		
		busy = false;
		
		// reset mapping to track the sessionId for this call
		currentVideoSessionId = null;
		currentSession = null;
		
		initialized = true;
		outSurfaceView = null;
		inSurfaceView = null;
		
		dialogInfo = null;
		
		// flags for the surfaces, used when we know which surface to set
		inSurfaceSet = false;
		outSurfaceSet = false;
	}
	
	/**
	 * resetActionFlags runs first, so a key missing from the bundle reads as false and not as the
	 * previous call's value. currentVideoSessionId is read before setVideoType, because the
	 * mapping is keyed by it. For example, a bundle without EXTRA_VIDEO_TYPE writes -1 under the
	 * bundled session id.
	 */
	public void loadFromBundle(Bundle param) {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": initBundle: bundle=", param);
		
		// always reset the flags for new calls
		resetActionFlags();
		
		remoteUriList = param.getStringArray("EXTRA_REMOTE_URI_LIST");
		acceptVideoFlag = param.getBoolean("EXTRA_ACCEPT_VIDEO", false);
		offerVideoFlag = param.getBoolean("EXTRA_OFFER_VIDEO", false);
		createSessionFlag = param.getBoolean("EXTRA_CREATE_SESSION", false);
		acceptSessionFlag = param.getBoolean("EXTRA_ACCEPT_SESSION", false);
		resumeVideoFlag = param.getBoolean("EXTRA_RESUME_VIDEO", false);
		unholdFlag = param.getBoolean("EXTRA_UNHOLD_SESSION", false);
		nativeIntegration = param.getBoolean("EXTRA_IS_NATIVE_INTEGRATION", false);
		
		dialogInfo = (DialogInfo)param.getSerializable("EXTRA_DIALOG_INFO");
		
		currentVideoSessionId = param.getString("EXTRA_CURRENT_VIDEO_SESSION_ID", null);
		
		setVideoType(param.getInt("EXTRA_VIDEO_TYPE", -1));
	}
	
	public void setActivity(Activity activity) {
		// A fresh weak reference on each call; it replaces the previous activity.
		activityRef = new WeakReference(activity);
	}
	
	public void initMediaHelper() {
		// Needs setActivity first. Otherwise activityRef is null and this line throws.
		mediaHelper = new BroadworksClient((Context)activityRef.get());
	}	
	
	public void loadContactInfo(PhoneContact contact, ImageView contactIconView, TextView contactInitialsView, ImageView videoImageView) {
		// A new AvatarLoadTask3 is built for each call and gets the controller and the three
		// target views.
		AvatarLoadTask3 loadTask = new AvatarLoadTask3(this, contact, contactIconView, contactInitialsView, videoImageView);
		loadTask.execute();
	}
	
	public void setVideoBitmap(ImageView videoView, Bitmap bitmap) {
		// Passes the bitmap and the target view to a new BlurAvatarTask each time.
		BlurAvatarTask videoViewTask = new BlurAvatarTask(this, videoView, bitmap);
		videoViewTask.execute();
	}
	
	/**
	 * Runs exactly one setup step, chosen by the first true flag in this order. For example, with
	 * both acceptSessionFlag and offerVideoFlag set, only initAcceptSession runs. The bottom bar
	 * is refreshed afterwards in every case, including the unmatched one.
	 */
	public void performInit() {

		if (acceptSessionFlag) {
			// this is accept session with video
			initAcceptSession();
		}
		else if (createSessionFlag) {
			// this is call with video
			initCreateSession();
		}
		else if (offerVideoFlag) {
			// this is offer video
			initOfferVideo();
		}
		else if (acceptVideoFlag){
			// this is accept video
			initAcceptVideo();
		}
		else if (resumeVideoFlag) {
			// this is resume video
			initResumeSession();
		}
		else if (unholdFlag) {
			// this is unhold session with video
			initUnholdSession();
		}
		else {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : performInit: else case, what to do?");
		}		
		
		// always refresh the bottom bar options after init
		if (viewRef.get() != null) {
			VideoCallEnhancedFragment view = (VideoCallEnhancedFragment)viewRef.get();
			view.toggleBottomBarModes();
		}
	}
	
	/**
	 * Falls back to the ringing call when no session is bound. With no session at all it shows the
	 * terminated dialog and closes the screen. Otherwise it binds the video mapping to the session
	 * id before reading the media type, so later getVideoType calls see this call's entry.
	 */
	private void initAcceptSession() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAcceptSession");
		if (currentSession == null) {
			// Only fills the session when none was set earlier, for example by setSession.
			currentSession = VoiceCallHandler.getInstance().getRingingCall2();
		}
		if (currentSession == null) {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAcceptSession: no active session");
			UIController.showDialog((Activity)activityRef.get(), 
					((Activity)activityRef.get()).getString(R.string.dialog_error), 
					((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_terminated), false);
			
			if (viewRef.get() != null) {
				VideoCallEnhancedFragment callView = (VideoCallEnhancedFragment)viewRef.get();
				callView.finish();
			}
		}
		else  {
			// bind the temporary video mapping to this session
			lineManager.updateTempVideoMapping(currentSession.getSessionId());
			// update the current video sessionId
			currentVideoSessionId = currentSession.getSessionId();
			
			int mediaDirection = currentSession.getVideoMediaType();
			// Media types 3 and 4 count as two-way video. Only those types answer through the
			// Oblafen client, while the other types just refresh the screen as one-way.
			twoWayVideo = mediaDirection == 3 || mediaDirection == 4;
			if (twoWayVideo) {
				
				// answer the call through the Oblafen client
				TelephonyService telSrv = null;
				OblafenClient nclient = DeviceController.getOblafenClient();
				if (nclient != null) {
					try {
						Log.log("VideoCallEnhancedController", "initAcceptSession: remoteUri="+lineManager.getCallModel().getRemoteUri());
						telSrv = (TelephonyService) nclient.getService("telephony");
						// Answers first and then takes the ringing call from the service as the
						// new currentSession. currentVideoSessionId keeps the id bound above. On
						// an OblafenException the stack trace is printed and the screen is still
						// refreshed below.
						telSrv.answerCall(false, false);
						MMtelSession ringingCall = telSrv.getRingingCall();
						setSession(ringingCall);
						Log.log("VideoCallEnhancedController", "placeVideoCall: session="+getSession());
					} catch (OblafenException e) {
						e.printStackTrace();
					}
				}
			}
			
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAcceptSession: mediaDirection=", mediaDirection);
			((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(twoWayVideo, false);
		}
	}	

	/**
	 * Only video type 4 places a call. creatingSession is set before the attempt, so the first
	 * state 1 callback for this session runs finalizeCreateSession. Any exception is caught here,
	 * and the screen refresh is then skipped.
	 */
	private void initCreateSession() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initCreateSession: videoType=", getVideoType());
		
		creatingSession = false;
		
		if (getVideoType() == 4) {
			try {
				creatingSession = true;
				
				TelephonyService telSrv = null;
				OblafenClient nclient = DeviceController.getOblafenClient();
				if (nclient != null) {
					Log.log(VideoCallEnhancedController.class.getSimpleName(), ": initCreateSession: remoteUri="+lineManager.getCallModel().getRemoteUri());
					telSrv = (TelephonyService) nclient.getService("telephony");
					// The call goes to the remote URI held in LineManager's call model; the second
					// argument is null.
					MMtelSession session = telSrv.makeVideoCall(lineManager.getCallModel().getRemoteUri(), null);
					// Stored even when null. The mapping and currentVideoSessionId are only
					// updated for a non-null session.
					setSession(session);
					
					// Bind the temp session Id
					if (session != null) {
						lineManager.updateTempVideoMapping(currentSession.getSessionId());
						currentVideoSessionId = currentSession.getSessionId();
					}
					
					Log.log(VideoCallEnhancedController.class.getSimpleName(), ": initCreateSession: session="+session);
					
					((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(true, true);
					((VideoCallEnhancedFragment)viewRef.get()).refreshStatusBar();
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}			
	}


	/**
	 * Resolves the session by remote URI when one is known, otherwise by the foreground call. The
	 * screen only switches to an upgrade layout for video type 5; the actual offer is sent later
	 * from onSurfacesSet.
	 */
	private void initOfferVideo() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initOfferVideo: videoType=", getVideoType());
		if (currentSession == null) {
			// look up the session by remote uri if known, else take the foreground call
			if (lineManager.getCallModel().getRemoteUri() != null) {
				currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(lineManager.getCallModel().getRemoteUri());
			}
			else {
				currentSession = VoiceCallHandler.getInstance().getForegroundCall2();
			}
		}
		if (currentSession != null && getVideoType() == 5) {
			((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(true, false);
		}
	}
	
	/**
	 * Looks the session up the same way as initOfferVideo. Video type 1 counts as outgoing video
	 * and gets the (true, false) layout; any other type gets (false, false). Without a session the
	 * screen is closed, since there is no call left to add video to.
	 */
	final void initAcceptVideo() {
		// add video, call already exists
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAcceptVideo: videoType=", getVideoType(), " remoteSipUri=", lineManager.getCallModel().getRemoteUri());
		if (currentSession == null) {
			// look up the session by remote uri if known, else take the foreground call
			if (lineManager.getCallModel().getRemoteUri() != null) {
				currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(lineManager.getCallModel().getRemoteUri());
			}
			else {
				currentSession = VoiceCallHandler.getInstance().getForegroundCall2();
			}
		}
		
		VideoCallEnhancedFragment callView = (VideoCallEnhancedFragment)viewRef.get();
		
		if (currentSession != null) {
			outgoingVideo = (getVideoType() == 1);
			if (callView != null) {
				if (outgoingVideo) {
					callView.refreshScreenMode(true, false);
				}
				else {
					callView.refreshScreenMode(false, false);
				}
				// when accepting a video offer we need to adjust the main text back to connecting
				callView.setMainText(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_connecting));
			}
		}
		else {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAcceptVideo: no session found!");
			// cannot do anything, user already cancelled
			if (callView != null) {
				callView.finish();
			}
		}
	}	
	
	/**
	 * Sets resumeVideoFlag itself, so onResume and onPause treat the screen as a resume even when
	 * it was started another way. It unholds the call with video and then pre-marks one surface
	 * from the mapped type. For example, type 2 maps to media 2, which sets inSurfaceSet. When
	 * onResume then calls initSurfaceView(true), the out mark completes the pair, and
	 * onSurfacesSet takes the display-only path for type 2.
	 */
	public void initResumeSession() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initResumeSession");
		
		resumeVideoFlag = true;
		
		if (currentSession == null) {
			// Unlike the offer and accept paths, there is no foreground-call fallback, so a
			// missing remote URI match leaves the session null and skips everything below.
			currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(lineManager.getCallModel().getRemoteUri());
		}
		if (currentSession != null) {
			
			int videoType = getVideoType();
			int videoMedia = mapVideoType(videoType);
			
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initResumeSession: videoMedia=", videoMedia, ", videoType=", videoType);
			
			// resume session with video
			VoiceCallHandler.getInstance();
			VoiceCallHandler.getCallService().unholdVideoCallWithId(currentSession.getSessionId());
				
				if (videoMedia == 1) {
					outSurfaceSet = true;
					// NOTE: we need to call refreshScreenMode() because it updates the 2-video frame size
					// for in surface display
					((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(false, true);					
				}
				else if (videoMedia == 2) {
					inSurfaceSet = true;
					// NOTE: we need to call refreshScreenMode() because it updates the 2-video frame size
					// for in surface display
					((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(false, false);
				}
				else if (videoMedia == 3) {
					((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(true, true);
				}

			((VideoCallEnhancedFragment)viewRef.get()).toggleBottomBarModes();
		}
	}
	
	/**
	 * Static lookup from video type to media value: 2 gives 2, 3 gives 1, 1 gives 3. Any other
	 * input, such as 4 or -1, is logged and returns -1, which matches none of the branches in
	 * initResumeSession.
	 */
	public static int mapVideoType(int videoType) {
		
		int videoMedia = -1;
		
		if (videoType == 2) {
			videoMedia = 2;
		}
		else if (videoType == 3) {
			videoMedia = 1;
		}
		else if (videoType == 1) {
			videoMedia = 3;
		}
		else {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : unknown video type: ", videoType);
		}
		
		return videoMedia;
	}
	
	// Use the video mapping to decide which video types we send etc
	// any video state change will update the video type in the Video mapping
	// via setVideoType
	public int getVideoType() {
		
		// Each call asks LineManager again, so the result follows any setVideoType made since,
		// including those made by the session callbacks.
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": getVideoType: currentVideoSessionId=", currentVideoSessionId);
		int videoType = lineManager.getVideoTypeBySessionId(currentVideoSessionId);
		
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": getVideoType: videoType=", videoType);
		return videoType;
	}
	
	/**
	 * Writes under the current session id, so it must run after currentVideoSessionId is set;
	 * loadFromBundle keeps that order.
	 */
	public void setVideoType(int videoType) {
				
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": setVideoType: videoType=", videoType, " currentVideoSessionId=", currentVideoSessionId);
		lineManager.updateVideoMapping(currentVideoSessionId, videoType);
	}
	
	/**
	 * Does nothing when the audio service is missing. Otherwise the icon's selected state is set
	 * from isMuted after the toggle, not from the state before it.
	 */
	public void toggleMute4(ImageView muteView) {
		if (lineManager.getAudioManagerService() != null) {
			lineManager.getAudioManagerService().toggleMute();
			// update the icon state
			muteView.setSelected(lineManager.getAudioManagerService().isMuted());
		}
	}
	
	public boolean isMuted4() {
		// Reports false when there is no audio service.
		return lineManager.getAudioManagerService() != null ? lineManager.getAudioManagerService().isMuted() : false;
	}
	
	/**
	 * With no session it shows the terminated dialog and finishes. Otherwise it decides whether to
	 * resume now or wait for the surface callbacks. It only resumes right away when the media type
	 * is neither 3 nor 1 and the out view is visible. In every other case unholdFlag leads
	 * onResume or onPause to call unholdSession later.
	 */
	public void initUnholdSession() {		
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initUnholdSession");
		
		if (currentSession == null) {
			currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(lineManager.getCallModel().getRemoteUri());
		}
		if (currentSession == null) {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initUnholdSession: no active session");
			UIController.showDialog((Activity)activityRef.get(), 
					((Activity)activityRef.get()).getString(R.string.dialog_error), 
					((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_terminated), false);
			
			if (viewRef.get() != null) {
				VideoCallEnhancedFragment callView = (VideoCallEnhancedFragment)viewRef.get();
				callView.finish();
			}
		}
		else  {
			
			// Assigned on every branch below, so it is always defined when checked.
			boolean waitForCallbacks;
			
			int mediaDirection = currentSession.getVideoMediaType();
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initUnholdSession: mediaDirection=", mediaDirection);
			// Both inSurfaceView and outSurfaceView must be set before this method runs, since
			// they are dereferenced for logging and visibility checks.
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initUnholdSession: videoInView.getVisibility()=", ((SurfaceView)inSurfaceView.get()).getVisibility());
				
				// resume session with video
				unholdFlag = true;
				
				if (mediaDirection == 3) {
					waitForCallbacks = true;
				}			
				else if (mediaDirection == 1) {
					// hide both video views, the surfaces are set again from the callbacks
					if (((SurfaceView)inSurfaceView.get()).getVisibility() == View.VISIBLE) {
						((SurfaceView)inSurfaceView.get()).setVisibility(View.GONE);
					}
					if (((SurfaceView)outSurfaceView.get()).getVisibility() == View.VISIBLE) {
						((SurfaceView)outSurfaceView.get()).setVisibility(View.GONE);
						waitForCallbacks = true;
					}
					else {
						waitForCallbacks = true;
					}
				}
				else {
					// we did not have a video view
					if (((SurfaceView)inSurfaceView.get()).getVisibility() == View.VISIBLE) {
						((SurfaceView)inSurfaceView.get()).setVisibility(View.GONE);
					}
					// if we have video-in we can unhold right away
					if (((SurfaceView)outSurfaceView.get()).getVisibility() == View.VISIBLE) {
						waitForCallbacks = false;
					}
					else {
						// have to wait for surface
						waitForCallbacks = true;
					}
				}
				
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initUnholdSession: waitForCallbacks=", waitForCallbacks);
				if (!waitForCallbacks) {
					unholdSession();
				}
				
				// For example, media type 3 gives refreshScreenMode(true, false), media type 1
				// gives (false, true), and any other type gives (false, false).
				boolean upgradedToVideoIn = mediaDirection == 3;
				boolean upgradedToVideoOut = mediaDirection == 1;
				VideoCallEnhancedFragment callView = (VideoCallEnhancedFragment)viewRef.get();
				callView.refreshScreenMode(upgradedToVideoIn, upgradedToVideoOut);
			
			((VideoCallEnhancedFragment)viewRef.get()).toggleBottomBarModes();
		}
	}
	
	/**
	 * Every setup flag shows the out surface here, while onPause handles the in surface. The first
	 * true flag wins, and addLocalVideoFlag has no branch in this method.
	 */
	public void onResume() {
		if (createSessionFlag) {
			initSurfaceView(true);
		}
		else if (acceptSessionFlag) {
			initSurfaceView(true);
		}
		else if (offerVideoFlag) {
			initSurfaceView(true);
		}
		else if (acceptVideoFlag) {
			initSurfaceView(true);
		}
		else if (resumeVideoFlag) { 
			// this is resume video
			initSurfaceView(true);
		}
		else if (unholdFlag) {
			// this is unhold session with video
			unholdSession();
		}
	}
	
	/**
	 * Mirrors onResume with the in surface, and also handles addLocalVideoFlag. An unhold still
	 * pending resumes the call here as well.
	 */
	public void onPause() {
		if (createSessionFlag) {
			initSurfaceView(false);
		}
		else if (acceptSessionFlag) {
			initSurfaceView(false);
		}
		else if (offerVideoFlag) {
			initSurfaceView(false);		
		}
		else if (acceptVideoFlag) {
			initSurfaceView(false);		
		}
		else if (resumeVideoFlag) {
			// this is resume video
			initSurfaceView(false);
		}
		else if (unholdFlag) {
			// this is unhold session with video
			unholdSession();
		}
		else if (addLocalVideoFlag) {
			// this is add local video
			initSurfaceView(false);
		}
	}
	
	/**
	 * Marks the requested surface as ready and makes its view visible. Offer, accept-video and
	 * add-local flows mark it as an upgrade to video in. For example, when offering video,
	 * onResume marks the out surface, which is not yet enough. The later in mark completes the
	 * pair, so onSurfacesSet sends offerVideo. Any exception is logged; only an accepted session
	 * shows the error and hangs up.
	 */
	public void initSurfaceView(boolean isVideoOut) {
		// surface creation and set surface on VideoCallService
		try {						
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initSurfaceView: isVideoOut=", isVideoOut);

			if (!isVideoOut) {
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initSurfaceView: videoIn");
				
				// Plain session flows mark without an upgrade, so onSurfacesSet chooses by video
				// type.
				if (createSessionFlag || acceptSessionFlag || resumeVideoFlag) {
					markInSurfaceSet(false, false);
				}
				else if (offerVideoFlag || acceptVideoFlag || addLocalVideoFlag) {
					markInSurfaceSet(true, false);
				}
				
				((SurfaceView)inSurfaceView.get()).setVisibility(View.VISIBLE);
			}
			else {
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initSurfaceView: videoOut");
				
				if (createSessionFlag || acceptSessionFlag || resumeVideoFlag) {
					// addLocalVideoFlag is not listed here, so for local video only the in side
					// marks an upgrade.
					markOutSurfaceSet(false, false);
				}
				else if (offerVideoFlag || acceptVideoFlag) {
					markOutSurfaceSet(true, false);
				}
				
				((SurfaceView)outSurfaceView.get()).setVisibility(View.VISIBLE);
			}
			
			if (createSessionFlag) {
				// Lets onSessionStateChanged delay the end-of-call handling if this created call
				// ends before reaching state 1.
				callbackPending = true;
			}
			else if (acceptSessionFlag) {
				// NOTE: Initial state when accepting a video call
				((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(twoWayVideo, false);
			}
			else if (offerVideoFlag) {
				// nothing to do when offering video
			}
			else if (acceptVideoFlag) {
				if (outgoingVideo) {
					try {
						Log.log(VideoCallEnhancedController.class.getSimpleName(), " : acceptVideo: acccept 2-way");
					} catch (Exception e) {
						Log.logExceptionDetails(e, new String[] { VideoCallEnhancedController.class.getSimpleName(), " : offerVideo: failed to offer video" });
						showError(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
					}
				}
			}
			
		} catch (Exception e) {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : failed to create session");
			
			if (acceptSessionFlag) {
				showError(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
			}
		}
	}
	
	/**
	 * Needs a non-null currentSession. All three branches clear unholdFlag and resume the same
	 * session; they differ only in the log line.
	 */
	private void unholdSession() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : unholdSession");
		
		int mediaDirection = currentSession.getVideoMediaType();
		if (mediaDirection == 3) {
			unholdFlag = false;
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : unhold session 2-way");
			VoiceCallHandler.getInstance().resumeCall(currentSession);
		}
		else if (mediaDirection == 1) {
			unholdFlag = false;
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : unhold session 1-way outgoing");
			VoiceCallHandler.getInstance().resumeCall(currentSession);
		}	
		else {
			// UNHOLD as 1-way incoming
			unholdFlag = false;
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : unhold session 1-way incoming");
			VoiceCallHandler.getInstance().resumeCall(currentSession);
		}
	}
	
	// surface flags, the surfaces are applied once both are set
	private boolean outSurfaceSet;
	/**
	 * Set by the mark methods and by initResumeSession, and cleared only by reset. Once both are
	 * true, every later mark call sends the surfaces again.
	 */
	private boolean inSurfaceSet;

	/**
	 * Marks the in surface ready and then attempts the hand-off, which only proceeds when the out
	 * surface is also marked.
	 */
	private void markInSurfaceSet(boolean upgradeToVideoIn, boolean upgradeToVideoOut) {
		
		inSurfaceSet = true;
		onSurfacesSet(upgradeToVideoIn, upgradeToVideoOut);
	}
	
	/**
	 * Same as markInSurfaceSet, for the out surface.
	 */
	private void markOutSurfaceSet(boolean upgradeToVideoIn, boolean upgradeToVideoOut) {
		
		outSurfaceSet = true;
		onSurfacesSet(upgradeToVideoIn, upgradeToVideoOut);
	}
	
	/**
	 * Does nothing until both surfaces are marked. Then it picks one path: an upgrade with a
	 * session, chosen by offerVideoFlag, acceptVideoFlag or addLocalVideoFlag; a camera-only path
	 * for upgradeToVideoOut; a display-only path for video type 2; or both surfaces. Any failure
	 * is printed and not rethrown.
	 */
	private void onSurfacesSet(boolean upgradeToVideoIn, boolean upgradeToVideoOut) {

		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": onSurfacesSet: inSurfaceTextureSet=", inSurfaceSet, ", outSurfaceTextureSet=", outSurfaceSet,
				" videoType=", getVideoType());
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": onSurfacesSet: forUpgrade=", upgradeToVideoIn, ", forShare=", upgradeToVideoOut);
		
		try {
				if (inSurfaceSet && outSurfaceSet) {

					// check if are in call upgrade scenario
					if (upgradeToVideoIn && currentSession != null) {
							// In these paths the camera is given the in view's surface and the
							// display is given the out view's surface.
							Surface outDisplaySurface = ((SurfaceView)outSurfaceView.get()).getHolder().getSurface();
							Surface inDisplaySurface = ((SurfaceView)inSurfaceView.get()).getHolder().getSurface();
							
							TelephonyService telSrv = null;
							OblafenClient nclient = DeviceController.getOblafenClient();
							telSrv = (TelephonyService) nclient.getService("telephony");
							
							if (offerVideoFlag) {
								// for upgrade
								telSrv.offerVideo(currentSession.getSessionId());
								if (isFrontCamera()) {
									telSrv.setCameraSurface(1, inDisplaySurface);
								}
								else {
									telSrv.setCameraSurface(0, inDisplaySurface);
								}
								telSrv.setDisplaySurface(outDisplaySurface);
							}
							else if (acceptVideoFlag) {
								// accept the pending video offer
								telSrv.acceptVideoOffer(currentSession.getSessionId());
								if (isFrontCamera()) {
									telSrv.setCameraSurface(1, inDisplaySurface);
								}
								else {
									telSrv.setCameraSurface(0, inDisplaySurface);
								}		
								telSrv.setDisplaySurface(outDisplaySurface);
							}
							else if (addLocalVideoFlag) {
								// Adding local video only sends the camera surface; the display
								// surface is left as it was.
								if (isFrontCamera()) {
									telSrv.setCameraSurface(1, inDisplaySurface);
								}
								else {
									telSrv.setCameraSurface(0, inDisplaySurface);
								}											
							}
					}
					else if (upgradeToVideoOut) {
						// Here the in view's surface goes to the camera, the same as in the
						// upgrade paths.
						Surface outDisplaySurface = ((SurfaceView)inSurfaceView.get()).getHolder().getSurface();
						TelephonyService telSrv = (TelephonyService) DeviceController.getOblafenClient().getService("telephony");
						if (isFrontCamera()) {
							telSrv.setCameraSurface(1, outDisplaySurface);
						}
						else {
							telSrv.setCameraSurface(0, outDisplaySurface);
						}
					}
					else if (getVideoType() == 2) {
						// only the display surface is needed
						Surface outDisplaySurface = ((SurfaceView)outSurfaceView.get()).getHolder().getSurface();
						TelephonyService telSrv = (TelephonyService) DeviceController.getOblafenClient().getService("telephony");
						telSrv.setDisplaySurface(outDisplaySurface);		
					}
					else {
						// Default case: the camera uses the in view and the display uses the out
						// view.
						Surface outDisplaySurface = ((SurfaceView)outSurfaceView.get()).getHolder().getSurface();
						Surface inDisplaySurface = ((SurfaceView)inSurfaceView.get()).getHolder().getSurface();
						
						TelephonyService telSrv = (TelephonyService) DeviceController.getOblafenClient().getService("telephony");
						if (isFrontCamera()) {
							telSrv.setCameraSurface(1, inDisplaySurface);
						}
						else {
							telSrv.setCameraSurface(0, inDisplaySurface);
						}		
						telSrv.setDisplaySurface(outDisplaySurface);
					}
					
					Log.log(VideoCallEnhancedController.class.getSimpleName(), ": onSurfacesSet: surfaces set");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes video from the given session id, which need not be currentSession. An
	 * OblafenException is printed and not rethrown.
	 */
	public void removeVideoSession(String sessionId) {
		TelephonyService telSrv = null;
		try {
			telSrv = (TelephonyService) DeviceController.getOblafenClient().getService("telephony");
			telSrv.removeVideo(sessionId);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves addLocalVideoFlag, frontCamera, paused and both surface-set flags unchanged.
	 */
	public void resetActionFlags() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": resetActionFlags");
		createSessionFlag = false;
		acceptSessionFlag = false;
		twoWayVideo = false;
		offerVideoFlag = false;
		acceptVideoFlag = false;
		outgoingVideo = false;
		unholdFlag = false;
		resumeVideoFlag = false;
	}
	
	/**
	 * Clears the call flags first, so in onPause and initSurfaceView only addLocalVideoFlag still
	 * applies.
	 */
	public void addLocalVideo() {
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : addLocalVideo");
		
		resetActionFlags();
		
		initAddLocalVideo();
	}

	/**
	 * Needs a bound session; without one it shows the terminated dialog and finishes. Otherwise it
	 * shows the in view, sends the camera surface for the current camera, marks the screen paused,
	 * switches to the two-way layout and records video type 1.
	 */
	private void initAddLocalVideo() {
		
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAddLocalVideo");
		
			if (currentSession == null) {
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : initAddLocalVideo: no active session");
				UIController.showDialog((Activity)activityRef.get(), 
						((Activity)activityRef.get()).getString(R.string.dialog_error), 
						((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_terminated), false);
				
				if (viewRef.get() != null) {
					VideoCallEnhancedFragment callView = (VideoCallEnhancedFragment)viewRef.get();
					callView.finish();
				}
			}
			else  {
				
				addLocalVideoFlag = true;

				((SurfaceView)inSurfaceView.get()).setVisibility(View.VISIBLE);
				
				setCameraSurfaceDirection();
				
				setPaused(true);
				((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(true, true);
				
				setVideoType(1);
			}
	}
	
	/**
	 * Hides the local view and switches to the no-video layout. State 1 clears the camera surface
	 * with index -1 and a null surface; state 10 cancels the pending outgoing offer; other states
	 * do neither. It then records type 2. Any exception, including a null session, shows the
	 * error, which also hangs up the call.
	 */
	public void removeLocalVideo() {
		
		try {
			
			((SurfaceView)inSurfaceView.get()).setVisibility(View.GONE);
			((VideoCallEnhancedFragment)viewRef.get()).refreshScreenMode(false, false);
			
			int state = currentSession.getState();
				if (state == 1) {
					// remove video out and set renderer to null
					VoiceCallHandler.getCallService().setCameraSurface(-1, null);
				}
				else if (state == 10) {
					// we must cancel the outgoing video offer
					VoiceCallHandler.getCallService().cancelOutgoingOffer(currentSession.getSessionId());
				}

			setPaused(false);
			
			setVideoType(2);
			
		} catch (Exception e) {
			e.printStackTrace();
			showError(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
		}
	}
	
	/**
	 * From API 9 onwards, more than one reported camera enables switching. On older releases a
	 * front camera orientation other than 1 does. Tablets always end with false. For example, a
	 * phone with 2 cameras gets true, while a tablet with 2 cameras gets false.
	 */
	public void detectCameras() {
		multipleCameras = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// since API 9 we can query the cameras supported by the device
			int cameras = Camera.getNumberOfCameras();
			if (cameras > 1) {
				multipleCameras = true; 
			}
			else {
				multipleCameras = false;
			}
		}
		else {
			// we cannot query the cameras, rely on the front camera orientation
			int cameraOrientation = CameraSwitcher.getFrontCameraOrientation();
			if (cameraOrientation != 1) {
				multipleCameras = true;
			}
		}
		
		if(DeviceQuirks.isTabletDevice())
			multipleCameras=false;
	}
	
	/**
	 * Sends the in view's surface as the camera surface for the current frontCamera value. A
	 * change made with setFrontCamera only reaches the telephony service when this method or
	 * onSurfacesSet runs.
	 */
	public void setCameraSurfaceDirection() {
		// it only controls the outgoing surface
		try {
			Surface inDisplaySurface = ((SurfaceView)inSurfaceView.get()).getHolder().getSurface();
			TelephonyService telSrv = (TelephonyService) DeviceController.getOblafenClient().getService("telephony");
			
			Log.log(VideoCallEnhancedController.class.getSimpleName(), ": setCameraSurfaceDirection: isFrontCamera=", isFrontCamera());
			if (isFrontCamera()) {
				telSrv.setCameraSurface(1, inDisplaySurface);
			}
			else {
				telSrv.setCameraSurface(0, inDisplaySurface);
			}
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the dialog, then hangs up currentSession while swallowing any Throwable, so the
	 * duration timer is stopped even when the hang-up fails.
	 */
	private void showError(String errorMsg) {
		UIController.showDialog((Activity)activityRef.get(), 
				((Activity)activityRef.get()).getString(R.string.dialog_error), 
				errorMsg, true);
		
		try {
			VoiceCallHandler.getInstance().hangUpSession(currentSession);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		((VideoCallEnhancedFragment)viewRef.get()).stopDurationTimer();
	}
	
	/**
	 * Replacing a view does not clear outSurfaceSet, so a new view is only handed over on the next
	 * mark call.
	 */
	public void setOutSurfaceView(SurfaceView outSurfaceView) {
		this.outSurfaceView = new WeakReference(outSurfaceView);
	}
	
	public void setInSurfaceView(SurfaceView inSurfaceView) {
		this.inSurfaceView = new WeakReference(inSurfaceView);
	}
	
	public void setCallView(VideoCallEnhancedFragment callView) {
		// The fragment is also removed as an MMtelListener in endCall, so it must implement that
		// interface.
		viewRef = new WeakReference(callView);
	}
	
	/**
	 * Stops the timer first. When a background call exists, only the foreground call is hung up
	 * and the screen stays, leaving the state callback to move to the remaining call. Otherwise
	 * the fragment stops listening before the hang-up and shows the ended message, passing 2500
	 * ms. Outside a call the screen simply finishes.
	 */
	public void endCall(boolean exitApplication) {
		
		((VideoCallEnhancedFragment)viewRef.get()).stopDurationTimer();
		
		if (VoiceCallHandler.getInstance().isInCall()) {
			boolean backgroundCallExists = VoiceCallHandler.getInstance().hasBackgroundCall2();
			
			Log.log("VideoCallEnhancedController", " : endCall: hasBackgroundCall=", backgroundCallExists, ", autoFinish=", exitApplication);
			
			if (backgroundCallExists) {
				VoiceCallHandler.getInstance().hangUpForeground();
			}
			else {
				VoiceCallHandler.getInstance().removeSessionListener((MMtelListener)viewRef.get());
				
				VoiceCallHandler.getInstance().hangUpForeground();
				
				((VideoCallEnhancedFragment)viewRef.get()).showVideoTerminatedUI(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_ended), exitApplication, 2500L);
			}
		}
		else {
			((VideoCallEnhancedFragment)viewRef.get()).finish();
		}
	}
	
	/**
	 * Clearing creatingSession first means a repeated state 1 callback does not set the type
	 * again.
	 */
	private void finalizeCreateSession() {
		
		creatingSession = false;
		
		setVideoType(1);
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : finalizeCreateSession: setVideoOut: videoType=", getVideoType());
	}
	
	/**
	 * Only direction 3 counts as an offer. The task is posted to mainHandler once, and repeated
	 * offers are ignored while offerTask is set.
	 */
	public void onVideoOffered(String sessionId, int videoDirection) {
		
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : onVideoOffered: mediaDirection=", videoDirection);
		boolean videoOffered = (videoDirection == 3);
		
		if (videoOffered) {
			if (offerTask == null) {
				offerTask = new VideoOfferedTask2(this);
				mainHandler.post(offerTask);
			}
		}
	}
	
	/**
	 * Returns the camera detection result: true when there is more than one camera.
	 */
	public boolean isCameraSwitchAvailable() {
		return multipleCameras;
	}
	
	/**
	 * Skips the update when the activity has been collected; otherwise VoiceCallUpdateTask runs on
	 * the UI thread.
	 */
	private void notifyVideoReady() {
		Activity activity = (Activity)activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(new VoiceCallUpdateTask(this));
		}
	}
	
	/**
	 * Ignores callbacks for other sessions. State 1 completes a created call, turns type 5 into
	 * type 1 and stops the offer views, and clears callbackPending. State 2 either switches to the
	 * remaining foreground call or posts the termination task. For example, a created call that
	 * ends before state 1 with callbackPending true is handled 500 ms later.
	 */
	public void onSessionStateChanged(String sessionId, int state) {
		
		Log.log(VideoCallEnhancedController.class.getSimpleName(), " : onSessionStateChanged: sessionId=", sessionId, ", newState=", state);
		// Make sure this is the correct screen
		if (isCurrentSession(sessionId)) {
			
			// Posted even when the fragment has been collected, in which case the task receives
			// null.
			mainHandler.post(new ViewUpdateTask((VideoCallEnhancedFragment)viewRef.get()));

			if (viewRef.get() != null && activityRef.get() != null ) {
				// original thread, just set video views
				((Activity)activityRef.get()).runOnUiThread(new VoiceViewRefreshRunnable(this));
			}
			
			if (state == 1) {
				if (creatingSession) {
					finalizeCreateSession();
				}
				if (viewRef.get() != null && activityRef.get() != null ) {
					if (getVideoType() == 5) {
						setVideoType(1);
						// original thread, stop the video views
						((Activity)activityRef.get()).runOnUiThread(new VoiceViewStopRunnable(this));
					}
				}
				
				// Media type 0 after connecting means video is not active yet, so the voice update
				// runs on the UI thread.
				if (currentSession.getVideoMediaType() == 0) {
					// video not ready
					notifyVideoReady();
				}
				
				callbackPending = false;
				
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : onSessionStateChanged: isVideoActive=", currentSession.isVideoActive(), ", mediaDirection=", currentSession.getVideoMediaType());
			}
			else if (state == 2) {
				
				int responseStatusCode = currentSession.getResponseStatusCode();
				
				// if we are still in call, move to the remaining call, else finish this screen
				boolean isInCall = VoiceCallHandler.getInstance().isInCall();
				Log.log(VideoCallEnhancedController.class.getSimpleName(), " : onSessionStateChanged: terminated, responseCode=", responseStatusCode, ", isInCall=", isInCall);
				if (isInCall) {
					
					// update our reference to the visible call session
					currentSession = VoiceCallHandler.getInstance().getForegroundCall2();
					if (currentSession != null) {
						currentVideoSessionId = currentSession.getSessionId();
						if (VoiceCallHandler.getInstance().isVideoCall(currentSession)) {
							// must set the remote uri, in case we need to add video
							lineManager.getCallModel().setRemoteUri(currentSession.getRemoteURI());
						
							mainHandler.post(new ControllerUpdateTask((VideoCallEnhancedFragment)viewRef.get(), this));
						}
						else {
							// resume hold voice call
							VoiceCallHandler.getCallService().unholdCallWithId(currentSession.getSessionId());
						}
					}
				}
				else {
					if (callbackPending) {
						// no callback has been received yet, delay the termination handling
						mainHandler.postDelayed(new SessionTerminatedTask2(responseStatusCode, (VideoCallEnhancedFragment)viewRef.get(), this), 500);
					}
					else {
						mainHandler.post(new SessionTerminatedTask2(responseStatusCode, (VideoCallEnhancedFragment)viewRef.get(), this));
					}
				}
			}
		}
	}

	/**
	 * False when either id is missing. For example, a null sessionId or an unbound currentSession
	 * never matches.
	 */
	public boolean isCurrentSession(String sessionId) {
		return sessionId!= null && currentSession != null && currentSession.getSessionId().equals(sessionId);
	}
	
	/**
	 * Hides the video fragment before queueing the dialer in-call fragment with the same bundle.
	 */
	public void notifyInCallState(Bundle param) {
		HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.VIDEO_INCALL.name(),false);
		HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), param, true);		
	}
	
	/**
	 * True when the client settings name this product or enable the beamMe flag. Missing settings
	 * give false.
	 */
	public boolean isBeamMeToSummit() {
		StackConfig config = BeamApp.getClientSettings();
		return (config != null && "beammeto_summit".equals(config.productName)) ||
				(config != null && config.beamMeEnabled);
	}
	
	/**
	 * Returns false when there is no audio service. Otherwise it returns the service's own result.
	 */
	public boolean setAudioMode4(int mode) {
		boolean modeSet = false;
		if (lineManager.getAudioManagerService() != null) {
			Log.log(VideoCallEnhancedController.class.getSimpleName(), " : setAudioMode : mode=", mode);
			modeSet = lineManager.getAudioManagerService().setAudioMode(mode);
		}
		return modeSet;
	}
	
	public int getAudioMode4() {
		// Falls back to 1 when there is no audio service.
		return lineManager.getAudioManagerService() != null ? lineManager.getAudioManagerService().getAudioMode() : 1;
	}

	public MMtelSession getSession() {
		return currentSession;
	}

	public void setSession(MMtelSession session) {
		this.currentSession = session;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public Handler getHandler() {
		return mainHandler;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	public int getMediaDirection() {
		// -1 when no session is bound. Otherwise it is the session's current video media type.
		int mediaDirection = -1;
		if (currentSession != null) {
			mediaDirection = currentSession.getVideoMediaType();
		}
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": getMediaDirection: mediaDirection=", mediaDirection);
		return mediaDirection;
	}

	public boolean isFrontCamera() {
		// Only reads the stored flag, and logs each read.
		Log.log(VideoCallEnhancedController.class.getSimpleName(), ": isFrontCamera: isFrontCamera=", frontCamera);
		return frontCamera;
	}

	public void setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		// A plain flag. addLocalVideo sets it, removeLocalVideo clears it, and nothing here resets
		// it between calls.
		this.paused = paused;
	}
}
