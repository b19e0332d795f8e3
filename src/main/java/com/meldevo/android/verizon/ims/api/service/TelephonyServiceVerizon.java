package com.meldevo.android.verizon.ims.api.service;

import aa.com.summit.beam.utils.AvatarUtils;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.content.Intent;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Surface;

import com.meldevo.android.verizon.ims.api.ConfigurationVerizon;
import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.android.verizon.ims.api.controllers.CallInfo;
import com.meldevo.android.verizon.ims.api.controllers.SipMessage;
import com.meldevo.android.verizon.ims.api.listener.SipMediaCallListener;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksFeaturesVerizon;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksScaVerizon;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionVerizon;
import com.meldevo.android.verizon.ims.api.utils.MethodUtils;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.BuddyService;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.history.HistoryService;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.SupplementaryServices;
import oblafen.telephony.CallForwardControl;
import oblafen.telephony.SharedCallAppearanceController;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.CallEventListener;
import oblafen.telephony.TelephonyCallEventHandler;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.VideoShareService;

import verizon.net.sip.SipManager;
import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

public class TelephonyServiceVerizon extends TelephonyServiceAbstract {

	private static final String TAG = "TelephonyServiceVerizon";

	private final BroadworksFeaturesVerizon broadworksFeatures;
	/**
	 * Receives every call event this service is given by the stack; it is built once in the
	 * constructor from the history, video share and file transfer services.
	 */
	private final CallEventListener telephonyServiceCallbacks;
	private final OblafenClientVerizon oblafenClient;
	private final BuddyService buddyListService;
	/**
	 * Hold actions whose threads wait for a call to be reported locally held. Being a Vector, each
	 * add, remove and get made by caller threads and by onCallLocallyOnHold goes through a
	 * synchronized method; the capacity of 5 only sizes the backing array.
	 */
	private final Vector holdActionMutexList = new Vector(5);
	/**
	 * Value returned by getState: set to 4 by the constructor and to 0 by terminate; no other code
	 * here changes it.
	 */
	private int state;
	/**
	 * All live sessions in creation order, except that hold and unhold move a session to the end.
	 * It is wrapped as synchronized in the constructor and set to null by terminate.
	 */
	private List sessionList;
	private final BroadworksScaVerizon broadworksSca;
	/**
	 * Set by setSpeakerMode when there is no foreground call, and cleared by the next saveSession.
	 */
	private boolean createNextCallOnSpeaker;
	private final ConfigurationVerizon configurationVerizon;
	/**
	 * Plays the outgoing ringback in a loop; startRingToneOutgoing stops it before each play so
	 * only one loop runs at a time.
	 */
	private final AsyncPlayer outgoingCallPlayer = new AsyncPlayer("TelephonyService_outgoing_call");
	/**
	 * Number to URI pairs loaded from configuration by initUriConversionTable when onInit runs.
	 */
	private HashMap numberConversionTable;
	/*this int helps precompte the state of the telephony service.*/
	private static final int TEL_SERVICE_STATE_IDLE = 0;

	private static final int TEL_SERVICE_STATE_INCALL = 1;

	private static final int TEL_SERVICE_STATE_RINGING = 2;

	/**
	 * Last state sent to telephony listeners; refreshTelephonyServiceState compares against it so
	 * that listeners hear only real changes.
	 */
	private int telephonyServiceState = TEL_SERVICE_STATE_IDLE;
	
	/**
	 * buddyListService is the only collaborator not checked for null; it is handed on to each
	 * session's initSession. The event handler, the SCA controller and the feature controller are
	 * created here once and live as long as this service.
	 */
	public TelephonyServiceVerizon(OblafenClientVerizon client, ConfigurationVerizon configurationVerizon, HistoryService historyService, VideoShareService videoShareService, FileTransferSerializedService fileTransferService, BuddyService buddyListService) {
		super(client);

		if (client == null || configurationVerizon == null || historyService == null || videoShareService == null || fileTransferService == null) {
			throw new IllegalArgumentException("You must provide a OblafenClient and ConfigurationVerizon and HistoryService and VideoShareService and FileTransferSerializedService");
		}

		
		telephonyServiceCallbacks = new TelephonyCallEventHandler(client, this, historyService, videoShareService, fileTransferService);
		
		state = 4;
		
		this.buddyListService = buddyListService;
		this.configurationVerizon = configurationVerizon;
		oblafenClient = client;
		// Collections.synchronizedList makes each single add, remove, get and size call atomic
		// across threads.
		sessionList = Collections.synchronizedList(new ArrayList());
		// The current appearance of this controller supplies the line lists read by canMakeCall
		// and both line allocators.
		broadworksSca = new BroadworksScaVerizon(client, this);
		broadworksFeatures = new BroadworksFeaturesVerizon(client);		
	}

	/**
	 * Reports 0 whatever the sessions hold; per-call status comes from the foreground, background
	 * and ringing lookups instead.
	 */
	@Override
	public int getCallState() {
		Log.debug(new Object[]{
				"TelephonyServiceVerizon: getCallState: returns 0"
			});
		return 0;
	}

	/**
	 * Picks the call the user is talking to by scanning the sessions. A single session is returned
	 * as is; with several, the first one in call and not locally held wins at once, otherwise the
	 * last session in a setting-up state wins, and a locally held call is kept only while no
	 * setting-up state has been seen. Example: list [A locally held, B state 3] picks A and then
	 * replaces it with B; list [B state 3, A locally held] keeps B because the criteria flag
	 * blocks A.
	 */
	@Override
	public MMtelSession getForegroundCall() {

		MMtelSessionVerizon returnForegroundCall = null;
		if (sessionList != null && sessionList.size() > 0) {
			Log.debug(new Object[]{
					"TelephonyServiceVerizon: getCallState: sessionList.size= "+sessionList.size()
				});
			// No state is checked in this case, so even a held call or one in state 101 is
			// returned as foreground.
			if (sessionList.size() == 1) {
				//we know here that is the call object that we should use
				return (MMtelSession) sessionList.get(0);
			}
			//otherwise we need to use the sessionWithCriteria
			boolean criteriaMatched = false;
			// Iteration order matters: a later setting-up call replaces an earlier one, and hold
			// or unhold reordering moves sessions to the end of this order.
			for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
				MMtelSessionVerizon mMtelSessionVerizon = (MMtelSessionVerizon) iter.next();
				// A session with no media call is passed over here, so it can become foreground
				// only when it is the only session.
				SipMediaCall sipMediaCall = mMtelSessionVerizon.getSipMediaCall();
				if (sipMediaCall != null) {
					int state_ = sipMediaCall.getState();
					boolean isInCall = sipMediaCall.isInCall();
					int isOnHold = sipMediaCall.isOnHold();

					Log.debug(new Object[]{
							"TelephonyServiceVerizon: getCallState: sipMediaCall.state= "+state_+", uri=" , mMtelSessionVerizon.getRemoteURI()
						});
					Log.debug(new Object[]{
							"TelephonyServiceVerizon: getCallState: sipMediaCall: isInCall= "+isInCall
						});
					Log.debug(new Object[]{
							"TelephonyServiceVerizon: getCallState: sipMediaCall: isOnHold= "+isOnHold
						});
					Log.debug(new Object[]{
							"TelephonyServiceVerizon: getCallState: sipMediaCall: isIncoming= "+mMtelSessionVerizon.isIncoming()
						});

					//a call in state 101 that is not in call and not on hold is ignored
					if (state_ == 101 && !isInCall && isOnHold == 0) {
						Log.debug(new Object[]{
								"TelephonyServiceVerizon: getCallState: this sipMediaCall cannot be the one in foreground"
							});
						continue;
					}
					//a call that is in call and not on hold locally is THE call
					if (isInCall && (sipMediaCall.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_NOT_HOLD
							|| sipMediaCall.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_REMOTLY)) {
						returnForegroundCall = mMtelSessionVerizon;
						break;
					}
					if (state_ == 5 || state_ == 6
							|| state_ == 4 || state_ == 3
							|| (state_ == 0 && !mMtelSessionVerizon.isIncoming())) {
						//a call being set up is taken and we set the flag for the criteria
						criteriaMatched = true;
						returnForegroundCall = mMtelSessionVerizon;
					} else if (!criteriaMatched) {
						//and if there is a call on hold locally
						if (sipMediaCall.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_LOCALLY
							|| sipMediaCall.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_BOTH) {
							returnForegroundCall = mMtelSessionVerizon;
							//we continue the loop as there might be a matching call.
						}
					}
				}
			}

		}else{
			Log.debug(new Object[]{"TelephonyServiceVerizon: getCallState: sessionList is empty"});
		}

		Log.debug(new Object[]{"TelephonyServiceVerizon: getForegroundCall: returns "+returnForegroundCall});

