/*
 * Runs the full-screen video call screen for an MMtel session. It is a single shared controller
 * that holds weak references to the activity, the call fragment and the two video surfaces, plus a
 * set of pending-action flags. initFromBundle loads those flags and the session id and video type
 * from the launch extras. performInit then runs the init step for the first flag that is set; that
 * step shows the surfaces and leaves a flag pending, so that a later call to acceptSession,
 * acceptVideo, offerVideo, offerToAddLocalVideo, unholdSession or finalizeCreateSession can finish
 * the action once the surfaces report ready. Session callbacks become tasks posted on a Handler,
 * and each session's video type lives in LineManager, keyed by currentVideoSessionId.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.VideoCallFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.DialogInfo;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

@SuppressWarnings("ResultOfMethodCallIgnored") public class VideoCallController {

	/**
	 * Created on the first getInstance call and then kept; reset clears the per-call session
	 * fields but leaves this instance in place.
	 */
	private static VideoCallController instance = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
	 * so every task posted through mainHandler runs on that thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Set once createSession has issued a session and cleared when the session reaches state 1. If
	 * it is still true when state 2 arrives, the termination task is posted with a 500 ms delay
	 * instead of at once.
	 */
	boolean sessionPending;
	boolean createSessionPending;
	private boolean resumeSessionPending;
	/**
	 * acceptSessionPending, createSessionPending, offerVideoPending, acceptVideoPending,
	 * resumeVideoPending and unholdPending come from the bundle extras, and performInit checks
	 * them in that order. Each is cleared only when its action actually reaches the call stack, so
	 * a step whose surfaces are not ready yet can be called again.
	 */
	boolean acceptSessionPending;
	/**
	 * True when the accepted session's direction is 3 or 4. It selects the two-surface path in
	 * acceptSession, is returned by isHoldOnPauseEnabled, and is cleared by resetActionFlags.
	 */
	private boolean bidirectional;
	boolean offerVideoPending;
	/**
	 * Read from EXTRA_TERMINATE_BACKGROUND_CALL and passed straight into each session-level
	 * acceptVideoOffer call.
	 */
	private boolean terminateBackgroundCall;
	boolean initialized = true;
	private boolean holdByMyself = false;
	/** Call state the view last reported */
	private int callState;

	/**
	 * Flipped by toggleHold after each successful hold or resume request. isHoldByMyself clears it
	 * when the stack reports neither the video nor the call as held.
	 */
	private boolean videoOnHold;
	boolean acceptVideoPending;
	boolean addLocalVideoPending;
	boolean createVideoPending;
	private boolean resumeVideoPending;
	boolean unholdPending;
	/**
	 * Set in initAcceptVideo when the stored video type is 1. acceptVideo then needs both surfaces
	 * ready and passes the capture source as well as the output.
	 */
	private boolean acceptTwoWay;
	/**
	 * Weak reference to the VideoCallFragment, set by setViewController. The init, accept and
	 * state methods cast its referent directly, so it must be set before they run.
	 */
	WeakReference viewRef;
	/**
	 * Computed by sizeMiniView and false until that method has run; getCameraSwitchable returns
	 * it.
	 */
	private boolean cameraSwitchable;
	boolean nativeIntegration;
	private boolean frontCamera;
	private boolean fullscreenFlag;
	/**
	 * Set when the ringing session is accepted with direction 4; it is logged when a later video
	 * offer arrives.
	 */
	boolean autoAcceptNextVideoOffer;

	/**
	 * Supplies the call model with its remote URI, the local user id, the audio service and the
	 * session-id to video-type mapping behind getVideoType and setVideoType.
	 */
	private final LineManager callManager = LineManager.getInstance();

	DeviceType callStateHelper;

	private MMtelSession session;

	WeakReference activityRef;

	BroadworksClient sessionManager;

	/**
	 * Read from EXTRA_REMOTE_URI_LIST and passed whole to createConferenceSession in the
	 * conference branch of createSession.
	 */
	private String[] remoteUriList;

	private DialogInfo dialogInfo;

	/**
	 * The key for every video-type lookup and update. It is set from the bundle, by createSession
	 * and initAcceptSession, and again when a termination switches to the remaining foreground
	 * call; reset sets it back to null.
	 */
	private String currentVideoSessionId = null;

	/**
	 * Both surface references are set by setVideoOutView and setVideoInView and are nulled by
	 * reset, so they must be set again before the next init step casts them.
	 */
	private WeakReference videoOutViewRef;
	private WeakReference videoInViewRef;

	boolean videoAutoShow;

	/**
	 * onVideoOffered posts a new task only while this is null, so repeated offers do not stack
	 * tasks once one has been created.
	 */
	VideoOfferedTask videoOfferTask;

	/**
	 * Instances are obtained through getInstance.
	 */
	protected VideoCallController() {
    }

	/**
	 * Needs setActivity to have run first, because the live activity is passed as the client's
	 * Context.
	 */
	public void initSessionManager(){
		this.sessionManager = new BroadworksClient((Context)activityRef.get());
	}

    /**
     * Drops the session, its id, the dialog info and both surface references, and marks the
     * controller initialized. The action flags, the hold flags and the fragment and activity
     * references are left untouched, which is why holdByMyself can still be logged here.
     */
    public void reset() {
		this.currentVideoSessionId = null;
		this.session = null;
		this.initialized = true;
		this.videoOutViewRef = null;
		this.videoInViewRef = null;
		this.dialogInfo = null;
		Log.log("VideoCallController", ": reset: isHoldByMyself=",  this.holdByMyself);
    }

	/**
	 * Lazily builds the single instance on the first call; every later call returns that same
	 * object.
	 */
	public static VideoCallController getInstance() {
		if (VideoCallController.instance == null)
			VideoCallController.instance = new VideoCallController();
		return VideoCallController.instance;
	}

	/**
	 * Held weakly, so this long-lived singleton does not keep a finished activity reachable. Every
	 * later activityRef.get() therefore assumes the activity is still alive.
	 */
	public void setActivity(Activity activity){

		this.activityRef = new WeakReference(activity);
	}


    public void showCallerInfo(PhoneContact contact, ImageView pictureView, TextView avatarText,
                               ImageView bgPort, ImageView bgLand) {
        // LoadAvatarTask receives the controller, the contact and all four views and runs off the
        // calling method. The views are filled when the task completes.
        new LoadAvatarTask(this, contact, pictureView, avatarText, bgPort, bgLand).execute();
	}

		public void showBitmap(ImageView bgView, Bitmap bitmap) {
				// The blur runs in BlurImageTask, and the result is applied to bgView from there.
				new BlurImageTask(this, bgView, bitmap).execute();
    }

	
	/**
	 * Create a call in MMTel
	 */
	public void createSession() {
		// In the conference branch a session is created for the whole remoteUriList; otherwise a
		// single video session is created to the call model's remote URI. Both branches use the
		// capture view's current VideoCapture and the local user id, clear createSessionPending
		// and set sessionPending. Any exception is only logged.
		Log.log("VideoCallController", " : createSession");
        try {
            if (this.resumeSessionPending) {
                VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
        		this.createSessionPending = false;
        		this.resumeSessionPending = false;
        		String callContext = callManager.getLocalUserId();
        		VoiceCallHandler impl = VoiceCallHandler.getInstance();
        		// When VoiceCallHandler has no instance, session keeps its earlier value and
        		// sessionPending is still set below.
        		if (impl != null) {
        			session = impl.createConferenceSession(this.remoteUriList, videoInCfg, callContext);
        		}
        		this.sessionPending = true;
        	}
        	else {
                VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
        		this.createSessionPending = false;
        		this.session = VoiceCallHandler.getInstance().createVideoSession(callManager.getCallModel().getRemoteUri(), videoInCfg, this.callManager.getLocalUserId());
        		this.sessionPending = true;
        	}
        }
        catch (Exception ex) {
			Log.log("VideoCallController", " : failed to create session");
		}
		// When creation throws, session keeps its previous value, so this block can also
		// re-register an earlier session. It stores the id in the temporary mapping and in
		// currentVideoSessionId, which getVideoType and setVideoType use from then on.
		if (this.session != null) {
			this.callManager.updateTempVideoMapping(session.getSessionId());
			this.currentVideoSessionId = this.session.getSessionId();
		}
		Log.log("VideoCallController", " : createSession: done voiceSession = ", this.session);

	}
	
	/**
	 * Runs the init step for the pending action flag.
	 */
	public void performInit() {
        // At most one init step runs per call, chosen by flag priority. For example, a bundle with
        // both EXTRA_ACCEPT_SESSION and EXTRA_OFFER_VIDEO runs only initAcceptSession. The
        // fragment's refreshState then runs whichever branch was taken, including the one that
        // only logs.
        Log.log("VideoCallController", ": performInit ");
		if (acceptSessionPending) {
			initAcceptSession();
		}
		else if (createSessionPending) {
			initCreateSession();
		}
		else if (offerVideoPending) {
			initOfferVideo();
		}
		else if (acceptVideoPending) {
			initAcceptVideo();
		}
		else if (resumeVideoPending) {
			initResumeSession();
		}
		else if (unholdPending) {
			initUnholdSession();
		}
		else {
			Log.log("VideoCallController", " : performInit: else case, what to do?");
		}

		// Runs after every branch so the fragment redraws its controls for whatever state the init
		// step left behind.
		if (this.viewRef.get() != null) {
			((VideoCallFragment)viewRef.get()).refreshState();
		}
	}

	/**
	 * Prepares the views to accept a video session. The surfaces may or may not be ready.
	 */
	private void initAcceptSession() {
		// When no session is ringing, an error dialog is shown and the fragment finished.
		// Otherwise the session id is registered, the direction is read and the surfaces are
		// shown. acceptSessionPending stays set, so acceptSession completes the answer once the
		// surfaces are ready.
		Log.log("VideoCallController", " : initAcceptSession");
		// The offered session is still ringing: accepting it answers it.
		if (session == null)
			session = VoiceCallHandler.getInstance().getRingingCall2();
		if (session == null) {
			Log.log("VideoCallController",
					" : initAcceptSession: no active session");
			UIController.showDialog(((Activity)activityRef.get()),
					((Activity)activityRef.get()).getString(R.string.dialog_error),
                    ((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_terminated),
                    false);
			if (this.viewRef.get() != null)
				((VideoCallFragment)viewRef.get()).finish();
		}
		else {
			// The id must be registered before any later getVideoType call, because acceptSession
			// compares the stored type with 2.
			this.callManager.updateTempVideoMapping(session.getSessionId());
			this.currentVideoSessionId = this.session.getSessionId();
			int mediaDirection = this.session.getVideoMediaType();
			if (mediaDirection == 4) {
				this.autoAcceptNextVideoOffer = true;
			}
			
			// For example, direction 3 gives bidirectional true with autoAcceptNextVideoOffer
			// unchanged, while direction 4 sets both to true. Any other value gives false, and
			// only the output view is shown.
			this.bidirectional = (mediaDirection == 3) || 
			                        (mediaDirection == 4);

			Log.log("VideoCallController", " : initAcceptSession: mediaDirection=", mediaDirection,
					", isAutoAcceptNextVideoOffer=", this.autoAcceptNextVideoOffer);
			MediaOutput videoOutCfg = DeviceController.getInstance().createVideoOutCamera2(
					false);
			if (bidirectional) {
				VideoCapture vidInCam = DeviceController.getInstance().getVideoInCamera();
				((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
				((VideoOutView) this.videoOutViewRef.get()).show(videoOutCfg);
			}
			else {
				
				((VideoOutView) this.videoOutViewRef.get()).show(videoOutCfg);
			}

			
			((VideoCallFragment) viewRef.get()).setMiniVideoState(this.bidirectional, false);
			((VideoCallFragment) viewRef.get()).refreshPendingViews(true, false);

		}
	}

	/**
	 * Looks up the session by remote URI if none is held; with none it shows an error and
	 * finishes. It then sets unholdPending and shows whichever surfaces the session's direction
	 * needs. The resume is issued here only if no surface had to be newly shown; otherwise it
	 * waits for a later unholdSession call after those surfaces report ready.
	 */
	public void initUnholdSession() {
        Log.log("VideoCallController", " : initUnholdSession");

        if (this.session == null) {
            this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(callManager.getCallModel().getRemoteUri());
        }

        if (session == null) {
            Log.log("VideoCallController", " : initUnholdSession: no active session");
            UIController.showDialog(((Activity) activityRef.get()),
                    ((Activity) activityRef.get()).getString(R.string.dialog_error),
                    ((Activity) activityRef.get()).getString(R.string.video_call_fullscreen_terminated),
                    false);
            if (this.viewRef.get() != null)
                ((VideoCallFragment) viewRef.get()).finish();
        } else {
            boolean waitForCallbacks = false;
            int mediaDirection = this.session.getVideoMediaType();
            Log.log("VideoCallController", " : initUnholdSession: mediaDirection=", mediaDirection);
            Log.log("VideoCallController", " : initUnholdSession: videoInMiniView.getVisibility()=", ((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility());

            this.unholdPending = true;
            
            // Direction 3 always shows the capture view again and waits, even when it is already
            // visible.
            if (mediaDirection == 3) {
                VideoCapture vidInCam = DeviceController.getInstance().getVideoInCamera();
                ((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
                waitForCallbacks = true;
            }
            else if (mediaDirection == 1) { //outgoing video only
                // Direction 1 needs only the capture view. It is shown if hidden, and the output
                // view is hidden if visible.
                if (((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility() != View.VISIBLE) {
                    VideoCapture vidInCam1 = DeviceController.getInstance().getVideoInCamera();
                    ((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam1);
                    waitForCallbacks = true;
                }
                if (((VideoOutView) this.videoOutViewRef.get()).getVisibility() == View.VISIBLE) {
                    ((VideoOutView) this.videoOutViewRef.get()).setVisibility(View.GONE);
                }
            }
            else { // 1-way incoming video
                // Any other direction uses only the output view. The capture view is hidden, and a
                // new output is created only when the output view is not yet visible.
                if (((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility() == View.VISIBLE) {
                    ((VideoInSurfaceView) this.videoInViewRef.get()).setVisibility(View.GONE);
                }
                if (((VideoOutView) this.videoOutViewRef.get()).getVisibility() != View.VISIBLE) {
                    MediaOutput videoOut = DeviceController.getInstance().createVideoOutCamera2(false);
                    ((VideoOutView) this.videoOutViewRef.get()).show(videoOut);
                    waitForCallbacks = true;
                }
            }
            Log.log("VideoCallController", " : initUnholdSession: waitForCallbacks=", waitForCallbacks);
            
            // With nothing newly shown no readiness callback is expected, so unholdSession is
            // called now; it still checks that the surfaces are ready before resuming.
            if (!waitForCallbacks) {
                unholdSession();
            }

            // For example, direction 3 sets the mini view to two-way and not local-only, direction
            // 1 sets it to local-only, and any other value clears both.
            boolean bidirectionalVideo = (mediaDirection == 3);
			boolean isLocalVideo = (mediaDirection == 1); //outgoing video only
			((VideoCallFragment) viewRef.get()).setMiniVideoState(bidirectionalVideo, isLocalVideo);
            if (isLocalVideo) {
                ((VideoCallFragment)viewRef.get()).refreshPendingViews(false, false);
            }
        }
	}

	/**
	 * Only video type 4 can start a new session here. It shows the capture and output views and
	 * sets createVideoPending, so finalizeCreateSession attaches the output once the session
	 * reaches state 1. Any other type finishes the fragment.
	 */
	private void initCreateSession() {
        Log.log("VideoCallController", " : initCreateSession: videoType=", this.getVideoType());
        
		this.createVideoPending = false;
		// The camera capture is fetched before the type check, so it is requested even on the path
		// that finishes the fragment.
		VideoCapture vidInCam = DeviceController.getInstance().getVideoInCamera();

		if (this.getVideoType() == 4) {
			this.createVideoPending = true;
			((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
			// proceed to display the outgoing video in main view
			MediaOutput videoOut = DeviceController.getInstance().createVideoOutCamera2(false);
			((VideoOutView) this.videoOutViewRef.get()).show(videoOut);

			((VideoCallFragment) viewRef.get()).setMiniVideoState(true, true);
			((VideoCallFragment) viewRef.get()).refreshStatusBar();
			((VideoCallFragment) viewRef.get()).refreshPendingViews(true, false);
		}
		else {
            Log.log("VideoCallController", " : initCreateSession: create session is not possible with this video type");
			if (this.viewRef.get() != null)
				((VideoCallFragment) viewRef.get()).finish();
		}
	}

	/**
	 * Requires an existing session; without one it shows the error dialog and finishes. It sets
	 * addLocalVideoPending so that offerToAddLocalVideo can send the offer once both surfaces are
	 * ready.
	 */
	private void initAddLocalVideo() {
        Log.log("VideoCallController", " : initAddLocalVideo");
		if (session == null) {
            Log.log("VideoCallController", " : initAddLocalVideo: no active session");
            UIController.showDialog(((Activity) activityRef.get()),
					((Activity) activityRef.get()).getString(R.string.dialog_error),
                    ((Activity) activityRef.get()).getString(R.string.video_call_fullscreen_terminated),
                    false);
			if (viewRef.get() != null)
				((VideoCallFragment) viewRef.get()).finish();
		}
		else {
			this.addLocalVideoPending = true;

			VideoCapture vidInCam = DeviceController.getInstance().getVideoInCamera();
			((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
            // When the stored frontCamera flag is false, the capture view switches camera right
            // after it is shown.
            boolean isFrontCamera = this.getFrontCamera();
            Log.log("VideoCallController", " : initAddLocalVideo: isFrontCamera=", isFrontCamera);
	
			if (!isFrontCamera) {
				((VideoInSurfaceView) this.videoInViewRef.get()).toggleCamera();
			}
			((VideoCallFragment) viewRef.get()).setMiniVideoState(true, true);
			// The type is stored under currentVideoSessionId before the offer is actually sent.
			this.setVideoType(1);
		}

	}

	/**
	 * Resume a paused session.
	 */

	private void initResumeSession() {
		// Finds the session by remote URI if none is held and does nothing when there is none. It
		// first asks the call service to unhold by session id, then restores the views for the
		// direction derived from the stored video type. An existing VideoInCameraImpl is resumed;
		// otherwise a new capture is shown.
		Log.log("VideoCallController", " : initResumeSession");

		if (this.session == null) {
			this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.callManager.getCallModel().getRemoteUri());
		}

		if (this.session != null) {
			int videoType = this.getVideoType();
			// For example, type 3 gives direction 1 (capture only), type 2 gives direction 2
			// (output only) and type 1 gives direction 3 (both). Any other type gives -1, which
			// unholds the call but restores no views.
			int mediaDirection = toMediaDirection(videoType);
			Log.log("VideoCallController", " : initResumeSession: mediaDirection=", mediaDirection, ", videoType=", videoType);

            VoiceCallHandler.getInstance();
            VoiceCallHandler.getCallService().unholdVideoCallWithId(this.session.getSessionId());

			if (mediaDirection == 1) {
				VideoInCameraImpl vidInCam = VideoInCameraImpl.getCurrentInstance();
				if (vidInCam == null) {
					Log.log("VideoCallController", " : initResumeSession: videoIn null, recreating instance");
					VideoCapture videoInCfg = DeviceController.getInstance().getVideoInCamera();
					Log.log("VideoCallController", " : initResumeSession: videoIn=", videoInCfg);
					((VideoInSurfaceView) this.videoInViewRef.get()).show(videoInCfg);
				}
				else {
					Log.log("VideoCallController", " : initResumeSession: videoIn already exists");
					((VideoInSurfaceView) this.videoInViewRef.get()).resume(vidInCam);
				}
				((VideoCallFragment) viewRef.get()).setMiniVideoState(false, true);
				((VideoCallFragment) viewRef.get()).refreshPendingViews(true, false);
			}
			else if (mediaDirection == 2) {
				// The resume path takes the output from getVideoOutCamera rather than creating a
				// new one with createVideoOutCamera2 as the other steps do.
				MediaOutput videoOut = DeviceController.getInstance().getVideoOutCamera(false);
				((VideoOutView) this.videoOutViewRef.get()).resume(videoOut);

				((VideoCallFragment) viewRef.get()).setMiniVideoState(false, false);
				((VideoCallFragment) viewRef.get()).refreshPendingViews(false, false);
			}

			else if (mediaDirection == 3) {  // bidirectional
			    MediaOutput videoOut = DeviceController.getInstance().getVideoOutCamera(false);
				((VideoOutView) this.videoOutViewRef.get()).resume(videoOut);

				VideoInCameraImpl vidInCam = VideoInCameraImpl.getCurrentInstance();
				if (vidInCam == null) {
					Log.log("VideoCallController", " : initResumeSession: videoIn null, recreating instance");
					VideoCapture videoInCfg = DeviceController.getInstance().getVideoInCamera();
					Log.log("VideoCallController", " : initResumeSession: videoIn=", videoInCfg);
					((VideoInSurfaceView) this.videoInViewRef.get()).show(videoInCfg);
				}
				else {
					Log.log("VideoCallController", " : initResumeSession: videoIn already exists");
					((VideoInSurfaceView) this.videoInViewRef.get()).resume(vidInCam);
				}
				((VideoCallFragment) viewRef.get()).setMiniVideoState(true, true);
				((VideoCallFragment) viewRef.get()).refreshPendingViews(false, false);
			} // media dir 3
		} // session != null
	}

	/**
	 * Shows the connecting state on the UI once the remote has accepted the video.
	 */

	final void initAcceptVideo() {
        // Finds the session by remote URI, or takes the foreground call when the call model has no
        // URI; with no session it finishes the fragment. Only session state 11 changes anything.
        // For a two-way accept whose capture view is already visible, it fills any missing surface
        // and calls acceptVideo at once; otherwise it shows the surfaces and leaves
        // acceptVideoPending for a later acceptVideo call.
        Log.log("VideoCallController", " : initAcceptVideo: videoType=", this.getVideoType(),
                " remoteSipUri=", this.callManager.getCallModel().getRemoteUri());

		// check if we have a valid session
		if (this.session == null) {
			if (this.callManager.getCallModel().getRemoteUri() != null)
				this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(
						this.callManager.getCallModel().getRemoteUri());
			else
				this.session = VoiceCallHandler.getInstance().getForegroundCall2();
		}

		if (this.session == null) {
            Log.log("VideoCallController", " : initAcceptVideo: no session found!");
            ((VideoCallFragment) viewRef.get()).finish();
        }
        else {
			int state = this.session.getState();
            Log.log("VideoCallController", " : initAcceptVideo: state=", state, ", videoInMiniView visibility=", (((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility() == View.VISIBLE));
			
			if (state == 11) {

				// Video type 1 means the accept sends local video as well as showing remote video;
				// any other type accepts receive-only.
				this.acceptTwoWay = this.getVideoType() == 1;

				if (this.acceptTwoWay) {

					// check if we have an outgoing view already showing
					if (((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility() == View.VISIBLE) {
                        Log.log("VideoCallController", " : initAcceptVideo: videoInMiniView already visible");
                        // verify our surfaces
						if (((VideoOutView) this.videoOutViewRef.get()).getVideoOut() == null) {
							MediaOutput videoOutCfg = DeviceController.getInstance().createVideoOutCamera2(false);
							((VideoOutView) this.videoOutViewRef.get()).show(videoOutCfg);
						}
						if (((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn() == null) {
							VideoCapture videoInCfg = DeviceController.getInstance().getVideoInCamera();
							((VideoInSurfaceView) this.videoInViewRef.get()).show(videoInCfg);
						}

						this.acceptVideo();
					}
					else if (((VideoInSurfaceView) this.videoInViewRef.get()).getVisibility() != View.VISIBLE)  {
						MediaOutput videoOutCfg = DeviceController.getInstance().createVideoOutCamera2(false);
						((VideoOutView) this.videoOutViewRef.get()).show(videoOutCfg);
						VideoCapture vidInCam1 = DeviceController.getInstance().getVideoInCamera();
						((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam1);
					}

					((VideoCallFragment) viewRef.get()).setMiniVideoState(true, false);
				}
				else {

					// On the one-way path only the output surface is created; the mini view is set
					// to neither two-way nor local.
					MediaOutput videoOut = DeviceController.getInstance().createVideoOutCamera2(
							false);
					((VideoOutView) this.videoOutViewRef.get()).show(videoOut);
					((VideoCallFragment) viewRef.get()).setMiniVideoState(false, false);
				}
				((VideoCallFragment) viewRef.get()).refreshPendingViews(false, false);

				((VideoCallFragment) viewRef.get()).setMainText(
						((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_connecting));

			}
		}
	}

	/**
	 * we are in the process of trying to offer video to remote
	 */
	private void initOfferVideo() {
        // Finds the session the same way as initAcceptVideo and does nothing without one. For
        // video type 5 it shows both surfaces for a two-way offer; for any other type it shows
        // only the capture view. offerVideoPending stays set until offerVideo sends the offer.
        Log.log("VideoCallController", " : initOfferVideo");

		if (this.session == null) {
			if (this.callManager.getCallModel().getRemoteUri() != null)
				this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(
						this.callManager.getCallModel().getRemoteUri());
			else
				this.session = VoiceCallHandler.getInstance().getForegroundCall2();
		}
        Log.log("VideoCallController", " : initOfferVideo: voiceSession=", this.session);
        if (this.session != null) {
            VideoCapture vidInCam = DeviceController.getInstance().getVideoInCamera();
            if (this.getVideoType() == 5) {
                ((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
                MediaOutput videoOut = DeviceController.getInstance().createVideoOutCamera2(false);
                ((VideoOutView) this.videoOutViewRef.get()).show(videoOut);
                ((VideoCallFragment) viewRef.get()).setMiniVideoState(true, true);
                ((VideoCallFragment) viewRef.get()).refreshPendingViews(true, false);
            }
            else {
                ((VideoInSurfaceView) this.videoInViewRef.get()).show(vidInCam);
                ((VideoCallFragment) viewRef.get()).setMiniVideoState(false, true);
                ((VideoCallFragment) viewRef.get()).refreshPendingViews(false, false);
            }
        }
    }



    /**
     * Decides whether the camera can be switched, passes the preferred video size to the capture
     * view, and sizes the mini view to that aspect ratio. The longer side is one sixth of the
     * longer screen dimension.
     */
    public void sizeMiniView(View miniView) {
        CameraSwitcher.hasFrontCamera(1);
        this.cameraSwitchable = false;
        int orientation;
        // From Gingerbread on, switching needs more than one camera and orientation is fixed at 2.
        // Older releases use the front camera's reported orientation and allow switching unless it
        // is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.cameraSwitchable = Camera.getNumberOfCameras() > 1;
            orientation = 2;
        }
        else {
            orientation = CameraSwitcher.getFrontCameraOrientation();
            if (orientation != 1) {
                this.cameraSwitchable = true;
            }
        }

        // Tablets never get the camera switch, whatever the checks above decided.
        if (oblafen.device.DeviceQuirks.isTabletDevice())
            this.cameraSwitchable = false;

        // Element 0 is taken as the width and element 1 as the height, both for the capture view
        // and for the aspect ratio below.
        int[] vgaCfg = DeviceController.getPreferredVideoResolution();

        ((VideoInSurfaceView) this.videoInViewRef.get()).setPreferredVideoSize(vgaCfg[0], vgaCfg[1]);

        // For example, a 1920x1080 screen gives maxSide 1920 / 6 = 320. When the resolution is
        // unavailable or the result is 0, the dimension resource is used instead.
        int maxSide = 0;
        int[] screenSize = UIController.getDisplayResolution(((Activity)activityRef.get()));
        if ((screenSize != null) && (screenSize.length == 2)) {
            int maxScreenDimen = Math.max(screenSize[0], screenSize[1]);
            maxSide = maxScreenDimen / 6;
        }
        if (maxSide <= 0) {
            maxSide = ((Activity)activityRef.get()).getResources().getDimensionPixelSize(R.dimen.video_portrait_mini_max_side);
        }

        boolean landscape = false;
        int[] miniSize = new int[2];
        if (UIController.isLandscapeFormFactor(((Context)activityRef.get())) && (orientation == 2)) {
            landscape = true;
        }
        // For example, with a preferred size of 640x480 and maxSide 320, the short side is 480 *
        // 320 / 640 = 240. The view is 320x240 when orientation is 1 or on a landscape form factor
        // with orientation 2, and 240x320 otherwise. The integer division truncates.
        if ((orientation == 1) || (landscape)) {
            miniSize[0] = maxSide;
            miniSize[1] = ((vgaCfg[1] * maxSide) / vgaCfg[0]);
        }
        else {
            miniSize[0] = ((vgaCfg[1] * maxSide) / vgaCfg[0]);
            miniSize[1] = maxSide;
        }
        ViewGroup.LayoutParams params = miniView.getLayoutParams();
        params.width = miniSize[0];
        params.height = miniSize[1];
        miniView.setLayoutParams(params);

		Log
				.logMessage("VideoCallController", " : maxMiniSize=", maxSide, ", miniDimens=", miniSize[0],
						"x", miniSize[1]);
	}

	/**
	 * In some cases our UI is launched with intent to perform a certain action
	 * (determined by bundle info) but pending either API response, pending user
	 * choice etc. For this purpose we set flags indicating the desired operation.
	 * In a nutshell, we set one of the following :
	 * <p/>
	 * createSession ? resumeSession ? acceptSession ? offerVideo ? or acceptVideo
	 */
	public void resetActionFlags() {
        // Leaves unholdPending, addLocalVideoPending, createVideoPending and
        // autoAcceptNextVideoOffer unchanged; initFromBundle sets unholdPending itself right after
        // calling this.
        Log.log("VideoCallController", ": resetActionFlags");
		this.resumeVideoPending = false;
		this.createSessionPending = false;
		this.acceptSessionPending = false;
		this.bidirectional = false;
		this.offerVideoPending = false;
		this.acceptVideoPending = false;
		this.acceptTwoWay = false;
    }

	/**
	 * Clearing the flags first keeps performInit from running a leftover action alongside the
	 * add-local-video step.
	 */
	public void addLocalVideo() {
        Log.log("VideoCallController", " : addLocalVideo");
		this.resetActionFlags();
		this.initAddLocalVideo();
    }

	/**
	 * Maps a stored video type to the direction numbers the views use. Type 2 maps to 2, type 3 to
	 * 1 and type 1 to 3. Anything else, including types 4 and 5, is logged and returns -1.
	 */
	public static int toMediaDirection(int videoType) {
		int mediaDirection = 0;
		if (videoType == 2)
			mediaDirection = 2;
		else if (videoType == 3)
			mediaDirection = 1;
		else if (videoType == 1)
			mediaDirection = 3;
		else {
            Log.log("VideoCallController", " : unknown video type: ", videoType);
            mediaDirection = -1;
        }
		return mediaDirection;
    }
    
    /**
     * Read from LineManager on every call, so a setVideoType is seen immediately. It depends on
     * currentVideoSessionId being set first.
     */
    public int getVideoType() {
        Log.log("VideoCallController", ": getVideoType: currentVideoSessionId=", this.currentVideoSessionId);
        int videoType = this.callManager.getVideoTypeBySessionId(this.currentVideoSessionId);
        Log.log("VideoCallController", ": getVideoType: videoType=", videoType);
		return videoType;
    }
    
    /**
     * Writes the mapping under whatever currentVideoSessionId holds at the moment, so that id must
     * be set before the type.
     */
    public void setVideoType(int videoType) {
        Log.log("VideoCallController", ": setVideoType: videoType=", videoType,
				" currentVideoSessionId=", this.currentVideoSessionId);
        this.callManager.updateVideoMapping(this.currentVideoSessionId, videoType);
	}

	/**
	 * Remote has accepted our offer for video share or bidirectional.
	 */
	final void acceptVideo() {
		// A two-way accept needs both surfaces ready; a one-way accept needs only the output. When
		// the needed surfaces are not ready nothing happens and acceptVideoPending stays set, so
		// the method can be called again. The flag is cleared before the stack call, so a failed
		// accept is not retried.
		boolean isVideoOutReady = ((VideoOutView) this.videoOutViewRef.get()).isSurfaceReady();

        Log.log("VideoCallController", " : acceptVideo: acceptVideoTwoWay=",  this.acceptTwoWay,
            ", isVideoOutReady=",  isVideoOutReady, ", videoInMiniReady=",  ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady());

			try {
				if (this.acceptTwoWay) {
					if (isVideoOutReady && ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady()) {
						this.acceptVideoPending = false;		       
                        Log.log("VideoCallController", " : acceptVideo: acccept 2-way");
                        MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();
                        VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();

						try {
							VoiceCallHandler.getInstance().acceptVideoOffer(this.session, videoInCfg,
									videoOut);
						}
						catch (Exception ex) {
							// A failed two-way accept shows the error and hangs up; a failed
							// one-way accept below is only printed.
							ex.printStackTrace();
							this.showErrorAndTerminate(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
						}
					}

				}
				else {
					if (isVideoOutReady) {
						this.acceptVideoPending = false;
                        Log.log("VideoCallController", " : acceptVideo: acccept 1-way");
                        MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

						try {
							VoiceCallHandler.getInstance().acceptVideoOffer(this.session, null, videoOut);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			}
			catch (Exception ex) {
				ex.printStackTrace();
				this.showErrorAndTerminate(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
			}
	}

	/**
	 * Shows a closing error dialog and hangs up the session. Any Throwable from the hang-up is
	 * swallowed so the duration timer is still cancelled.
	 */
	private void showErrorAndTerminate(String message) {
		UIController.showDialog((Activity)activityRef.get(),
                ((Activity)activityRef.get()).getString(R.string.dialog_error),
				message, true);
		try {
			VoiceCallHandler.getInstance().hangUpSession(this.session);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
        }
        ((VideoCallFragment)viewRef.get()).cancelDurationTimer();
	}

	/**
	 * Attaches the video output once the created session is active.
	 */
	final void finalizeCreateSession() {
		// Returns early, leaving createVideoPending set, until the output surface is ready and the
		// session is in state 1. It can therefore be called from both the surface callback and the
		// state-1 callback, and whichever comes last completes it. Type 1 is stored before the
		// output is attached.
		if (!((VideoOutView)this.videoOutViewRef.get()).isSurfaceReady())
			return;
		if ((this.session == null) || (this.session.getState() != 1)) {
			return;
		}
		
		this.createVideoPending = false;
		this.setVideoType(1);
        Log.log("VideoCallController", " : finalizeCreateSession: setVideoOut: videoType=", this.getVideoType());
		MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();
		this.session.setVideoOut(videoOut);
	}

	/**
	 * Offers to add local video once both surfaces are ready.
	 */
	final void offerToAddLocalVideo() {
		// Sends the offer only when both surfaces are ready; otherwise addLocalVideoPending stays
		// set for the next call.
		boolean isVideoInReady = ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady();
		boolean isVideoOutReady = ((VideoOutView)this.videoOutViewRef.get()).isSurfaceReady();

        Log.log("VideoCallController", " : offerToAddLocalVideo: isVideoInReady=",  isVideoInReady,
            ", isVideoOutReady=",  isVideoOutReady);

		if (isVideoInReady && isVideoOutReady) {
			try {
				this.addLocalVideoPending = false;
                VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
                MediaOutput videoOutCfg = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

				VoiceCallHandler.getInstance().offerVideo(videoInCfg, videoOutCfg);

			}
			catch (Exception ex) {
                Log.logExceptionDetails(ex, new String[]{"VideoCallController",
                    " : offerToAddLocalVideo: failed to offer video"});
				// When the offer fails, any pending incoming offer is answered instead, with
				// acceptance allowed.
				this.answerVideoOffer(true);
			}
		}
	}

	/**
	 * Offers video to the remote once the needed surfaces are ready.
	 */

	final void offerVideo() {
		// Video type 5 offers two-way and needs both surfaces ready; any other type offers the
		// capture only and needs only the capture view. offerVideoPending is cleared just before
		// the stack call.
		boolean isVideoOutReady = ((VideoOutView)this.videoOutViewRef.get()).isSurfaceReady();
		boolean isVideoInReady = ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady();

        Log.log("VideoCallController", " : isVideoOutReady=",  isVideoOutReady, ", isVideoInMiniReady=",  isVideoInReady);

		if (this.getVideoType() == 5) {
			if (isVideoInReady && isVideoOutReady) {
				try {
					this.offerVideoPending = false;		        
	                Log.log("VideoCallController", " : offerVideo: 2-way");
	                VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
	                MediaOutput videoOutCfg = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

					VoiceCallHandler.getInstance().offerVideo(videoInCfg, videoOutCfg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
                    Log.logExceptionDetails(ex,
                        new String[]{"VideoCallController", " : offerVideo: failed to offer video"});
					this.answerVideoOffer(true);
				}
			}
		}
		else { // one way
			if (isVideoInReady) {
				try {
					this.offerVideoPending = false;		      
	                Log.log("VideoCallController", " : offerVideo: 1-way");
	                VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();

					VoiceCallHandler.getInstance().offerVideo(videoInCfg, null);
				}
				catch (Exception ex) {
					ex.printStackTrace();
                    Log.logExceptionDetails(ex,
                        new String[]{"VideoCallController", " : offerVideo: failed to offer video"});
					// A failed one-way offer answers any pending offer with acceptance not
					// allowed, so it is rejected.
					this.answerVideoOffer(false);
				}
			}
		}		
	}

	/**
	 * Acts only in session state 11. It accepts with both surfaces when the session direction is 3
	 * and allowAccept is true, and otherwise rejects. Any other state, or any Throwable, including
	 * one from a null session, counts as a reject and shows the terminated UI, which closes itself
	 * after 2500 ms.
	 */
	private void answerVideoOffer(boolean allowAccept) {
		boolean reject = false;	
		
		try {
			if (session.getState() == 11) {

				if ((session.getVideoMediaType() == 3) && allowAccept) {
					VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
					MediaOutput videoOutCfg = ((VideoOutView)videoOutViewRef.get()).getVideoOut();
	
					session.acceptVideoOffer(videoInCfg, videoOutCfg, terminateBackgroundCall);
				}
				else {
					
					session.rejectVideoOffer();
					reject = true;
				}
			}
			else
				reject = true;
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			reject = true;
		}	


		if (reject) {
			((VideoCallFragment) viewRef.get())
					.showVideoTerminatedUI(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_could_not_establish),
							true, 2500L);
		}
	}
	

	/**
	 * Accepts the offered session once the needed surfaces are ready.
	 */

	final void acceptSession() {
		// Unlike the other steps, a missing output view is treated as not ready here rather than
		// being cast.
		boolean isVideoOutReady = false;

		if (this.videoOutViewRef.get() != null)
            isVideoOutReady = ((VideoOutView) this.videoOutViewRef.get()).isSurfaceReady();
        Log.log("VideoCallController", " :acceptSession: isVideoInMiniReady=",
					((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady(), ", isVideoOutReady=", isVideoOutReady,
					", videoType=", this.getVideoType());

			try {

				// The two-way path is taken only when the session was offered two-way and the
				// stored type is not 2. It puts the handler into video-call mode and accepts with
				// both surfaces. Otherwise it uses share mode with output only. A step that is not
				// ready leaves acceptSessionPending set.
				if (this.bidirectional && (this.getVideoType() != 2)) {
					if (isVideoOutReady && ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady()) {
						this.acceptSessionPending = false;
                        Log.log("VideoCallController", " : accept session video call");
                        MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();
                        VideoCapture videoInCfg = ((VideoInSurfaceView) this.videoInViewRef.get()).getVideoIn();
    
						VoiceCallHandler.getInstance().setVideoCallMode(true);
						this.session.acceptVideoOffer(videoInCfg, videoOut, terminateBackgroundCall);
					}

				}
				else {
					if (isVideoOutReady) {
						this.acceptSessionPending = false;
                        Log.log("VideoCallController", " : accept session video share");
                        MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

						VoiceCallHandler.getInstance().setVideoCallMode(false);
						this.session.acceptVideoOffer(null, videoOut, terminateBackgroundCall);
					}
				}
	
			((VideoCallFragment) viewRef.get()).setMiniVideoState(this.bidirectional, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.showErrorAndTerminate(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
		}
	}


	/**
	 * Unholds the session once the needed surfaces are ready.
	 */

	final void unholdSession() {

		// Uses the session's current direction. Direction 3 needs both surfaces ready and attaches
		// the output before resuming, direction 1 needs only the capture view, and any other
		// direction needs only the output, which it attaches. When not ready, unholdPending stays
		// set.
		boolean isVideoOutReady = ((VideoOutView) this.videoOutViewRef.get()).isSurfaceReady();
		boolean isVideoInReady = ((VideoInSurfaceView) this.videoInViewRef.get()).isSurfaceReady();
        Log.log("VideoCallController", " : unholdSession: isVideoOutReady=",
                isVideoOutReady, ", isVideoInMiniReady=", isVideoInReady);

        int mediaDirection = this.session.getVideoMediaType();

        if (mediaDirection == 3) {
            if (isVideoOutReady && isVideoInReady) {
                this.unholdPending = false;           
                Log.log("VideoCallController", " : unhold session 2-way");
                MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

                this.session.setVideoOut(videoOut);
                VoiceCallHandler.getInstance().resumeCall(this.session);
            }
        }
        else if (mediaDirection == 1) { //outgoing only
            if (isVideoInReady) {
                this.unholdPending = false;           
                Log.log("VideoCallController", " : unhold session 1-way outgoing");
                VoiceCallHandler.getInstance().resumeCall(this.session);
            }
		}
		else {  // incoming only
            if (isVideoOutReady) {
                this.unholdPending = false;           
                Log.log("VideoCallController", " : unhold session 1-way incoming");
                MediaOutput videoOut = ((VideoOutView) this.videoOutViewRef.get()).getVideoOut();

                this.session.setVideoOut(videoOut);
                VoiceCallHandler.getInstance().resumeCall(this.session);
            }
            
		}

	}


	/**
	 * The surface, capture-view and fragment setters each replace the weak reference, so the
	 * previous view is no longer reachable from here.
	 */
	public void setVideoOutView(VideoOutView videoOutView) {
		this.videoOutViewRef = new WeakReference(videoOutView);
	}

    public void setVideoInView(VideoInSurfaceView videoInMini) {
        this.videoInViewRef = new WeakReference(videoInMini);
    }

    public void setViewController(VideoCallFragment view) {
        this.viewRef = new WeakReference(view);
    }

	/**
	 * Schedules CallStateTask with no delay through TaskScheduler rather than running it inline.
	 */
	public void postInitTask() {
		TaskScheduler.schedule(new CallStateTask(this), 0);
	}

    /**
     * Same scheduling as postInitTask, but with CallStateRetryTask.
     */
    public void postResetTask() {
        TaskScheduler.schedule(new CallStateRetryTask(this), 0);
    }

	/**
	 * Accept video directly.
	 */
	final void acceptVideoDirect() {
		// Stores type 1 first, so initAcceptVideo takes its two-way branch, then marks the accept
		// as pending.
		this.resetActionFlags();
		this.setVideoType(1);
		this.acceptVideoPending = true;
		this.initAcceptVideo();
	}


	/**
	 * Deconstruct intent extras
	 */
	public void initFromBundle(Bundle bundle) {

		// Clears the old flags, then loads each action flag from its extra; a missing boolean
		// reads as false.
		Log.log("VideoCallController", ": initBundle: bundle=", bundle);

		this.resetActionFlags();

		this.remoteUriList = bundle.getStringArray("EXTRA_REMOTE_URI_LIST");
		this.acceptVideoPending = bundle
				.getBoolean("EXTRA_ACCEPT_VIDEO", false);
		this.offerVideoPending = bundle
				.getBoolean("EXTRA_OFFER_VIDEO", false);
		this.createSessionPending = bundle.getBoolean(
				"EXTRA_CREATE_SESSION", false);
		this.acceptSessionPending = bundle.getBoolean(
				"EXTRA_ACCEPT_SESSION", false);

		this.resumeVideoPending = bundle.getBoolean(
				"EXTRA_RESUME_VIDEO", false);
		this.unholdPending = bundle.getBoolean(
                "EXTRA_UNHOLD_SESSION", false);

		this.nativeIntegration = bundle
				.getBoolean("EXTRA_IS_NATIVE_INTEGRATION", false);

		this.terminateBackgroundCall = bundle.getBoolean(
				"EXTRA_TERMINATE_BACKGROUND_CALL", false);
		this.dialogInfo = (DialogInfo) bundle.getSerializable("EXTRA_DIALOG_INFO");

		// The session id must be loaded before setVideoType so the type is stored under it. A
		// missing EXTRA_VIDEO_TYPE stores -1 under that id.
		this.currentVideoSessionId = bundle.getString("EXTRA_CURRENT_VIDEO_SESSION_ID", null);
		this.setVideoType(bundle.getInt("EXTRA_VIDEO_TYPE", -1));
	}

	/**
	 * Ends the call and updates the view.
	 */
	public void endCall(boolean autoFinish) {

		((VideoCallFragment) viewRef.get()).cancelDurationTimer();

		// With another call still present, only the foreground call is hung up and the screen
		// stays. Otherwise the fragment is removed as a session listener before the hang-up, so it
		// gets no callbacks for the ended call, and the ended UI is shown for 2500 ms. When no
		// call exists the fragment simply finishes.
		if (VoiceCallHandler.getInstance()
				.isInCall()) {
			boolean hasBgCall = VoiceCallHandler.getInstance().hasBackgroundCall2();

            Log.log("VideoCallController", " : endCall: hasBackgroundCall=", hasBgCall,
                ", autoFinish=", autoFinish);

			if (hasBgCall) {
				VoiceCallHandler.getInstance().hangUpForeground();
			}
			else {
				VoiceCallHandler.getInstance().removeSessionListener((MMtelListener)viewRef.get());
				VoiceCallHandler.getInstance().hangUpForeground();

				((VideoCallFragment) viewRef.get()).showVideoTerminatedUI(
                        ((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_ended),
						autoFinish, 2500L);
			}
		}
		else {
			((VideoCallFragment) viewRef.get()).finish();
		}
	}

	/**
	 * Hides the capture view and clears the mini view. In state 1 it re-offers with output only;
	 * in state 10 it cancels the outgoing offer by id. It then stores type 2, which
	 * toMediaDirection maps to output only. The duration timer is cancelled whether or not this
	 * succeeds.
	 */
	public void cancelVideoCall() {

		try {
			VideoInSurfaceView videoInMiniView = (VideoInSurfaceView)this.videoInViewRef.get();
			videoInMiniView.setVisibility(View.GONE);

			
			((VideoCallFragment) viewRef.get()).setMiniVideoState(false, false);
			((VideoCallFragment) viewRef.get()).refreshPendingViews(false, false);
			
			int state = this.session.getState();
			if (state == 1)
				this.session.offerVideo(null,
						((VideoOutView) this.videoOutViewRef.get()).getVideoOut());
			else if (state == 10)
				VoiceCallHandler.getCallService().cancelOutgoingOffer(session.getSessionId());
			
			this.setVideoType(2);
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.showErrorAndTerminate(((Activity)activityRef.get()).getString(R.string.video_call_fullscreen_failed));
		}

		((VideoCallFragment) viewRef.get()).cancelDurationTimer();

	}

	/**
	 * Does nothing without a session. It alternates between hold-by-id and resumeCall. The flag
	 * and the hold image change only after the request returns, so a thrown request leaves both as
	 * they were.
	 */
	public void toggleHold(View v) {

		if (this.session != null) {
			ImageView holdView = (ImageView) v.findViewById(R.id.videofs_hold_video_text);
			try {
				if (videoOnHold == false) {
					VoiceCallHandler.getCallService().holdCallWithId(session.getSessionId());
					holdView.setSelected(true);
					videoOnHold = true;
				}
				else {
					VoiceCallHandler.getInstance().resumeCall(this.session);
					
					holdView.setSelected(false);
					videoOnHold = false;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Does nothing when no audio service exists. The image's selected state is read back from the
	 * service after the toggle rather than inverted locally.
	 */
	public void toggleMute3(ImageView muteImageView) {
        
		if (this.callManager.getAudioManagerService() != null) {
			callManager.getAudioManagerService().toggleMute();

			muteImageView.setSelected(callManager.getAudioManagerService().isMuted());
		}
	}
	
	/**
	 * Reports not muted when no audio service is available.
	 */
	public boolean isMuted3() {
	    
        if (this.callManager.getAudioManagerService() != null) {
            return callManager.getAudioManagerService().isMuted();
        }
        return false;
    }

	/**
	 * Only media type 3 offers are acted on, by posting one VideoOfferedTask on mainHandler.
	 */
	public void onVideoOffered(String sessionID, int mediaType) {

        Log.log("VideoCallController", " : onVideoOffered: videoMediaType=", mediaType,
            ", isAutoAcceptNextVideoOffer=", this.autoAcceptNextVideoOffer);
		if (mediaType == 3) {
			
			if (this.videoOfferTask == null) {
				this.videoOfferTask = new VideoOfferedTask(this);
				this.mainHandler.post(videoOfferTask);
			}

		}
	}
	
	public boolean getCameraSwitchable() {
		return this.cameraSwitchable;
	}
	
	/**
	 * Ignores callbacks for any other session and posts VideoViewHideTask for each one that
	 * matches. State 1 ends the pending period, finishes a pending create, turns a type-5 call
	 * into type 1 and may switch the view mode. State 2 either moves to the remaining call or
	 * posts termination handling. Other states only post the hide task.
	 */
	public void onSessionStateChanged(String sessionId, int newState) {

        Log.log("VideoCallController", " : onSessionStateChanged: sessionId=", sessionId,
				", newState=", newState);
		if (!isCurrentSession(sessionId)) {
			return;
		}

		mainHandler.post(new VideoViewHideTask((VideoCallFragment)viewRef.get()));
			
			if (newState == 1) {
				this.sessionPending = false;
                Log.log("VideoCallController", " : onSessionStateChanged: isVideoActive=",
								session.isVideoActive(), ", videoMedia=", session.getVideoMediaType());

				if (this.createVideoPending) {
					this.finalizeCreateSession();
				}
				
				if ((this.viewRef.get() != null) && (this.activityRef.get() != null) &&
						(this.getVideoType() == 5)) {
					this.setVideoType(1);
					((Activity)this.activityRef.get()).runOnUiThread(new VideoViewRefreshTask(this));
				}
				
				// The view mode moves to 1 when auto-show is on and the session has any video
				// direction, or, without auto-show, when the direction is 1.
				if (this.videoAutoShow && this.session.getVideoMediaType() != 0) {
					this.mainHandler.post(new ViewModeUpdateTask(1, ((VideoCallFragment)viewRef.get()), this));
				}
				else if (session.getVideoMediaType() == 1) {
					this.mainHandler.post(new ViewModeUpdateTask(1, ((VideoCallFragment)viewRef.get()), this)); 
				}

			}
			else if (newState == 2) {

                int responseCode = this.session.getResponseStatusCode();

                // isInCall after a termination means another call remains, which becomes the
                // current session.
                boolean hasbackgroundCall = VoiceCallHandler.getInstance().isInCall();

                Log.log("VideoCallController", " : onSessionStateChanged: terminated, responseCode=",
                        responseCode, ", isInCall=", hasbackgroundCall);
                if (hasbackgroundCall == true) {
                    this.session = VoiceCallHandler.getInstance().getForegroundCall2();
                    if (this.session != null) {
                        this.currentVideoSessionId = this.session.getSessionId();
                    }

                    boolean switchedBack = VoiceCallHandler.getInstance().isVideoCall(this.session);
                    if (switchedBack) {
                        this.callManager.getCallModel().setRemoteUri(this.session.getRemoteURI());
                        this.mainHandler.post(new CallEndTask(((VideoCallFragment)viewRef.get()), this));
                    }
                    else if (this.session != null) {
                        // If switching back fails, the remaining call is unheld by id. The session
                        // was reassigned from getCurrentSession above and may be null, in which
                        // case nothing is unheld.
                        VoiceCallHandler.getCallService().unholdCallWithId(session.getSessionId());
                    }

                    return;
                }

                // delay the handling while the session never became active
                if (this.sessionPending) {
                    // While sessionPending is still true, termination handling waits 500 ms;
                    // otherwise it is posted at once.
                    this.mainHandler.postDelayed(new SessionTerminatedTask(responseCode,
                            ((VideoCallFragment)viewRef.get()), this), 500L);
                }
                else {
                    this.mainHandler.post(new SessionTerminatedTask(responseCode,
                            ((VideoCallFragment)viewRef.get()), this));
                }

            }
	}

	/**
	 * Returns false when either id is null, and compares by string equality with the held
	 * session's id.
	 */
	public boolean isCurrentSession(String sessionId) {
		return sessionId != null && this.session != null
                && this.session.getSessionId().equals(sessionId);
	}

	/**
	 * Hides the video in-call screen and queues the dialer in-call screen with the same extras.
	 */
	public void notifyInCall(Bundle extras) {

		HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.VIDEO_INCALL.name(), false);
		HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), extras, true);
	}

	/**
	 * Returns true when the client settings brand equals beammeto_summit or when beammetoEnabled
	 * is set, and false when no settings exist.
	 */
	public boolean isBeammetoSummitEnabled(){
		StackConfig clientSettings = BeamApp.getClientSettings();
		return (clientSettings != null && "beammeto_summit".equals(clientSettings.brand)) ||
				(clientSettings != null && clientSettings.beammetoEnabled);
	}


	/**
	 * Returns false without an audio service; otherwise returns the service's own result.
	 */
	public boolean setAudioMode3(int mode) {
	    boolean ok = false;
		if (this.callManager.getAudioManagerService() != null) {
		    Log.log("VideoCallController", " : setAudioMode : mode=", mode);
		    ok = callManager.getAudioManagerService().setAudioMode(mode);
		}
		return ok;
	}
	
	/**
	 * Returns 0 when no audio service is available.
	 */
	public int getAudioMode3() {
	    if (this.callManager.getAudioManagerService() != null) {
	       return callManager.getAudioManagerService().getAudioMode();
	    }
	    return 0;
    }

	/**
	 * Read only when the session reaches state 1, to decide whether the view mode switches for any
	 * video direction.
	 */
	public void setVideoAutoShow(boolean show) {
		this.videoAutoShow = show;
	}

	public MMtelSession getSession() {
		return this.session;
	}

	public Handler getHandler() {
		return this.mainHandler;
	}

	/**
	 * A two-way video is held while the screen is away; a one-way video is dropped back to voice.
	 */
	public boolean isHoldOnPauseEnabled() {
		return bidirectional;
	}

	/**
	 * Session state 1 is the established call, as in onSessionStateChanged.
	 */
	public boolean isConnected() {
		return session != null && session.getState() == 1;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

    /**
     * Checks videoOnHold against the stack and clears it when neither the video nor the call
     * reports being held. It returns holdByMyself, which this check never changes.
     */
    public boolean isHoldByMyself() {
        Log.log("VideoCallController",
            ": isHoldByMyself: ", this.holdByMyself, ", voiceSession=", this.session);
        // validate the hold flag
        if (this.videoOnHold && this.session != null) {
            String voiceSessionId = this.session.getSessionId();
            boolean videoHold = VoiceCallHandler.getCallService()
                    .isVideoOnHold(voiceSessionId, false);
            boolean callHold = VoiceCallHandler.getInstance().isCallOnHold2(this.session);
            Log.log("VideoCallController", ": isHoldByMyself: isVideoOnHold: ", videoHold,
                    ", isCallOnHold=", callHold);
            // not valid
            if (!videoHold && !callHold) {
                Log.log("VideoCallController",
                        ": isHoldByMyself: ignore! the call is not on hold, so ignore the flag");
                this.videoOnHold = false;
            }
        }
		return this.holdByMyself;
	}

	public void setHoldByMyself(boolean isHold) {
        Log.log("VideoCallController", ": setHoldByMyself: isHoldByMyself=", isHold);
        this.holdByMyself = isHold;
	}


	public void setCallStateHelper(DeviceType helper) {
		this.callStateHelper = helper;
	}

	/**
	 * Returns -1 when no session is held; otherwise returns the session's live direction.
	 */
	public int getMediaDirection() {
        int mediaDirection = -1;
        if (this.session != null) {
            mediaDirection = this.session.getVideoMediaType();
        }
        Log.log("VideoCallController", ": getMediaDirection: mediaDirection=", mediaDirection);
		return mediaDirection;
	}

	/**
	 * Read by initAddLocalVideo; false there makes the capture view toggle camera after it is
	 * shown.
	 */
	public boolean getFrontCamera() {
		return this.frontCamera;
	}

	public void setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	public boolean getFullscreenFlag() {
		return fullscreenFlag;
	}

	public void setFullscreenFlag(boolean fullscreenFlag) {
		this.fullscreenFlag = fullscreenFlag;
	}

}