		return returnForegroundCall;

	}

	/**
	 * Walks the list from the end and returns the first session that is not the foreground one, so
	 * after hold or unhold reordering the most recently moved other session wins. Example: [A, B,
	 * C] with C foreground returns B; a single session that is itself foreground gives null.
	 */
	@Override
	public MMtelSession getBackgroundCall() {
		MMtelSessionVerizon returnBackgroundCall = null;
		MMtelSession foregroundCall = getForegroundCall();
		if (sessionList != null && sessionList.size() > 0) {
			//we get the last session with state != foreground call
			for (int i = sessionList.size()-1; i >= 0; i--) {
				MMtelSessionVerizon mMtelSessionVerizon = (MMtelSessionVerizon) sessionList.get(i);
				// Compared by identity, which works because getForegroundCall returns an element
				// of this same list.
				if(mMtelSessionVerizon == foregroundCall) {
					continue;
				}
				if(mMtelSessionVerizon != null) {
					// we found a session that is different from foreground one.
					// This is our call in background
					returnBackgroundCall = mMtelSessionVerizon;
					break;
				}
			}

		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: getBackgroundCall: returns " + returnBackgroundCall});
		return returnBackgroundCall;
	}

	/**
	 * Ringing means a media call in state 3; the first matching session in list order is returned,
	 * or null if none.
	 */
	@Override
	public MMtelSession getRingingCall() {
		//we look for the session with state ringing
		MMtelSessionVerizon resultsSession = getSipSessionCallState(Arrays.asList(new Integer[]{3}));
		Log.debug(new Object[]{"TelephonyServiceVerizon: getRingingCall: returns " + resultsSession});
		return resultsSession;
	}


	/**
	 * Returns the first session, in list order, whose media state equals any value in callStates;
	 * sessions with no media call are passed over. Any exception during the scan is printed and
	 * whatever was found so far, usually null, is returned.
	 */
	private MMtelSessionVerizon getSipSessionCallState(List callStates) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSipSessionCallState: callStates = "+callStates});
		MMtelSessionVerizon result = null;
		try {
			//we look for the session with expected state (imcoming call)
			if (sessionList != null) {
				for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
					MMtelSessionVerizon currentCall = (MMtelSessionVerizon) iter.next();
					//we look for the sipMedia
					SipMediaCall sipMedia = currentCall.getSipMediaCall();
					if (sipMedia != null) {
						Log.debug("TelephonyServiceVerizon", ": getSipSessionCallState: sipMediaCall = ", sipMedia);
						// This local holds the media call's state and hides the service-level
						// state field inside the loop.
						int state = sipMedia.getState();
						//we compare that state with the list of possibilities
						for (Iterator iterator = callStates.iterator(); iterator.hasNext();) {
							Integer integer = (Integer) iterator.next();
							if (state == integer.intValue()) {
								result = currentCall;
								break;
							}

						}
						//and then to leave the loop we check if we did hit a sipMedia with the expected state
						if (result != null) {
							// Ends the outer scan at the first hit, so earlier sessions in the
							// list take precedence over later ones.
							break;
						}
					}
					//we look in the next call object otherwise
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSipSessionCallState: returns " + result});
		return result;
	}



	/**
	 * This returns the MMtelSessionVerizon corresponding to callId given in parameter
	 * @param callId the callId of the call we want to find corresponding MMtelSessionVerizon
	 * @return MMtelSessionVerizon
	 */
	public MMtelSessionVerizon getSessionWithRealCallId(String callId) {
		// Null or empty ids match nothing. The comparison is against each session's SIP call id,
		// not the session id used by getSessionWithId.
		if(sessionList != null && !TextUtils.isEmpty(callId)) {
		for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
			MMtelSessionVerizon session = (MMtelSessionVerizon) iter.next();
			if (callId.equals(session.getRealCallId())) {
				Log.debug("TelephonyServiceVerizon: getSessionWithRealCallId: callId=" + callId, ", session=", session);
				return session;
			}

		}
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSessionWithRealCallId: callId=", callId});
		return null;
	}

	/**
	 * Linear search on the id assigned to each MMtelSessionVerizon. Most public operations here
	 * start with this lookup, so a null or unknown id turns them into no-ops or makes them return
	 * false.
	 */
	@Override
	public MMtelSession getSessionWithId(String mCallId) {

		if (sessionList != null && mCallId != null) {
			for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
				MMtelSessionVerizon session = (MMtelSessionVerizon) iter.next();
				if (mCallId.equals(session.getSessionId())) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: getSessionWithId: sessionId = "+ mCallId, ", returns : " + session});
					return session;

				}

			}
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSessionWithId: sessionId = "+ mCallId, ", returns null"});
		return null;
	}


	/**
	 * Returns the first session whose SCA line index equals lineIndex; sessions receive a line
	 * index in makeCallInternal, takeMediaCall and mergeCall.
	 */
	public MMtelSession getSessionWithLineIndex(int lineIndex) {

		if (sessionList != null) {
			for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
				MMtelSessionVerizon session = (MMtelSessionVerizon) iter.next();
				if (lineIndex == session.getLineIndex()) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: getSessionWithLineIndex: lineIndex = "+ lineIndex, ", returns : " + session});
					return session;

				}

			}
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSessionWithLineIndex: lineIndex = "+ lineIndex, ", returns null"});
		return null;
	}

	/**
	 * Fills the ids in list order. Any exception while reading the list is printed and the array,
	 * possibly partly filled or still null, is returned.
	 */
	@Override
	public String[] getAllIds() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getAllIds"});
		String returnArray[] = null;
		try {
			returnArray = new String[sessionList.size()];
			for (int i = 0; i < sessionList.size(); i++) {
				MMtelSessionVerizon session = (MMtelSessionVerizon) sessionList.get(i);
				String currentSessionId = session.getSessionId();
				Log.debug("TelephonyServiceVerizon: getAllIds: session[=",Integer.valueOf(i),"]=",currentSessionId);
				returnArray[i] = currentSessionId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnArray;
	}

	/**
	 * The has checks recompute the underlying lookup every time, so their answers follow the
	 * current media states rather than a cached flag.
	 */
	@Override
	public boolean hasBackgroundCall() {
		boolean result = getBackgroundCall() != null;
		Log.debug(new Object[]{"TelephonyServiceVerizon: hasBackgroundCall: returns "+result});
		return result;

	}

	@Override
	public boolean hasRingingCall() {
		boolean result = getRingingCall() != null;
		Log.debug(new Object[]{"TelephonyServiceVerizon: getRingingCall: returns "+result});
		return result;
	}

	@Override
	public boolean hasForegroundCall() {
		boolean result = getForegroundCall() != null;
		Log.debug(new Object[]{"TelephonyServiceVerizon: hasForegroundCall: returns "+result});
		return result;
	}

	/**
	 * A call is allowed when the SIP manager's getCall returns -1 or multi-call is enabled;
	 * otherwise only when a foreground call exists and uri has the same username as that call's
	 * local URI. The appearance's line count then caps the result: reaching
	 * MAX_NUMBER_OF_LINES_AVAILABLE gives false whatever the first check said.
	 */
	@Override
	public boolean canMakeCall(String uri) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: canMakeCall: uri = "+uri});
		boolean canMakeCall = false;
		SipManager manager = this.oblafenClient.getSipManagerController().getSipManager();
		if (manager.getCall() == -1 || configurationVerizon.isMultiCallEnabled()) {
			canMakeCall = true;
		} else {
			MMtelSession mMtelSession = getForegroundCall();
			if (mMtelSession == null) {
				canMakeCall = false;
			} else {
				canMakeCall = Uri.isUsernameEqual(uri, mMtelSession.getLocalURI().toString());
			}
		}
		// we should check here if we can add anymore calls.
		ISharedCallAppearance currentSca = broadworksSca.getCurrentAppearance();
		IBroadworksLine[] broadWorksLines = null;
		if (currentSca != null) {
			broadWorksLines = currentSca.lines;
		}
		// A missing appearance or line array counts as zero lines, so the cap does not block in
		// that case.
		if (broadWorksLines == null) {
			broadWorksLines = new IBroadworksLine[0];
		}
		
		Log.debug(new Object[]{"TelephonyServiceVerizon: canMakeCall: currentSca.lines.length = "+ broadWorksLines.length});
		if (broadWorksLines.length >= MAX_NUMBER_OF_LINES_AVAILABLE) {
			// if we have that much lines, we cannot add anymore calls.
			canMakeCall = false;
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: canMakeCall: returns " + canMakeCall});
		return canMakeCall;
	}

	/**
	 * Uses the same test as isCallOnHold: only a locally held call can be resumed, and an unknown
	 * id gives false.
	 */
	@Override
	public boolean canUnholdCall(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: canUnholdCall: sessionId = "+ callId});
		boolean canUnhold = false;
		MMtelSessionVerizon session = (MMtelSessionVerizon) getSessionWithId(callId);
		if(session != null) {
			canUnhold = session.isLocallyOnHold();
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: canUnholdCall: returns "+canUnhold});
		return canUnhold;
	}

	/**
	 * Remote hold does not count here; only the session's local hold decides, which is the test
	 * the hold-before-acting steps in makeCallInternal, answerCall, unholdCallWithId and mergeCall
	 * apply to the foreground call.
	 */
	@Override
	public boolean isCallOnHold(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: isCallOnHold: sessionId = "+ callId});
		boolean toReturn = false;
		MMtelSessionVerizon session = (MMtelSessionVerizon)getSessionWithId(callId);
		if(session != null) {
			toReturn = session.isLocallyOnHold();
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: isCallOnHold: returns " + toReturn});
		return toReturn;
	}

	/**
	 * Only the 3pcc transcoding marker in extraHeader becomes a header, matched case-insensitively
	 * and sent with value true; other entries add nothing. A null extraHeader passes a null map,
	 * which makeCallInternal replaces with an empty one. The call type passed on is 0.
	 */
	@Override
	public MMtelSession makeCall(String uri, String callerName, boolean isVoiceOnly, String audioCodec, String[] extraHeader) {
		
		Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: uri = "+uri});
		HashMap extraHeaders = null;
		if (extraHeader != null) {
			extraHeaders = new HashMap();
			for (int i = 0; i < extraHeader.length; i++) {
				String currentHeader = extraHeader[i];
				Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: property=",currentHeader});
				if ("P-com.Transcoding-For-3pcc".equalsIgnoreCase(currentHeader)) {
					//we need to enable transcoding for this call.
					extraHeaders.put("P-com.Transcoding-For-3pcc", "true");
				}

			}
		}

		return makeCallInternal(uri, 0, configurationVerizon.getTimeOutCall(), extraHeaders);
	}
	
	/**
	 * The given headers go through as they are; a Call-Info entry among them bypasses line
	 * allocation in makeCallInternal.
	 */
	public MMtelSession makeCall(String uri, String callerName, HashMap headers) throws OblafenException {
		Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: uri = "+uri});
		return makeCallInternal(uri, 0, configurationVerizon.getTimeOutCall(), headers);
	}
	

	/**
	 * Uses call type 2 with the video timeout; localUri only appears in the log, and the only
	 * header sent is the Call-Info that makeCallInternal adds.
	 */
	@Override
	public MMtelSession makeVideoCall(String uri, String localUri) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: makeVideoCall: uri = "+ uri, ", localUri = "+localUri});
		return makeCallInternal(uri, 2, configurationVerizon.getTimeOutVideoCall(), null);
	}

	/**
	 * This creates the holdActionMutex associated to the call to hold for this new call.
	 * It is notified from {@link #onCallLocallyOnHold(String, String)} once the call is locally on hold.
	 * Note that when no such notification is received, the thread that waits on it stays blocked until the mutex gives up.
	 * @param sessionId The mMtelSession id that will be paused.
	 * @return The HoldActionMutex in question to unlock when a notification that the call has been locally on hold was received.
	 */
	private HoldActionMutex createHoldAction(String sessionId) {
		HoldActionMutex ret = new HoldActionMutex(this);
		ret.sessionId = sessionId;
		// The mutex has to be in the list before the caller awaits, since notifyHoldComplete
		// reaches only listed mutexes.
		holdActionMutexList.add(ret);
		return ret;
	}
	/**
	 * Removes the given hold action from the list of pending hold actions.
	 * @param holdActionToRem The hold action to remove.
	 */
	/* package */ final void removeHoldAction(HoldActionMutex holdActionToRem) {
		holdActionMutexList.remove(holdActionToRem);
	}


	/**
	 * Passes the held session id to every pending mutex, and each mutex decides whether it waits
	 * for that session; empty ids are ignored. Walking backwards keeps indices valid if a mutex
	 * removes itself through removeHoldAction while being notified.
	 */
	private void notifyHoldComplete(String sessionId) {
		//Notify all pending hold actions that this session is on hold
		try {
			if (!TextUtils.isEmpty(sessionId)) {
				for (int i = holdActionMutexList.size() - 1; i > -1; i--) {
					HoldActionMutex holdActionMutex = (HoldActionMutex) holdActionMutexList.get(i);
					holdActionMutex.notifyHoldComplete(sessionId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCallInfoHeader(int lineIndex) {
		String localUserUri = this.oblafenClient.getLocalUserUri();
		return "<sip:" + localUserUri + ">" + ";" + "appearance-index" + "=" + lineIndex;
	}

	/**
	 * Checks the number against the semicolon-separated prefixes in
	 * Client.AddPcomHeaderNumberList: with list 800;888, number 8005551234 matches on 800. An
	 * empty number or an empty list gives false.
	 */
	private boolean isPComHeaderRequired(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(number)) {
			String addPcomHeaderNumberList = oblafenClient.getConfig("Client.AddPcomHeaderNumberList");
			if (!TextUtils.isEmpty(addPcomHeaderNumberList)) {
				String numbers[] = addPcomHeaderNumberList.split(";");
				if (numbers != null) {
					int numbersLength = numbers.length;
					for (int i = 0; i < numbersLength; i++) {
						if (number.startsWith(numbers[i])) {
							return true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Places an outgoing call in a fixed order: reserve an SCA line unless the caller already set
	 * Call-Info, reduce sip: or tel: URIs to their username, add the transcoding header for
	 * configured prefixes, hold the current foreground call and wait, then start the media call.
	 * Returns null when no line is free or the stack gives no call, and in that case no session is
	 * saved.
	 */
	private MMtelSession makeCallInternal(String styledNumber, int callType, int timeOut, HashMap extraHeaders) {
		if (extraHeaders == null) {
			extraHeaders = new HashMap(1);
		}

		// A caller-supplied Call-Info keeps its own line; otherwise the first free line from 1 to
		// 3 is used, and -1 aborts the call before anything is sent.
		if (!extraHeaders.containsKey("Call-Info")) {
			int lineIndex = getAvailableLineIndexForOutgoingCall();
			if (lineIndex == -1) {
				Log.debug(new Object[]{"TelephonyServiceVerizon:makeCall: error: no available line, abort and return null"});
				return null;
			} else {
				extraHeaders.put("Call-Info", getCallInfoHeader(lineIndex));
			}
		}
		String number = styledNumber;
		// Example: sip:5551234@host becomes 5551234, so the emergency check and the prefix check
		// see the bare number.
		if (number != null
				&& (number.startsWith("sip:") || number.startsWith("tel:"))) {
			number = new Uri(number).getUsername();
		}

		// Only the exact string 911 after stripping takes the emergency path, and that path uses
		// neither the headers nor the timeout.
		boolean isE911Call = "911".equals(number);

		Log.debug("TelephonyServiceVerizon: makeCall: uri = " + number
				, ", callType = " + callType
				, ", timeOut = " + timeOut
				, ", isEmergency=", Boolean.valueOf(isE911Call));
		// p_com_headers

		if (isPComHeaderRequired(number)) {
			if (extraHeaders == null) {
				extraHeaders = new HashMap();
			}
			extraHeaders.put("P-com.EnableTranscoding", "true");
		}

		if (extraHeaders == null) {
			Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: extraHeaders=null"});
		} else {
			for (Iterator it = extraHeaders.keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: extraHeaders: "+key+"="+extraHeaders.get(key)});
			}
		}

		// The hold has to finish before the new call starts; this thread waits until
		// onCallLocallyOnHold reports the foreground session held.
		MMtelSessionVerizon foregroundCall = (MMtelSessionVerizon)getForegroundCall();
		if (foregroundCall != null) {
			String foregroundSessionId = foregroundCall.getSessionId();
			if (!isCallOnHold(foregroundSessionId)) {
				boolean willBePutOnHold = holdCallWithId(foregroundSessionId);
				Log.debug("TelephonyServiceVerizon: makeCall: holding foreground call: isHoldInProgress=", Boolean.valueOf(willBePutOnHold));
				if (willBePutOnHold) {
					
					//Create hold action mutex and wait on it
					HoldActionMutex holdActionMutex = createHoldAction(foregroundSessionId);

					//Released in onCallLocallyOnHold(String, String)
					holdActionMutex.await();
				}
			}
		}

		Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: place call"});
		SipManager sipManager = oblafenClient.getSipManagerController().getSipManager();
		// The listener starts out with the dialed number; its session id is filled in after
		// saveSession, once a media call exists.
		SipMediaCallListener sipListener = new SipMediaCallListener(this, number);

		SipMediaCall sipMediaCall = null;

		try {
			if (isE911Call) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: place emergency call"});
				sipMediaCall = sipManager.makeEmergencyCall(sipListener);
			} else {

				if (extraHeaders == null) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: place call, no headers"});
					sipMediaCall = sipManager.makeMediaCall(number, sipListener, callType, timeOut);
				} else {
					Log.debug(new Object[]{"TelephonyServiceVerizon: makeCall: place call, extra headers"});
					sipMediaCall = sipManager.makeMediaCall(number, sipListener, callType, timeOut, extraHeaders);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

			// on an exception from the api, no session is created for the call

			Log.debug(new Object[]{TAG + ": makeCall: sipMediaCall exception is the api. Try to handle the call with native phone"});

		}

		Log.debug("TelephonyServiceVerizon: makeCall: sipMediaCall=", sipMediaCall);
		MMtelSessionVerizon mMtelSession = null;
		if (sipMediaCall != null) {
			// Read before saveSession adds the new call, so it tells whether any call was in call
			// before this one.
			boolean isPreviousStateIdle = isCallIdle();
			mMtelSession = saveSession(sipMediaCall, number);
			sipListener.setSessionId(mMtelSession.getSessionId());
			mMtelSession.initSession(false, buddyListService, this);

			if (extraHeaders != null) {
				String callInfoHeader = (String) extraHeaders.get("Call-Info");
				if (extraHeaders.containsKey("Call-Info")) {
					// Recovers the line from the header actually sent, so a caller-supplied
					// Call-Info also sets the session's line; a parse failure gives -1 and the
					// line is left unset.
					int lineIndex = getLineIndex(callInfoHeader);
					if (lineIndex > 0) {
						mMtelSession.setLineIndex(lineIndex);
					}
				}
			}
			Log.debug("TelephonyServiceVerizon: makeCall: isPreviousStateIdle=", Boolean.valueOf(isPreviousStateIdle));
			if (isPreviousStateIdle) {
				//the notification should go from the idle state to the incall state.
				refreshTelephonyServiceState();
			}
		}
		return mMtelSession;
	}

	/**
	 * Any exception while parsing the attribute or the number is printed and gives -1.
	 */
	private int getLineIndex(String callInfoHeader) {
		int lineIndex = -1;
		String lineIndexValue = null;
		try {
			lineIndexValue = SipMessage.parseHeaderAttribute(callInfoHeader, "appearance-index");
			lineIndex = Integer.parseInt(lineIndexValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lineIndex;
	}

	/**
	 * Wraps the media call in a new session and appends it to the list; every call path goes
	 * through here. The first session of an empty list is unmuted if the stack created it muted,
	 * and any pending speaker request is cleared.
	 */
	private MMtelSessionVerizon saveSession(SipMediaCall sipMediaCall, String uri) {
		String callId = sipMediaCall.getCallId();
		Log.debug(new Object[]{"TelephonyServiceVerizon: saveSession: sipMediaCall = "+sipMediaCall
				, ", uri = " + uri
				+ ", callId=" + callId});
		MMtelSessionVerizon mMtelSession = new MMtelSessionVerizon(sipMediaCall, uri);
		// Only a call saved into an empty list is unmuted; later calls keep whatever mute state
		// the stack gave them.
		if (sessionList.isEmpty() && sipMediaCall != null) {
			if (sipMediaCall.isMuted()) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: saveSession: sipMediaCall is muted by default, un mute it"});
				sipMediaCall.toggleMute();
			}
		}
		if (createNextCallOnSpeaker) {
			//the speaker is not switched on here, the pending request is only cleared
			Log.debug(new Object[]{"TelephonyServiceVerizon: saveSession: set call on speaker"});
			createNextCallOnSpeaker = false;
		}

		sessionList.add(mMtelSession);
		Log.debug("TelephonyServiceVerizon: saveSession: sessionList.size= ", Integer.valueOf(sessionList.size()));
		return mMtelSession;

	}

	/**
	 * Parses Telephony.NumberConversionTable as comma-separated number=uri pairs:
	 * 123=sip:a@h,456=sip:b@h gives two entries, while an entry without exactly one equals sign,
	 * such as a=b=c, is skipped. The table is rebuilt empty on each call, and an exception is
	 * printed, keeping the entries added so far.
	 */
	private void initUriConversionTable() {
		try {
			numberConversionTable = new HashMap(10);
			String numberConversionTableStr = oblafenClient.getConfig("Telephony.NumberConversionTable");
			if (numberConversionTableStr != null && numberConversionTableStr.length() > 0) {
				String[] entryList = numberConversionTableStr.split(",");
				if (entryList != null) {
					for (int i = 0; i < entryList.length; i++) {
						String[] entryArray = entryList[i].split("=");
						if (entryArray != null && entryArray.length == 2) {
							String number = entryArray[0];
							String uri = entryArray[1];
							Log.debug(new Object[]{"TelephonyServiceImpl: initUriConversionTable: adding  ", number, " -> ", uri});
							numberConversionTable.put(number, uri);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * terminateExisting is only logged; the private answerCall holds an active call rather than
	 * ending it.
	 */
	@Override
	public void answerCall(boolean terminateExisting, boolean acceptAsVoiceOnly) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: answerCall: terminateExisting = " + terminateExisting,
														  ", acceptAsVoiceOnly = " + acceptAsVoiceOnly});
		answerCall(acceptAsVoiceOnly);
	}

	/**
	 * Always answers with full media; videoMode only appears in the log.
	 */
	@Override
	public void answerCall(boolean terminateExisting, int videoMode) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: answerCall: terminateExisting = " + terminateExisting,
														  ", videoMode = " + videoMode});
		answerCall(false);
	}

	/**
	 * Answers the first session in state 3. If a different session is foreground, in call and not
	 * locally held, it is held first and this thread waits for the hold to be confirmed before
	 * answering. With no ringing call nothing happens.
	 */
	private void answerCall(boolean audioOnly) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: answerCall"});
		MMtelSessionVerizon mMTelSessionRing =  getSipSessionCallState(Arrays.asList( new Integer[]{3}));

		if (mMTelSessionRing != null) {
			String ringingCallSessionId = mMTelSessionRing.getSessionId();
			MMtelSessionVerizon foregroundCall = (MMtelSessionVerizon)getForegroundCall();
			if (foregroundCall != null) {
				String foregroundCallSessionId = foregroundCall.getSessionId();
				if (!ringingCallSessionId.equals(foregroundCallSessionId)) {
					if (foregroundCall.isInCall() && !isCallOnHold(foregroundCallSessionId)) {
						boolean willBePutOnHold = holdCallWithId(foregroundCallSessionId);
						Log.log("TelephonyServiceVerizon: answerCall: isHoldActionInProgress=",
								Boolean.valueOf(willBePutOnHold));
						if (willBePutOnHold) {
							
							//Create hold action mutex and wait on it
							HoldActionMutex holdActionMutex = createHoldAction(foregroundCallSessionId);

							//Released in onCallLocallyOnHold(String, String)
							holdActionMutex.await();
						}
					}
				}
			}

			SipMediaCall sipMedia = mMTelSessionRing.getSipMediaCall();
			if (sipMedia != null) {
				if (audioOnly) {
					Log.log(new Object[]{"TelephonyServiceVerizon: answerCallAudioOnly: invoke answerCall()"});
					sipMedia.answerCallAudioOnly(configurationVerizon.getTimeOutAnswerCall());
				} else {
					Log.log(new Object[]{"TelephonyServiceVerizon: answerCall: invoke answerCall()"});
					sipMedia.answerCall(configurationVerizon.getTimeOutAnswerCall());
				}
			}

		}
	}

	/**
	 * Reads the line index of an incoming call from the Call-Info header of the INVITE.
	 * If the header is missing, the first available SCA line is used.
	 * When no line can be found, the result is marked for auto reject.
	 * @return IncomingCallLineIndex
	 */
	private IncomingCallLineIndex getIncomingCallLineIndex(Intent callIntent) {
		IncomingCallLineIndex result = null;

		if (callIntent != null) {
			try {
				// The raw INVITE arrives in the sip_content extra; without it the result falls
				// through to an auto-reject value.
				String sipContent = callIntent.getStringExtra("sip_content");
				if (!TextUtils.isEmpty(sipContent)) {
					SipMessage sip = SipMessage.parse(sipContent);
					String appearance = sip.getHeaderAttribute("Call-Info", "appearance-index");
					Log.debug(new Object[]{"TelephonyServiceVerizon: getIncomingCallLineIndex: appearance=", appearance});
					if (appearance != null) {
						// A non-numeric appearance throws here, the catch leaves result null, and
						// the call ends up marked for auto reject.
						int lineIndex = Integer.parseInt(appearance);
						int availableLineIndex = getAvailableLineIndexForIncomingCall(lineIndex);
						Log.debug("TelephonyServiceVerizon: getIncomingCallLineIndex: availableLineIndex=",
								Integer.valueOf(availableLineIndex));
						if (availableLineIndex == -1) {
							//in this case we wont consider the incoming call.
							result = new IncomingCallLineIndex(true);
							return result;

						} else if ( availableLineIndex == 0) {
							//the incoming line index is kept as it is
							result = new IncomingCallLineIndex(lineIndex, false, sip);
						} else {
							//we create a result that holds both information and to detect that an
							//adaptation of the call info should be done
							result = new IncomingCallLineIndex(availableLineIndex, true, sip, lineIndex);
						}
					} else {
						// Without Call-Info the line defaults to 1 and is replaced by the SCA's
						// first available line; the result is built with the flag set to true, as
						// in the moved-line case, and marked as lacking Call-Info so a header can
						// be forged from the From header.
						int availableLineIndex = 1;
						if (broadworksSca != null) {
							availableLineIndex = broadworksSca.getFirstAvailableLine();
						}
						Log.debug("TelephonyServiceVerizon: getIncomingCallLineIndex: availableLineIndex=",
								Integer.valueOf(availableLineIndex));
						result = new IncomingCallLineIndex(availableLineIndex, true, sip);
						result.isCallInfoMisisngFromInvite = true;
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null input, missing content or any exception ends here as an auto-reject result.
		if (result == null) {
			result = new IncomingCallLineIndex(true);
		}

		return result;
	}

	private String getCallInfoHeaderForIncomingCall(IncomingCallLineIndex result) {
		String toReturn = null;
		if (result != null) {
			boolean hasBeenChanged = result.hasBeenChanged;
			try {
				if (hasBeenChanged) {

					//the line index has changed, so a new call info header is forged
					//from the one in the invite message (or from the From header)
					SipMessage sip = result.sip;
					String appearance = sip.getHeaderAttribute("Call-Info", "appearance-index");
					Log.debug(new Object[]{TAG + ": getCallInfoHeaderForIncomingCall: appearance=", appearance
						});
					if (appearance != null) {
						String callInfoHeaderValue = sip.getHeaderValue("Call-Info");
						String indexToFind = "appearance-index" + "=" + result.inviteMessageLineIndex;
						String newIndex = "appearance-index" + "=" + result.lineIndex;
						// replace changes every occurrence of the old pair; if the pair is absent
						// the header comes back unchanged.
						String newCallInfoHeader = callInfoHeaderValue
								.replace(indexToFind, newIndex);
						toReturn = newCallInfoHeader;
					} else {
						String fromHeaderValue = sip.getHeaderValue("From");
						int startIndexOfHeader = fromHeaderValue.indexOf("<");
						int endIndexOfHeader = fromHeaderValue.indexOf(">") + 1;
						// The From value must have text after the closing bracket; otherwise null
						// is returned and no header is forged.
						if (fromHeaderValue.length() > endIndexOfHeader) {
							String callInfoHeaderValue = fromHeaderValue.substring(startIndexOfHeader, endIndexOfHeader);
							//here we know that we may have other parameters at the end of the from header,
							//we cut it in order to cleanify the header
							if (callInfoHeaderValue.contains(";")) {
								callInfoHeaderValue = callInfoHeaderValue.substring(0, callInfoHeaderValue.indexOf(";"));
								//we also have to reappend the ">" character
								callInfoHeaderValue += ">";
							}
							callInfoHeaderValue += ";appearance-index=" + result.lineIndex;
							Log.debug(new Object[]{TAG + ": getCallInfoHeaderForIncomingCall: callInfoHeaderValue=", callInfoHeaderValue
								});
							toReturn = callInfoHeaderValue;
						} else {
							Log.debug(new Object[]{TAG + ": getCallInfoHeaderForIncomingCall: return null"
								});
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return toReturn;
	}

	private int getConferenceLine(String callId1, String callId2) {

		int lineIndex = 0;
		if (isConferenceCall(callId1) || isConferenceCall(callId2)) {
			Log.log(TAG,"getConferenceLine: one line is a conf");
			return lineIndex;
		}
		//a second call on line 1 to 3 gets the conference line 4 to 6
		int lineIndex2 = broadworksSca.getScaLineIndex(callId2);
		if (lineIndex2 > 0 && lineIndex2 < 4) {
			lineIndex = lineIndex2 + 3;
		} else {
			Log.log(TAG,"getConferenceLine: default case");
		}

		return lineIndex;

	}

	private int getAvailableLineIndexForOutgoingCall() {
		BroadworksScaVerizon broadworksSca_ = (BroadworksScaVerizon)getBroadworksSca();
		ISharedCallAppearance currentSca = broadworksSca_.getCurrentAppearance();
		int nextAvailableLine = -1;
		if (currentSca != null) {
			IBroadworksLine[] currentSCALines = currentSca.lines;
			if (currentSCALines != null) {
				boolean[] lines = { true, true, true };

				for (IBroadworksLine bwLine : currentSCALines) {
					Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForOutgoingCall: call exists on line ",
							Integer.valueOf(bwLine.lineIndex));
					if ((bwLine.lineIndex > 0) && (bwLine.lineIndex < 7)) {
						lines[((bwLine.lineIndex - 1) % 3)] = false;
					}
				}

				if (lines[0]) {
					nextAvailableLine = 1;
				} else if (lines[1]) {
					nextAvailableLine = 2;
				} else if (lines[2]) {
					nextAvailableLine = 3;
				}

			}
		}

		Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForOutgoingCall: nextAvailableLine=",
				Integer.valueOf(nextAvailableLine));
		return nextAvailableLine;
	}

	/**
	 * This gets the line for an incoming call invite message with a given line index.
	 * here, if we return -1, the call is rejected,
	 * 0 if the incoming line is kept,
	 * otherwise the next available line number.
	 */
	private int getAvailableLineIndexForIncomingCall(int incomingLineIndex) {
		int availableLineIndex = -1;
		// Indices above MAX_NUMBER_OF_LINES_AVAILABLE are refused outright, while zero or negative
		// ones are kept because they name no known line.
		if (incomingLineIndex > MAX_NUMBER_OF_LINES_AVAILABLE) {
			Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForIncomingCall: reject call, line index is too high: ",
					Integer.valueOf(incomingLineIndex));
			return availableLineIndex;
		}
		if (incomingLineIndex < 1) {
			Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForIncomingCall: incoming line is unknown, keep current line: ",
					Integer.valueOf(incomingLineIndex));
			return 0;
		}

		BroadworksScaVerizon broadworksSca_ = (BroadworksScaVerizon)getBroadworksSca();
		ISharedCallAppearance currentSca = broadworksSca_.getCurrentAppearance();

		if (currentSca != null) {
			IBroadworksLine[] currentSCALines = currentSca.lines;
			if (currentSCALines != null) {
				boolean[] lines = { true, true, true };

				for (IBroadworksLine bwLine : currentSCALines) {
					Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForIncomingCall: call exists on line ",
							Integer.valueOf(bwLine.lineIndex));
					if ((bwLine.lineIndex > 0) && (bwLine.lineIndex < 7)
							&& bwLine.lineIndex != incomingLineIndex) { //excluded incoming line index
						lines[((bwLine.lineIndex - 1) % 3)] = false;
					}
				}

				if (lines[((incomingLineIndex - 1) % 3)]) {
					availableLineIndex = 0; // keep current line index
				} else if (lines[0]) { // this indicate that the line is not available let' assign a new line
					availableLineIndex = 1;
				} else if (lines[1]) {
					availableLineIndex = 2;
				} else if (lines[2]) {
					availableLineIndex = 3;
				}
				return availableLineIndex;
			}

		}
		// With no appearance or no line array the incoming line is kept.
		Log.debug("TelephonyServiceVerizon: getAvailableLineIndexForIncomingCall: default handling, keep current line");
		return 0; // keep current line index

	}

	/**
	 * Parses the same sip_content extra as the line logic and returns the caller identity, or null
	 * when the content is missing or parsing throws.
	 */
	private String getIncomingInviteCallerId(Intent intent) {
		String callerId = null;
		if (null != intent) {
			try {

				String sipContent = intent.getStringExtra("sip_content");
				if (!TextUtils.isEmpty(sipContent)) {
					SipMessage sip = SipMessage.parse(sipContent);
					if (sip != null) {
						callerId = sip.getCallerIdentity();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return callerId;
	}

	/**
	 * Accepts an incoming call from the intent: it works out the SCA line, takes the media call
	 * from the stack, then either rejects it or saves a session and raises onRinging. A rewritten
	 * Call-Info is sent only when the INVITE had none; a call whose line had to be moved while the
	 * INVITE carried Call-Info is rejected, as is one whose line could not be determined.
	 */
	@Override
	public void takeMediaCall(Intent callIntent) {

		boolean setPending = false;
		Log.debug("TelephonyServiceVerizon: takeMediaCall: intent=", callIntent);
		Log.logIntent(callIntent);
		try {
			Log.logIntent(callIntent);

			IncomingCallLineIndex result = getIncomingCallLineIndex(callIntent);
			String newCallInfoHeader = getCallInfoHeaderForIncomingCall(result);

			String incomingCallerId = getIncomingInviteCallerId(callIntent);
			SipMediaCallListener sipListener = new SipMediaCallListener(this, null);
			SipMediaCall sipMediaCall = null;
			Log.debug("TelephonyServiceVerizon: takeMediaCall: newCallInfoHeader=",newCallInfoHeader);
			Log.debug("TelephonyServiceVerizon: takeMediaCall: incomingCallLineIndex=", result);
			Log.debug("TelephonyServiceVerizon: takeMediaCall: incomingLineIndex.isCallInfoMisisngFromInvite=",
					Boolean.valueOf(result.isCallInfoMisisngFromInvite));

			if (newCallInfoHeader != null) {
				if (!result.isCallInfoMisisngFromInvite) { //else we do nothing as there is no call info header
					//force the call to be rejected
					Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: NEW CONF LOGIC: reject incoming call"
						});
					result.autoReject = true;

				}
			}

			if (newCallInfoHeader != null && !result.autoReject) {
				//in that case, the call info header was in the invite message but have been changed
				//to be more adapted to the incoming call line
				HashMap extraHeaders = new HashMap();
				extraHeaders.put("Call-Info", newCallInfoHeader);
				sipMediaCall = oblafenClient.getSipManagerController().getSipManager()
						.takeMediaCall(callIntent, sipListener, extraHeaders);

			} else {
				sipMediaCall = oblafenClient.getSipManagerController().getSipManager()
						.takeMediaCall(callIntent, sipListener);

			}
			// A null media call means the stack did not take the call; nothing is saved and
			// nothing is rejected.
			if (null == sipMediaCall) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: sipMediaCall is null, abort"});
			} else {
				if (result.autoReject) {
					sipMediaCall.rejectCall(configurationVerizon.getTimeOutAnswerCall());
					Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: auto reject incoming call, line index is not available or out of range"});
				} else {
					SipProfile[] peerProfiles = null;
					String uri = null;
					Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: profile: incomingCallerId="+incomingCallerId});
					peerProfiles = sipMediaCall.getPeerProfile();
					if (null != peerProfiles) {
							for (SipProfile sipProfile : peerProfiles) {
								Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: profile: uri="+sipProfile.getUriString()});
							}
					}
					// The ended check and the session save happen under the listener's lock; a
					// call that the listener already saw end is not saved, so no entry is added
					// for it.
					synchronized (sipListener) {
						//Consider that we call this from the listener
						boolean onCallEndedInvoked = sipListener.isOnCallEndedInvoked();
						setPending = !onCallEndedInvoked;
						Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: isOnCallEndedInvoked="+onCallEndedInvoked});
						if (!setPending) {
							Log.debug(new Object[]{"TelephonyServiceVerizon: takeMediaCall: the call is canceled already, ignore it"});
						} else {
							// The first peer profile's URI becomes both the session's remote URI
							// and the listener's URI.
							uri = peerProfiles[0].getUriString();
							MMtelSessionVerizon mMtelSession = saveSession(sipMediaCall, uri);
							if (!TextUtils.isEmpty(incomingCallerId)) {
								mMtelSession.setRemoteDisplayName(incomingCallerId);

							}
							// Only a positive line index is stored on the session.
							if (result != null && result.lineIndex > 0) {
								mMtelSession.setLineIndex(result.lineIndex);
							}

							//we assign it a pending custom id here
							sipListener.setSessionId(mMtelSession.getSessionId());
							sipListener.setUri(uri);
							mMtelSession.initSession(true, buddyListService, this);
						}
					}
					// onRinging is raised outside the lock, after the session and its id are in
					// place, so a handler can look the session up by id.
					if (setPending) {
						sipListener.onRinging(sipMediaCall, sipMediaCall.getPeerProfile()[0]);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Not supported here; the request is handed to MethodUtils' not-implemented handler.
	 */
	@Override
	public void answerAsRegularCall() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: answerAsRegularCall"});
		MethodUtils.redirectToNotImplementedMethod(TAG, "answerAsRegularCall");
	}

	/**
	 * Rejects the first ringing session with the answer timeout; with no ringing call it does
	 * nothing.
	 */
	@Override
	public void rejectCall() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: rejectCall"});
		MMtelSessionVerizon mMTelSessionRing = (MMtelSessionVerizon)  getRingingCall();
		if (mMTelSessionRing != null) {
			SipMediaCall sipMedia = mMTelSessionRing.getSipMediaCall();
			if (sipMedia != null) {
				int timeoutRejectCall = this.configurationVerizon.getTimeOutAnswerCall();
				Log.debug("TelephonyServiceVerizon: rejectCall: invoking rejectCall: timeout=",
					Integer.valueOf(timeoutRejectCall));
				sipMedia.rejectCall(timeoutRejectCall);
			}

		}

	}

	/**
	 * A call in state 3, the state getRingingCall treats as ringing, is rejected; any other state
	 * is ended. This method does not remove the session from the list.
	 */
	@Override
	public void hangUpCallWithId(String callId) {
		MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon) getSessionWithId(callId);
		Log.debug("TelephonyServiceVerizon: hangUpCallWithId: sessionId = "+ callId, ", mMtelSession=", mMtelSession);
		if (mMtelSession != null) {
			SipMediaCall sipCall = mMtelSession.getSipMediaCall();
			if (sipCall != null) {
				if (sipCall.getState() == 3) {
					//a ringing call is rejected
					int timeoutRejectCall = configurationVerizon.getTimeOutAnswerCall();
					Log.debug("TelephonyServiceVerizon: hangUpCallWithId: rejectCall(): timeout=",
							Integer.valueOf(timeoutRejectCall));
					sipCall.rejectCall(timeoutRejectCall);
				} else {
					Log.debug(new Object[]{"TelephonyServiceVerizon: hangUpCallWithId: endCall()"});
					sipCall.endCall();
				}	
			}
		}
	}

	/**
	 * Returns true once a hold has been requested for a session that is in call, not once it is
	 * held; callers then wait on a hold action for onCallLocallyOnHold. The session moves to the
	 * list end first, which makes it a background candidate.
	 */
	@Override
	public boolean holdCallWithId(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: holdCallWithId: sessionId = "+ callId});
		MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon) getSessionWithId(callId);
		boolean returnValue = false;
		if (mMtelSession != null) {
			SipMediaCall sipMedia = mMtelSession.getSipMediaCall();
			Log.debug(new Object[]{"TelephonyServiceVerizon: holdCallWithId: sipMediaCall= "+sipMedia});
			if (sipMedia != null) {
				if (sipMedia.isInCall()) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: holdCallWithId: sipMediaCall.isInCall()="+ sipMedia.isInCall()});
					int timeOutHold = configurationVerizon.getTimeOutHoldCall();
					Log.debug("TelephonyServiceVerizon: holdCallWithId: isInCall: holding sipMediaCall: timeout=",
								Integer.valueOf(timeOutHold));
					reorderSessionList(mMtelSession);
					mMtelSession.setOnHold(timeOutHold);
					returnValue = true;
				}
			}
			return returnValue;
		} else {
			return false;
		}
	}

	/**
	 * Before resuming, another foreground call that is not locally held is held and waited for, so
	 * the resumed call does not overlap an active one. The target is resumed only when held
	 * locally or both ways; it moves to the list end and resumes with the unhold timeout.
	 */
	@Override
	public boolean unholdCallWithId(String callId) {

		boolean returnValue = false;
		Log.debug(new Object[]{"TelephonyServiceVerizon: unholdCallWithId: sessionId = "+callId});
		if (TextUtils.isEmpty(callId)) {
				return false;
		}
		MMtelSessionVerizon mMtelSessionForegroundCall = (MMtelSessionVerizon)getForegroundCall();
		if (mMtelSessionForegroundCall != null) {
			String foregroundCallSessionId = mMtelSessionForegroundCall.getSessionId();
			if (!foregroundCallSessionId.equals(callId) && !isCallOnHold(foregroundCallSessionId)) {
				boolean willBePutOnHold = holdCallWithId(foregroundCallSessionId);
				Log.debug(new Object[]{"TelephonyServiceVerizon: unholdCallWithId: hold foregroundCall: isHoldInProgress="+willBePutOnHold});
				if (willBePutOnHold) {
					
					//Create hold action mutex and wait on it
					HoldActionMutex holdActionMutex = createHoldAction(foregroundCallSessionId);

					//Released in onCallLocallyOnHold(String, String)
					holdActionMutex.await();
				}
			}
		}
		MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon)getSessionWithId(callId);
		SipMediaCall sipMedia = getSipMediaCall(callId);

		// mMtelSession is non-null whenever sipMedia is, since both come from the same session
		// lookup.
		if (sipMedia != null && (sipMedia.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_LOCALLY || sipMedia.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_BOTH)) {
			int timeOutHold = configurationVerizon.getTimeOutUnHoldCall();
			Log.debug("TelephonyServiceVerizon: unholdCallWithId: invoke continueCall: timeout=",
							Integer.valueOf(timeOutHold));
			reorderSessionList(mMtelSession);
			mMtelSession.continueHold(timeOutHold);
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Moves the given session to the end of the session list.
	 * @param mMtelSession the session to move
	 */
	private void reorderSessionList(MMtelSessionVerizon mMtelSession) {
		// Removing and then adding gives the session the last position, which getBackgroundCall
		// and the setting-up rule in getForegroundCall read.
		sessionList.remove(mMtelSession);
		sessionList.add(mMtelSession);
	}

	/**
	 * Holds only the video stream; false means no session or no media call for the id.
	 */
	@Override
	public boolean holdVideoCallWithId(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: holdVideoCallWithId: sessionId = "+ callId});
		SipMediaCall sipMedia = getSipMediaCall(callId);
		if (sipMedia != null) {
			sipMedia.holdVideo();
		} else {
			return false;
		}
		return true;
	}


	@Override
	public boolean unholdVideoCallWithId(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: unholdVideoCallWithId: sessionId = "+ callId});
		SipMediaCall sipMedia = getSipMediaCall(callId);
		Log.debug(new Object[]{"TelephonyServiceVerizon: unholdVideoCallWithId: sipMediaCall = "+ sipMedia});
		if (sipMedia != null) {
			sipMedia.continueVideo();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Answers from the call-wide hold state, true when held locally or both ways; onRemoteVideo
	 * only appears in the log.
	 */
	@Override
	public boolean isVideoOnHold(String callId, boolean onRemoteVideo) {

		SipMediaCall sipMedia = getSipMediaCall(callId);
		boolean returnValue = false;
		if (sipMedia != null) {

			if (sipMedia.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_LOCALLY || sipMedia.isOnHold() ==  MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_BOTH ){
				returnValue =  true;
			}
		}

		Log.debug("TelephonyServiceVerizon: isVideoOnHold: sessionId = "+ callId
				, ", remoteMedia = "+onRemoteVideo
				, ", returns "+returnValue);
		return returnValue;
	}

	/**
	 * Privacy is fixed at 0, and setCallPrivacy only logs the requested level.
	 */
	@Override
	public int getCallPrivacy() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getCallPrivacy"});
		return 0;
	}

	@Override
	public void setCallPrivacy(int privacyLevel) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: setCallPrivacy: callPrivacy = "+privacyLevel});

	}

	/**
	 * Accepts the pending change request with the answer timeout; true only means a media call was
	 * found for the id.
	 */
	@Override
	public boolean acceptVideoOffer(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: acceptVideoOffer: sessionId = "+callId});
		SipMediaCall sipMedia = getSipMediaCall(callId);
		boolean returnValue = false;
		if (sipMedia == null) {
			return returnValue;
		} else {
			sipMedia.acceptChangeRequest(configurationVerizon.getTimeOutAnswerCall());
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Calls setCamera(-1, null) on the media call; false is returned only when no media call
	 * exists for the id.
	 */
	@Override
	public boolean removeVideo(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: removeVideo: sessionId = "+callId});

		SipMediaCall sipMediaCall = getSipMediaCall(callId);
		if(sipMediaCall != null) {
			sipMediaCall.setCamera(-1, (Surface)null);
			return true;
		}
		return false;
	}

	/**
	 * Calls changeCall(0) on the media call; an unknown id does nothing.
	 */
	@Override
	public void cancelOutgoingOffer(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: cancelOutgoingOffer: sessionId = "+callId});
		
		SipMediaCall sipMediaCall = getSipMediaCall(callId);
		if(sipMediaCall != null) {
			sipMediaCall.changeCall(0);
		}
	}

	/**
	 * Rejects at the media call, then lets the session update its own video offer state; each step
	 * runs only if its object exists.
	 */
	@Override
	public void rejectVideoOffer(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: rejectVideoOffer: sessionId = "+callId});
		
		SipMediaCall sipMediaCall = getSipMediaCall(callId);
		if(sipMediaCall != null) {
			sipMediaCall.rejectChangeRequest(configurationVerizon.getTimeOutAnswerCall());
		}
		
		MMtelSessionVerizon session = (MMtelSessionVerizon) getSessionWithId(callId);
		if(session != null) {
			session.rejectVideoOfferEnhanced();
		}
	}

	/**
	 * With a foreground call the speaker changes now; otherwise the request is stored in
	 * createNextCallOnSpeaker, which saveSession clears when the next call is saved.
	 */
	@Override
	public void setSpeakerMode(boolean isSpeakerOn) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: setSpeakerMode: isSpeakerOn = "+isSpeakerOn});
		MMtelSessionVerizon session = (MMtelSessionVerizon)getForegroundCall();
		if (session == null) {
			this.createNextCallOnSpeaker = isSpeakerOn;
			Log.debug(new Object[]{"TelephonyServiceVerizon: setSpeakerMode: createNextCallOnSpeaker="+createNextCallOnSpeaker});
		} else {
			session.setSpeaker(isSpeakerOn);
		}
	}


	@Override
	public boolean canMergeCall(String callId, String callId2) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: canMergeCall: callIdOne = "+callId, ", callIdTwo = "+callId2});
		// we just return true for the moment.
		return true;
	}

	/**
	 * Merges two calls into a conference: hold a non-conference foreground call and wait, pick a
	 * conference line, ask the SIP manager to merge, and attach a new listener to the result. If
	 * the stack returns one of the input calls, that call's session becomes the conference;
	 * otherwise a new session is saved with the conference line. The result is flagged as a
	 * conference, and is null when either id has no media call or the merge returns nothing.
	 */
	@Override
	public MMtelSession mergeCall(String callId, String callId2) {
		MMtelSession mMtelSession = null;
		Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: sessionId1 = "+callId, ", sessionId2 = "+callId2});
		SipMediaCall sipMediaCall1 = getSipMediaCall(callId);
		SipMediaCall sipMediaCall2 = getSipMediaCall(callId2);
		Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: sipMediaCall1 = "+sipMediaCall1
									, ", sipMediaCall2 = "+sipMediaCall2});

		MMtelSessionVerizon newSession = null;
		if (sipMediaCall1 != null && sipMediaCall2 != null) {
			//a foreground call that is not a conference is put on hold first
			MMtelSessionVerizon foregroundCall = (MMtelSessionVerizon) getForegroundCall();
			if (foregroundCall != null && !foregroundCall.isConferenceCall()) {
				String foregroundSessionId = foregroundCall.getSessionId();
				if (!isCallOnHold(foregroundSessionId)) {
					boolean willBePutOnHold = holdCallWithId(foregroundSessionId);
					Log.debug("TelephonyServiceVerizon: mergeCall: holding foreground call: isHoldInProgress=",
							Boolean.valueOf(willBePutOnHold));
					if (willBePutOnHold) {
						createHoldAction(foregroundSessionId).await();
					}
				}
			}

			int findLine = getConferenceLine(callId, callId2);

			int timeOutMergeCall = configurationVerizon.getTimeOutMergeCalls();
			Log.debug("TelephonyServiceVerizon: mergeCall: confCallLineIndex=",
					Integer.valueOf(findLine));
			SipManager sipManager = oblafenClient.getSipManagerController()
					.getSipManager();
			String number2 = null;
			SipMediaCall confSipMediaCall = null;
			// Only a positive conference line adds a Call-Info header; 0 from getConferenceLine
			// merges without one.
			if (findLine > 0) {
				String callInfo = getCallInfoHeader(findLine);
				HashMap extraHeaders = new HashMap(2);
				extraHeaders.put("Call-Info", callInfo);
				confSipMediaCall = sipManager.mergeMediaCalls(sipMediaCall1,
						sipMediaCall2, timeOutMergeCall, extraHeaders);
			} else {
				confSipMediaCall = sipManager.mergeMediaCalls(sipMediaCall1,
						sipMediaCall2, timeOutMergeCall);
			}
			SipMediaCallListener sipListener = null;
			if (confSipMediaCall != null) {
				try {
					SipProfile[] profiles = confSipMediaCall.getPeerProfile();
					if (null != profiles && profiles.length > 0) {
						number2 = profiles[0].getUriString();
					}				
					sipListener = new SipMediaCallListener(this, number2);
					// The listener's URI is the first peer profile of the merged call, or null
					// when there is none; any throwable here is printed and the merge result is
					// still used.
					confSipMediaCall.setListener(sipListener, true);
					Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: listener set, uri=",number2});
				} catch (Throwable t) {
					t.printStackTrace();
				}		
			} 

			Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: confCall = "+confSipMediaCall});

			if (confSipMediaCall != null) {
				// Identity comparison tells whether the stack reused one of the input calls as the
				// conference call.
				if (confSipMediaCall == sipMediaCall1) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: confCall == sipMediaCall1"});
					newSession = (MMtelSessionVerizon)getSessionWithId(callId);
					if (sipListener != null) {
						sipListener.setSessionId(newSession.getSessionId());
					}
				} else if (confSipMediaCall == sipMediaCall2) {
					Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: confCall == sipMediaCall2"});
					newSession =(MMtelSessionVerizon) getSessionWithId(callId2);
					if (sipListener != null) {
						sipListener.setSessionId(newSession.getSessionId());
					}
				} else {
					Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: saving new session for conf call"});
					newSession = saveSession(confSipMediaCall, number2);
					if (findLine > 0) {
						newSession.setLineIndex(findLine);
					}
					if (sipListener != null) {
						sipListener.setSessionId(newSession.getSessionId());
					}
					newSession.initSession(false,this.buddyListService, this);
				}
			}


			if (newSession != null) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: confCall.sessionId = "+newSession.getSessionId()});
				newSession.setIsConferenceCall(true);
			} else {
				Log.debug(new Object[]{"TelephonyServiceVerizon: mergeCall: conf session NULL"});
			}
		}

		mMtelSession = newSession;
		return mMtelSession;
	}

	/**
	 * Only logs the request and returns false.
	 */
	@Override
	public boolean addToConferenceCall(String callId, String uri) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: addToConferenceCall: mergeSessionId = "+callId
				, ", uri = " + uri });
		return false;
	}

	/**
	 * Lists the URI of each peer profile of the media call; an unknown id or no profiles gives an
	 * empty array, never null.
	 */
	@Override
	public String[] getParticipants(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getParticipants: sessionId = "+ callId});
		String[] returnArray = null;
		List returnVector = new ArrayList();
		SipMediaCall sipMediaCall = getSipMediaCall(callId);

		if (sipMediaCall != null) {
			Log.debug(new Object[]{"TelephonyServiceVerizon: getParticipants: sipMediaCall is valid"});
			SipProfile[] sipProfiles = sipMediaCall.getPeerProfile();
			if (sipProfiles != null) {
				Log.debug("TelephonyServiceVerizon: getParticipants: sipProfiles.length=", Integer.valueOf(sipProfiles.length));
				for (int i = 0; i < sipProfiles.length; i++) {
					SipProfile sipProfile = sipProfiles[i];
					returnVector.add(sipProfile.getUriString());
				}
			}
		}
		returnArray = new String[returnVector.size()];
		returnVector.toArray(returnArray);
		Log.debug(new Object[]{"TelephonyServiceVerizon: getParticipants: returnArray.size="+returnArray.length});
		return returnArray;
	}

	@Override
	public void dropConfParticipant(String callId, String uri) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: dropConfParticipant: callId = "+callId
				, ", uri = " + uri });
	}

	/**
	 * True only for a known session whose conference flag is set, as mergeCall does for its
	 * result.
	 */
	@Override
	public boolean isConferenceCall(String callId) {
		boolean returnValue = false;
		MMtelSessionVerizon session = (MMtelSessionVerizon)getSessionWithId(callId);
		if (session != null && session.isConferenceCall()) {
			returnValue = true;
		}
		Log.debug(new Object[]{"TelephonyServiceVerizon: isConferenceCall: sessionId = "+callId
				, ", returns " + returnValue });
		return returnValue;
	}

	@Override
	public SupplementaryServices getTasXdms() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getTasXdms"});
		return null;
	}

	/**
	 * This forwards the call to the party given in parameter
	 * @param callId The sessionId of the call that is in call we want to forward
	 * @param uri The uri of the party we want the incall call to be forwarded to
	 * @param isConsultative whether or not we should perform a blind or consultative forward
	 * 	<ul>
	 * 		<li><strong>true</strong></li>: we should forward the call using transfer
	 * 		<li><strong>false</strong></li>: we should forward the call using blind transfer here sending respectively the replace header or
	 * 		an empty Refer-To header
	 *  </ul>
	 * @return <strong>true</strong> if the request has been processed correctly, and <strong>false</strong> otherwise. Basically, return false if sessionId does not exist or mmtelSession does not exist.
	 */
	@Override
	public boolean forwardCall(String callId, String uri, boolean isConsultative) {
		Log.debug("TelephonyServiceVerizon: forwardCall: sessionId="+callId
			  , ", forwardTo="+uri
			  	,", isConsultative=",Boolean.valueOf(isConsultative));
		if (isConsultative) {
			//we should forward the incall call (session=sessionId) to another call to "callTo" number
			MMtelSessionVerizon mMTelSessionVerizon =  (MMtelSessionVerizon)getSessionWithId(callId);
			if (mMTelSessionVerizon == null) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: forwardCall: no session found with id: ", callId});
				return false;
			}
			mMTelSessionVerizon.getRemoteURI();
			String replaceUri = uri;
			String realCallId = mMTelSessionVerizon.getRealCallId();
			// The call to transfer is found in the call tracker by its SIP call id, and the call
			// replacing it by the target URI; a missing replace entry is passed on as null.
			CallInfo callInfo = oblafenClient.getSipManagerController().getCallTracker().getCallInfoByCallId(realCallId);
			CallInfo replaceCallInfo = this.oblafenClient.getSipManagerController().getCallTracker().getCallInfoByUri(replaceUri);
			boolean forwarded = false;
			Log.debug("TelephonyServiceVerizon: forwardCall: callInfoToForward=", callInfo, ", callInfoToReplace=", replaceCallInfo);
			if (mMTelSessionVerizon == null || callInfo == null) {
				Log.debug(new Object[]{"TelephonyServiceVerizon: forwardCall: missing information, cannot send REFER"});
			} else {
				oblafen.Uri replaceUri2 =  new oblafen.Uri(replaceUri);
				forwarded = oblafenClient.getSipManagerController().transferCall(replaceUri2, callInfo, replaceCallInfo);
			}
			return forwarded;

		}
		//in that case we should forward a call using blind transfer
		MMtelSessionVerizon mMTelSessionVerizon =  (MMtelSessionVerizon)getSessionWithId(callId);
		if (mMTelSessionVerizon == null) {
			return false;
		}
		String callTo = mMTelSessionVerizon.getRealCallId();
		CallInfo callInfo = oblafenClient.getSipManagerController().getCallTracker().getCallInfoByCallId(callTo);
		Log.debug("TelephonyServiceVerizon: forwardCall: callInfo=", callInfo);
		boolean forwarded = false;
		if (mMTelSessionVerizon != null && callInfo != null) {
			// Blind transfer passes no replace call info, so only the target URI goes with the
			// transfer.
			forwarded = oblafenClient.getSipManagerController().transferCall(new oblafen.Uri(uri), callInfo, null);
		}
		return forwarded;

	}
	/**
	 * The call group operations are stubs: adding and removing lines return false and the three
	 * getters return empty arrays.
	 */
	@Override
	public boolean addLineToCallGroup(String uri, String callAccessNumber) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: addLineToCallGroup: uri = "+uri
				, ", label = " + callAccessNumber
				, ", returns false"});
		return false;
	}

	@Override
	public boolean removeLineFromCallGroup(String uri) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: removeLineFromCallGroup: uri = "+uri
				, ", returns false"});
		return false;
	}

	@Override
	public String[] getCallGroupLines() {
		String[] returnValue = new String[0];
		Log.debug(new Object[]{"TelephonyServiceVerizon: getCallGroupLines: returns "+returnValue});
		return returnValue;
	}

	@Override
	public String[] getCallGroupLabels() {
		String[] returnValue = new String[0];
		Log.debug(new Object[]{"TelephonyServiceVerizon: getCallGroupLabels: returns "+ returnValue});
		return returnValue;
	}


	@Override
	public String[] getCallGroupOngoingCalls() {
		String[] returnValue = new String[0];
		Log.debug(new Object[]{"TelephonyServiceVerizon: getCallGroupOngoingCalls: returns "+ returnValue});
		return returnValue;
	}

	/**
	 * Call pulling is not supported; both pull methods return null.
	 */
	@Override
	public MMtelSession pullCall(String sessionId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: pullCall: sessionId = "+ sessionId});
		return null;
	}

	@Override
	public MMtelSession pullCallFromDialog(String sessionId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: pullCallFromDialog: sessionId = "+sessionId});
		return null;
	}

	/**
	 * Returns the controller built in the constructor; both line allocators cast it back to
	 * BroadworksScaVerizon.
	 */
	@Override
	public SharedCallAppearanceController getBroadworksSca() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getBroadworksSca: returns "+broadworksSca});
		return broadworksSca;
	}

	@Override
	public CallForwardControl getBroadworksFeatures() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getBroadworksFeatures: returns "+broadworksFeatures});
		return this.broadworksFeatures;
	}

	/**
	 * Gain is fixed: setAudioGain only logs and getAudioGain returns 0.
	 */
	@Override
	public void setAudioGain(int aGainInDb) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: setAudioGain: audioGain = "+aGainInDb});
	}

	@Override
	public int getAudioGain() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getAudioGain: returns "+0}) ;
		return 0;
	}

	/**
	 * Throws RuntimeException on every call; conferences here come from mergeCall.
	 */
	@Override
	public MMtelSession createConfCall(String[] uriList, int callType) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: createConfCall: NOT IMPLEMENTED"});
		throw new RuntimeException("Method not implememted: telephonyServiceVerizon.createConfCall()");
	}

	/**
	 * Real-time text is not supported: hasRtt and sendRttTyped both return false.
	 */
	@Override
	public boolean hasRtt(String sessionId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: hasRtt: sessionId = "+sessionId
				, ", returns false"});
		return false;
	}

	@Override
	public boolean sendRttTyped(String callId, String text) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: sendRttTyped: sessionId = "+callId
				, ", text = " + text 
				, ", returns false"});
		return false;
	}

	/**
	 * Returns an empty array; this service keeps no dialog info of its own.
	 */
	@Override
	public DialogInfo[] getDialogInfos() {
		DialogInfo[] dialogInfos = new DialogInfo[0];
		Log.debug(new Object[]{"TelephonyServiceVerizon: getDialogInfos: returns "+dialogInfos});
		return dialogInfos;
	}

	/**
	 * Dial strings are not handled here; false is returned for any digits.
	 */
	@Override
	public boolean handleDialString(String digits) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: handleDialString: digits = "+digits
				, ", returns false"});
		return false;
	}

	/**
	 * Finds the call tracker entry by the media call's SIP call id and answers true only when the
	 * remote contact contains ;video, for example <sip:a@h>;video. Any missing session, media call
	 * or entry gives false.
	 */
	@Override
	public boolean isVoiceToVideoUpgradePossible(String callId) {
		boolean result = false;
		MMtelSessionVerizon session = (MMtelSessionVerizon) getSessionWithId(callId);
		if(session != null) {
			SipMediaCall sipMediaCall = session.getSipMediaCall();
			if(sipMediaCall != null) {
				String realCallId = sipMediaCall.getCallId();
				CallInfo callInfo = oblafenClient.getSipManagerController().getCallTracker().getCallInfoByCallId(realCallId);
				Log.debug("TelephonyServiceVerizon", ": isVoiceToVideoUpgradePossible: sessionId=",callId,", callId=",realCallId
						,", callInfo=", callInfo);
				if(callInfo != null) {
					Log.debug("TelephonyServiceVerizon", ": isVoiceToVideoUpgradePossible: callInfo.remoteContact=",callInfo.remoteContact);
					//video is supported when the remote contact advertises it
					if(callInfo.remoteContact != null && callInfo.remoteContact.contains(";video")) {
						result = true;
					} 
				}
			}
		}
		
		Log.debug("TelephonyServiceVerizon", ": isVoiceToVideoUpgradePossible: sessionId=",callId,", supportVideo=",Boolean.valueOf(result));
		return result;
	}

	/**
	 * Codec source is fixed at 0, and giveCodecOwnershipToStack always returns false.
	 */
	@Override
	public int getCodecSource(int codec) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getCodecSource: codec = "+codec});
		return 0;
	}

	@Override
	public boolean giveCodecOwnershipToStack(int codec, String filePath) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: giveCodecOwnershipToStack: codec = "+codec
				, ", codecPath = " + filePath
				, ", returns false"});
		return false;
	}

	/**
	 * Circuit-switched calls are not tracked by this service, so this is always false.
	 */
	@Override
	public boolean isCSCallActive() {
		return false;
	}

	@Override
	public String getName() {
		return "telephony";
	}

	/**
	 * Returns the field set to 4 by the constructor and 0 by terminate, independent of call
	 * activity.
	 */
	@Override
	public int getState() {
			Log.debug(new Object[]{
					"TelephonyServiceVerizon: getState: returns "+state
				});
		return state;
	}

	/**
	 * Detaches every session from its media call, empties the list, drops it to null and sets
	 * state to 0. Afterwards the lookups that check for a null list find nothing.
	 */
	@Override
	public void terminate() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: terminate"});

		if (sessionList != null) {
			for (Iterator iter = sessionList.iterator(); iter.hasNext();) {
				MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon) iter.next();
				mMtelSession.clearSipMediaCall();
			}
		}
		sessionList.clear();

		Log.debug("TelephonyServiceVerizon: sessionList.size= ", Integer.valueOf(sessionList.size()));
		sessionList = null;
		state = 0;

	}

	/**
	 * Only the SCA controller reacts to connection changes; sessions are left as they are.
	 */
	@Override
	public void onConnectionStateChanged(int connectionState) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onConnectionStateChanged: connectionState = "+ connectionState});
		if (broadworksSca != null) {
			broadworksSca.onConnectionStateChanged(connectionState);
		}

	}

	/**
	 * Loading the number conversion table is the only setup done here.
	 */
	@Override
	public void onInit(OblafenClient apiClient) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onInit: oblafenClient = "+apiClient});
		initUriConversionTable();
	}

	/**
	 * Detaches the session from its media call before removing it from the list; an unknown id is
	 * ignored.
	 */
	public void removeAndCloseSessionById(String callId) {
		MMtelSession session = getSessionWithId(callId);
		Log.debug("TelephonyServiceVerizon: removeAndCloseSessionById: sessionId="+callId, ", session=", session);
		if (session != null) {
			removeAndCloseSession((MMtelSessionVerizon) session);
		}
	}

	private void removeAndCloseSession(MMtelSessionVerizon session) {
		Log.debug("TelephonyServiceVerizon: removeAndCloseSession: ", session);
		if (session != null) {
			Log.debug(new Object[]{"TelephonyServiceVerizon: removeAndCloseSession: sessionId=", session.getSessionId()});
			session.clearSipMediaCall();
			sessionList.remove(session);
		}
		Log.debug("TelephonyServiceVerizon: removeAndCloseSession: sessionList.size= ",Integer.valueOf(sessionList.size()));
	}

	/**
	 * Null when the id is unknown or the session has no media call; the video, merge and
	 * participant operations use this as their only existence check.
	 */
	private SipMediaCall getSipMediaCall(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getSipMediaCall: sessionId = "+callId});
		SipMediaCall sipMedia = null;
		MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon)getSessionWithId(callId);
		if (mMtelSession != null) {
			sipMedia = mMtelSession.getSipMediaCall();
		}
		return sipMedia;
	}

	/**
	 * Returns the handler built in the constructor, the same instance that receives every event
	 * forwarded below.
	 */
	public CallEventListener getTelephonyServiceCallbacks() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getTelephonyServiceCallbacks"});
		return telephonyServiceCallbacks;
	}

	public ConfigurationVerizon getConfigurationVerizon() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: getConfigurationVerizon"});
		return configurationVerizon;

	}

	//this refreshes the state of the TelephonyServiceState.
	public void refreshTelephonyServiceState() {
		// Ringing takes priority over in call, so a new call waiting beside an active one reports
		// RINGING. Listeners are told only when the computed state differs from the last one sent;
		// isIdle is computed for the log only.
		boolean isActiveCall = isCallInCall();
		boolean isRinging = isCallRinging();
		boolean isIdle = isCallIdle();
		int oldState = telephonyServiceState;
		int newState = TEL_SERVICE_STATE_IDLE;
		if (isRinging) {
			newState = TEL_SERVICE_STATE_RINGING;
		} else if (isActiveCall) {
			newState = TEL_SERVICE_STATE_INCALL;
		}
		Log.debug("TelephonyServiceVerizon: refreshTelState: isCallActive=", Boolean.valueOf(isActiveCall)
				, ", isRinging=", Boolean.valueOf(isRinging), ", isIdle=", Boolean.valueOf(isIdle));
		Log.debug("TelephonyServiceVerizon: refreshTelState: oldState=", Integer.valueOf(oldState)
				,	", newState=",Integer.valueOf(newState));


		if(newState != telephonyServiceState){
			telephonyServiceState = newState;
			triggerTelephonyServiceStateChangedListeners();
		}
	}

	/**
	 * Notifies all telephony listeners of the current telephony service state.
	 */
	public void triggerTelephonyServiceStateChangedListeners() {
		Log.debug("TelephonyServiceVerizon: triggerTelephonyServiceListeners: telephonyServiceState="
				, Integer.valueOf(telephonyServiceState));
		for (TelephonyServiceListener listener : getTelephonyListeners()) {
			try {
				// We wrap the calls to the listener in a try catch, if the
				//exception is thrown plugin code, it shall be catched and will
				//not prevent our flows to be respected otherwise.
				listener.onTelephonyStateChanged(telephonyServiceState);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/*Session listener callbacks implementation*/
	@Override
	public void onProvisioned() {
		// Provisioning, sign-in and sign-out need no action from this service; they are only
		// logged.
		Log.debug(new Object[]{"TelephonyServiceVerizon: onProvisioned"});
	}


	@Override
	public void onSignIn() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onSignIn"});
	}


	@Override
	public void onSignOut() {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onSignOut"});

	}


	@Override
	public void onCallIncoming(String uri, String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onCallIncoming: uri = "+uri
				, ", callId = " + callId });
		// Each stack event from here on is logged and passed unchanged to the shared call event
		// handler; onCallEnded adds its own work, and the local hold callbacks near the end are
		// handled here only.
		telephonyServiceCallbacks.onCallIncoming(uri, callId);
	}


	@Override
	public void onCallEstablished(String uri, String callId, int audioMediaType, int videoMediaType) {
		Log.debug("TelephonyServiceVerizon: onCallEstablished: uri = "+uri
				, ", callId = " + callId
				, ", audioMediaType = " + audioMediaType
				, ", videoMediaType = " + videoMediaType);
		telephonyServiceCallbacks.onCallEstablished(uri, callId, audioMediaType, videoMediaType);
	}


	@Override
	public void onCallFailed(String uri, String callId, int errorCode) {
		Log.debug("TelephonyServiceVerizon: onCallFailed: uri = "+uri
				, ", callId = " + callId
				, ", statusCode = " + errorCode);
		telephonyServiceCallbacks.onCallFailed(uri, callId, errorCode);
	}


	@Override
	public void onCallFailedWithReason(String uri, String callId, int errorCode, String reason) {
		Log.debug("TelephonyServiceVerizon: onCallFailedWithReason: uri = "+uri
				, ", callId = " + callId
				, ", statusCode = " + errorCode
				, ", reason = " + reason);
		telephonyServiceCallbacks.onCallFailedWithReason(uri, callId, errorCode, reason);
	}


	@Override
	public void onCallEnded(String uri, String callId, int errorCode, boolean isMissedCall) {
		// The handler runs first, then the auto unhold decision over the remaining sessions, and
		// for a positive error code the native fallback check.
		Log.debug("TelephonyServiceVerizon: onCallEnded: uri = "+uri
				, ", callId = " + callId
				, ", statusCode = " + errorCode
				, ", isMissedCall = " + isMissedCall);
		telephonyServiceCallbacks.onCallEnded(uri, callId, errorCode, isMissedCall);
		autoUnholdBackgroundCall(uri, callId);

		// Only a positive code leads to the native dialer check; 0 or below never does.
		if(errorCode > 0) {
			fallbackToNativeIfNeeded(callId);
		}
	}

	// an outgoing call that failed before being active is placed again with the native dialer
	private void fallbackToNativeIfNeeded(String callId) {
		try {
			MMtelSessionVerizon session = (MMtelSessionVerizon) getSessionWithId(callId);
			// The session must still be in the list when this runs; an incoming call, or one that
			// ever became active, is never redialed.
			if(session != null && !session.hasBeenActive() && !session.isIncoming()) {
				
				boolean schedulingCallWithBeamConfigured = AvatarUtils.isSchedulingCallWithBeamConfigured(oblafenClient.getContext());
				if(schedulingCallWithBeamConfigured) {
					
					// Redials only when no SIP call is in call, so the native call does not
					// overlap an active one.
					boolean noActiveSipCallAtThisTime = isCallIdle();
					if(noActiveSipCallAtThisTime) {

						String originalDestinationWithPrefix = session.getRemoteURI();
						
						Uri uri = new Uri(originalDestinationWithPrefix);
						// Example: remote URI sip:5551234@host becomes tel:5551234 for the
						// ACTION_CALL intent.
						String originalDestinationWithoutPrefix = uri.getUsername();
				
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(android.net.Uri.parse("tel:" + originalDestinationWithoutPrefix));
						oblafenClient.getContext().startActivity(callIntent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides whether a surviving call is resumed after a call ends. Nothing is resumed while any
	 * session is in call and not locally held. If the ended id was the foreground call, a held
	 * background call is resumed; if it was the background call, a held foreground call is
	 * resumed. Returns true when a resume was scheduled.
	 */
	private boolean autoUnholdBackgroundCall(String uri, String callId) {
		try {
			
			MMtelSession fgCall = getForegroundCall();
			MMtelSession bgCall = getBackgroundCall();
	
			String fgCallSessionId = fgCall != null ? fgCall.getSessionId() : null;
			String bgCallSessionId = bgCall != null ? bgCall.getSessionId() : null;
			
			String[] sessionIdList = getAllIds();
	
			Log.log(new Object[]{"TelephonyServiceVerizon: autoUnholdBackgroundCall: callIdOfEndedCall=", callId});
			Log.log("TelephonyServiceVerizon: autoUnholdBackgroundCall: fgCallSessionId=", fgCallSessionId, ", bgCallSessionId=", bgCallSessionId);
			Log.log("TelephonyServiceVerizon: autoUnholdBackgroundCall: sessionIdList=", Integer.valueOf(sessionIdList.length));
			
			// Auto unhold only when there is no active, non-hold call
			boolean autoUnhold = true;
			// Each id is looked up again, so a session removed after getAllIds ran is skipped.
			for(String id : sessionIdList) {
				MMtelSession stillActiveCall = getSessionWithId(id);
				if(stillActiveCall != null) {
					SipMediaCall mediaCallOfStillActiveCall = ((MMtelSessionVerizon)stillActiveCall).getSipMediaCall();
					if(mediaCallOfStillActiveCall != null && mediaCallOfStillActiveCall.isInCall()) {
				        if (mediaCallOfStillActiveCall.isOnHold() == MMtelSessionVerizon.SIP_MEDIA_CALL_NOT_HOLD || mediaCallOfStillActiveCall.isOnHold() ==  MMtelSessionVerizon.SIP_MEDIA_CALL_HOLD_REMOTLY) {
				        	autoUnhold = false;
				        	break;
				        }
				    }
				}
			}
			
			Log.log("TelephonyServiceVerizon: autoUnholdBackgroundCall: autoUnhold=", Boolean.valueOf(autoUnhold));
			
			if(autoUnhold) {
				String sessionIdToUnhold = null;		
				
				if(callId != null) {
					if(callId.equals(fgCallSessionId)) {
						// the ended call was the foreground call: the background call is put off hold if it is on hold
						if(bgCallSessionId != null && isCallOnHold(bgCallSessionId)) {
							sessionIdToUnhold = bgCallSessionId;
						}
					} 
					else if(callId.equals(bgCallSessionId) && fgCallSessionId != null && !callId.equals(fgCallSessionId) && isCallOnHold(fgCallSessionId)) {
						// the ended call was the background call: the foreground call is put off hold if it is on hold
						sessionIdToUnhold = fgCallSessionId;
					}
				} 
				
				Log.log(new Object[]{"TelephonyServiceVerizon: autoUnholdBackgroundCall: sessionIdToUnhold=", sessionIdToUnhold});

				if(sessionIdToUnhold != null) {
					final String sessionIdForTask = sessionIdToUnhold;
		            TimerTask task = new TimerTask() {
		                @Override
		                public void run() {
							unholdCallWithId(sessionIdForTask);
		                }
		            };

		            // The resume runs through TaskScheduler, which keeps unholdCallWithId, and any
		            // hold action it waits on, off the thread delivering onCallEnded.
		            TaskScheduler.schedule(task, 0, 1000);
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	@Override
	public void onCallMissed(String uri, String callId) {
		Log.debug("TelephonyServiceVerizon: onCallMissed: uri = "+uri
				, ", callId = " + callId);
		telephonyServiceCallbacks.onCallMissed(uri, callId);
	}


	@Override
	public void onCallVideoOffered(String uri, String sessionId, int videoDirection) {
		Log.debug("TelephonyServiceVerizon: onCallVideoOffered: uri = "+uri
				, ", sessionId = " + sessionId
				, ", videoDirection = " + videoDirection);
		telephonyServiceCallbacks.onCallVideoOffered(uri, sessionId, videoDirection);

	}


	@Override
	public void onCallVideoRemoved(String uri, String sessionId, int videoDirection) {
		Log.debug("TelephonyServiceVerizon: onCallVideoRemoved: uri = "+uri
				, ", sessionId = " + sessionId
				, ", videoDirection = " + videoDirection);
		telephonyServiceCallbacks.onCallVideoRemoved(uri, sessionId, videoDirection);
	}

	@Override
	public void onCallVideoOfferRejected(String sessionId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onCallVideoOfferRejected: sessionId = "+sessionId});
		telephonyServiceCallbacks.onCallVideoOfferRejected(sessionId);
	}

	@Override
	public void onCallRemoteOnHold(String uri, String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onCallRemoteOnHold: uri = "+uri
				, ", callId = " + callId});
		telephonyServiceCallbacks.onCallRemoteOnHold(uri, callId);
	}

	@Override
	public void onCallRemoteOffHold(String uri, String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: onCallRemoteOffHold: uri = "+uri
				, ", callId = " + callId});
		// The remote off-hold event is forwarded to the off-hold listener method.
		telephonyServiceCallbacks.onCallRemoteOffHold(uri, callId);
	}

	@Override
	public void onMediaTimeout(String uri, String callId, String mediaType) {
		Log.debug("TelephonyServiceVerizon: onMediaTimeout: uri = "+uri
				, ", callId = " + callId
				,", mediaType = " + mediaType);
		telephonyServiceCallbacks.onMediaTimeout(uri, callId, mediaType);

	}

	/**
	 * In call means a foreground session exists and its state is not 2; with no foreground session
	 * the state stays -1 and the answer is false.
	 */
	@Override
	public boolean isCallInCall() {
		MMtelSession fgCall = getForegroundCall();
		int state = -1;
		if (fgCall != null) {
			state = fgCall.getState();
		}
		boolean isInCall = fgCall != null && state != 2;
		Log.debug("TelephonyServiceVerizon: isInCall: isInCall=", Boolean.valueOf(isInCall)
				, " fgCall=", fgCall, ", state=", Integer.valueOf(state));
		return isInCall;
	}

	/**
	 * Exact negation of isCallInCall, so a lone ringing call, which getForegroundCall returns,
	 * already counts as not idle.
	 */
	@Override
	public boolean isCallIdle() {
		boolean isIdle = !isCallInCall();
		Log.debug(new Object[]{"TelephonyServiceVerizon: isCallIdle: returns "+isIdle});
		return isIdle;
	}

	@Override
	public boolean isCallRinging() {
		boolean result = getRingingCall() != null;
		Log.debug(new Object[]{"TelephonyServiceVerizon: isCallRinging: returns "+result});
		return result;
	}

	/**
	 * Attaches camera 1 and the remote view, each Surface wrapped in a DummySurfaceHolder, then
	 * starts media; the id must name an existing session with a media call.
	 */
	@Override
	public void prepareVideoViews(String sessionId, Surface cameraView, Surface videoView) {
		Log.debug("TelephonyServiceVerizon: prepareVideoViews: sessionId "+sessionId
			, ", cameraView = "+cameraView
			, ", videoView = "+ videoView);
		SipMediaCall sipMediaCall = ((MMtelSessionVerizon)getSessionWithId(sessionId)).getSipMediaCall();
		sipMediaCall.setCamera(1, new DummySurfaceHolder(cameraView));
		sipMediaCall.setDisplay(new DummySurfaceHolder(videoView));
		sipMediaCall.startMedia();
	}

	/**
	 * Applies only to the current foreground call; without one the surface is not kept for later.
	 */
	@Override
	public void setDisplaySurface(Surface surface) {
		Log.log("TelephonyServiceVerizon: setDisplaySurface: surface=",surface);
		MMtelSessionVerizon session = (MMtelSessionVerizon)getForegroundCall();
		if(session != null) {
			SipMediaCall sipMediaCall = session.getSipMediaCall();
			if(sipMediaCall != null) {
					sipMediaCall.setDisplay(surface);
			}
		}
	}
	
	/**
	 * Same foreground-only rule as setDisplaySurface; cameraId is passed straight to the media
	 * call.
	 */
	@Override
	public void setCameraSurface(int cameraId, Surface surface) {
		Log.log("TelephonyServiceVerizon: setCameraSurface: cameraId=",Integer.valueOf(cameraId), ", surface=",surface);
		MMtelSessionVerizon session = (MMtelSessionVerizon)getForegroundCall();
		Log.log("TelephonyServiceVerizon: setCameraSurface: session=", session);
		if(session != null) {
			SipMediaCall sipMediaCall = session.getSipMediaCall();
			Log.log("TelephonyServiceVerizon: setCameraSurface: mediaCall=", sipMediaCall);
			if(sipMediaCall != null) {
					sipMediaCall.setCamera(cameraId, surface);
			}
		}

	}
	
	/**
	 * The direction variant returns false without acting; the single-argument offerVideo does the
	 * work.
	 */
	@Override
	public boolean offerVideo(String callId, int videoDirection) {
		return false;
    }
	/**
	 * This offers to the remote party the capability to establish a video call.
	 * @param callId the call id of the call we are trying to offer video stream.
	 */
	@Override
	public void offerVideo(String callId) {
		Log.debug(new Object[]{"TelephonyServiceVerizon: offerVideo: sessionId " + callId});
		SipMediaCall sipMediaCall = getSipMediaCall(callId);
		if(sipMediaCall != null) {
			int currentCallType = sipMediaCall.getCallType();
			Log.debug("TelephonyServiceVerizon: offerVideo: callType=",Integer.valueOf(currentCallType));
			// Call type 3 is left alone; any other type first sets the session's enhanced offer
			// state and then calls upgradeAudioCall(2).
			if(currentCallType != 3) {
				MMtelSessionVerizon session = (MMtelSessionVerizon) getSessionWithId(callId);
				if(session != null) {
					session.offerVideoEnhanced();
				}
				sipMediaCall.upgradeAudioCall(2);
			}
		}
	}

	/**
	 * Only logs; video output here goes through prepareVideoViews and the surface setters.
	 */
	@Override
	public void setVideoOut(String sessionId, Object videoOut, Class clazz) {
		Log.debug("TelephonyServiceVerizon: setVideoOut: sessionId " + sessionId
		  , ", videoOut = " + videoOut
		  , ", videoOutClass = " + clazz);
	}

	/**
	 * Releases any thread waiting in makeCallInternal, answerCall, unholdCallWithId or mergeCall
	 * for this session to become held; this event is not forwarded to the event handler.
	 */
	@Override
	public void onCallLocallyOnHold(String uri, String callId) {
		Log.debug("TelephonyServiceVerizon: onCallLocallyOnHold: uri=", uri, ", callId=", callId);
		notifyHoldComplete(callId);
	}

	/**
	 * Off-hold is only logged; no waiting thread depends on it.
	 */
	@Override
	public void onCallLocallyOffHold(String uri, String callId) {
		Log.debug("TelephonyServiceVerizon: onCallLocallyOffHold: uri=", uri, ", callId=", callId);
	}

	/**
	 * Returns AMR-WB/ when the most recent body stored for the call in the call tracker mentions
	 * AMR-WB, and Unknown otherwise, including for a null session or a missing tracker entry.
	 */
	public String getAudioCodec(MMtelSessionVerizon mmtelSession) {
		String codec = "Unknown";
		if(mmtelSession != null) {
			SipMediaCall sipMediaCall = mmtelSession.getSipMediaCall();
			if(sipMediaCall != null) {
				String realCallId = sipMediaCall.getCallId();
				CallInfo callInfo = oblafenClient.getSipManagerController().getCallTracker().getCallInfoByCallId(realCallId);
				Log.debug("TelephonyServiceVerizon: getAudioCodec: callId=", realCallId, ", callInfo=", callInfo);
				
				if(callInfo != null && callInfo.recentBody != null && callInfo.recentBody.contains("AMR-WB")) {
					codec = "AMR-WB/";
				}
			}
		}	
		Log.debug(new Object[]{"TelephonyServiceVerizon: getAudioCodec: codec=", codec});
		return codec;
	}

	/**
	 * Stops any running loop first, then plays the raw outgoing ringback resource looping on the
	 * voice call stream; exceptions are printed.
	 */
	public void startRingToneOutgoing() {
		try {
			Log.debug(new Object[]{"TelephonyServiceVerizon: startRingToneOutgoing"});
			outgoingCallPlayer.stop();
			android.net.Uri ringUri = getUriFromResourcesId(R.raw.audio_call_outgoing);
			outgoingCallPlayer.play(oblafenClient.getContext(), ringUri, true, AudioManager.STREAM_VOICE_CALL);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void stopRingToneOutgoing() {
		try {
			Log.debug(new Object[]{"TelephonyServiceVerizon: stopRingToneOutgoing"});
			outgoingCallPlayer.stop();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private android.net.Uri getUriFromResourcesId(int id) {
		return android.net.Uri.parse("android.resource://" + oblafenClient.getContext().getPackageName() + "/" + String.valueOf(id));
	}
}
