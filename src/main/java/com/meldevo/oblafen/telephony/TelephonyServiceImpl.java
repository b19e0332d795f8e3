/*
 * Connects the app's telephony API to a native call stack: most public methods log and pass a
 * session id or URI straight to a native method, while the on* methods take in call, dialog, RTT
 * and conference events and either update local state or fan them out to listeners. onInit looks
 * up the sibling services and builds the helpers that several other methods use without a null
 * check, so it must run before calls are placed or events arrive. Connection state drives sign-in,
 * a one-time tasXdms setup and the optional teardown of all calls. Call state changes drive the
 * wake and Wi-Fi locks, the outgoing ring tone, automatic rejection while a cellular call is busy,
 * and buddy capabilities for voice calls. Instance state includes the one-shot privacy mode, the
 * number conversion table, the remote-device call list and the latest dialog snapshot.
 */
package com.meldevo.oblafen.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import com.meldevo.media.WaveOut;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.mmtel.TasXdmsImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oblafen.Uri;
import oblafen.OblafenClient;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.SupplementaryServices;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.CallForwardControl;
import oblafen.telephony.SharedCallAppearanceController;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyCallEventHandler;
import oblafen.telephony.CallEventListener;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.VideoShareService;

public class TelephonyServiceImpl extends TelephonyServiceAbstract {
	/**
	 * Default response code
	 */
	public static final int RESPONSE_CODE_DEFAULT = -1;
	/**
	 * Timeout response code
	 */
	public static final int RESPONSE_CODE_REQUEST_TIME_OUT = 408;
	/**
	 * Bit flags that onProvisioned ORs into one mask for nativeSetAllowedServices, so each must
	 * stay a distinct power of two; for example voice plus one-way video gives 1 | 4 = 5.
	 */
	private static final int ALLOW_VOICE_MEDIA = 1;
	private static final int ALLOW_VIDEO_MEDIA = 2;
	private static final int ALLOW_VIDEO_ONEWAY = 4;
	private static final boolean AUTO_REJECT_SECONDARY_CALL_WHILE_ON_VIDEO = false;
	static {
		// Runs once when the class is loaded, before the constructor's nativeAttach, so native
		// setup is done before any instance binds to it.
		nativeInit();
	}
	/**
	 * Holds RemoteCall entries, with no duplicate session ids, for calls that
	 * onIdentityCallStateChanged reports on other devices; getRemoteCall and
	 * getCallGroupOngoingCalls read it.
	 */
	private final ArrayList activeCallsOnRemoteDevices = new ArrayList(3);
	/**
	 * A single player for the looping outgoing ring tone; startRingToneOutgoing stops it before
	 * playing so that only one tone runs at a time.
	 */
	private final AsyncPlayer outgoingCallPlayer = new AsyncPlayer(
			"TelephonyService_outgoing_call");

	/**
	 * Session ids of non-video calls that currently have in-call capabilities set;
	 * onTelephonyCallStateChanged uses it so that capabilities are cleared only for calls it had
	 * marked.
	 */
	private final ArrayList activeVoiceCalls = new ArrayList(3);
	BuddyListServiceImpl buddyListService;

	private BroadworksFeaturesImpl broadworksFeatures;
	private BroadworksScaImpl broadworksSca;
	private StackConfig config;
	private FileTransferSerializedService ftService;
	private HistoryServiceImpl historyService;
	private boolean isSignedIn;
	private boolean isTaskXdmsInitialized;
	private long peer;
	/**
	 * Privacy mode for the next outgoing call only; getPrivacyMode resets it to 0 once it is read,
	 * while getCallPrivacy reads it without resetting.
	 */
	private int privacyModeNextCall;
	private TasXdmsImpl tasXdms;
	private CallEventListener telephonyServiceCallbacks;

	private VideoShareService videoShareService;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Maps the user part of a dialled URI to a real phone number; it is rebuilt from configuration
	 * by initUriConversionTable and read by convertRemoteUri.
	 */
	private HashMap numberConversionTable;
	/**
	 * Set in onInit, where a missing config value counts as enabled; when true, an incoming call
	 * that rings during an active cellular call is rejected.
	 */
	private boolean isAutoRejectCallIfCsCallActive;
	/**
	 * Native per-session states, as returned by nativeGetCallStateById and passed to
	 * onTelephonyCallStateChanged; these numbers differ from the public CALL_STATE_* values below.
	 */
	private static final int NATIVE_SESSION_STATE_NO_CALL = 0;
	private static final int NATIVE_SESSION_STATE_INCOMING = 1;
	private static final int NATIVE_SESSION_STATE_OUTGOING = 2;
	private static final int NATIVE_SESSION_OUTGOING_EARLY_MEDIA = 3;
	private static final int NATIVE_SESSION_ESTABLISHING = 4;
	/**
	 * Values of the overall state from nativeGetState, which isCallIdle, isCallInCall and
	 * isCallRinging compare against; note that IN_CALL is 1 and RINGING is 2.
	 */
	public static final int CALL_STATE_IDLE = 0;
	public static final int CALL_STATE_RINGING = 2;
	public static final int CALL_STATE_IN_CALL = 1;
	private static final int NATIVE_SESSION_STATE_ACTIVE = 5;
	private static final int NATIVE_SESSION_STATE_ON_HOLD = 6;
	private static final int NATIVE_SESSION_STATE_OUTGOING_RINGING = 7;
	/**
	 * Dialog subscription successful
	 */
	private static final int DIALOG_SUBSCRIBE_SUCCESSFUL = 1;
	/**
	 * Dialog subscription failed
	 */
	private static final int DIALOG_SUBSCRIBE_FAILED = 2;
	/**
	 * Dialog subscription terminated
	 */
	private static final int DIALOG_SUBSCRIBE_TERMINATED = 3;
	/**
	 * Dialog subscription notification
	 */
	private static final int DIALOG_SUBSCRIBE_NOTIFY = 4;
	/**
	 * The latest dialog snapshot, replaced on each dialog subscribe event; it stays null until the
	 * first event arrives, or when the native side returns no dialogs.
	 */
	private DialogInfo[] dialogInfoList;

	/**
	 * nativeAttach ties this object to the client on the native side right after the base class
	 * stores the client, so the stack can reach this instance from then on.
	 */
	public TelephonyServiceImpl(final OblafenClientImpl client) {
		super(client);
		nativeAttach(this, client);
	}

	private OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
	}

	@Override
	public String getName() {
		return "telephony";
	}

	/**
	 * The sibling services are looked up before the TelephonyCallEventHandler is built because it
	 * is given them. broadworksSca and telephonyServiceCallbacks are created only here, and later
	 * methods dereference them without a check.
	 */
	@Override
	public void onInit(final OblafenClient client) {
		initUriConversionTable();
		buddyListService = (BuddyListServiceImpl) getOblafenClient().getService(
				"buddylist");
		videoShareService = (VideoShareService) getOblafenClient().getService(
				"videoshare");
		ftService = (FileTransferSerializedService) getOblafenClient()
				.getService("ft2");
		historyService = (HistoryServiceImpl) getOblafenClient().getService(
				"history");
		config = getOblafenClient().getStackConfig();
		broadworksSca = new BroadworksScaImpl(client);
		broadworksFeatures = new BroadworksFeaturesImpl(client);
		telephonyServiceCallbacks = new TelephonyCallEventHandler(client, this,
				historyService, videoShareService, ftService);
		final String value = client
				.getConfig("Client.AutoRejectIncomingCallIfCsActive");
		// This is the default behavior
		isAutoRejectCallIfCsCallActive = value == null
				|| "1".equals(value);
		Log.logMessage("TelephonyServiceImpl: onInit: isAutoRejectCallIfCsCallActive=", isAutoRejectCallIfCsCallActive);
	}

	/**
	 * Returns the config value, or def when the key is unset; an empty string is returned as is,
	 * not replaced by def.
	 */
	private String getConfigDef(String setting, String def) {
		final OblafenClientImpl client = getOblafenClient();
		final String value = client.getConfig(setting);
		return value != null ? value : def;
	}

	@Override
	public SharedCallAppearanceController getBroadworksSca() {
		return broadworksSca;
	}

	@Override
	public CallForwardControl getBroadworksFeatures() {
		return broadworksFeatures;
	}

	/**
	 * Voice is allowed only when the stack config allows it and at least one of the two keys is
	 * not "0". A missing key counts as "0"; for example TotalComms.enableVoIP unset and
	 * beIPVoiceCallAuth "1" enables voice.
	 */
	private boolean isVoiceCallEnabled() {
		return this.config.voiceCallAllowed
				&& (!"0".equals(getConfigDef("TotalComms.enableVoIP", "0")) || !"0"
						.equals(getConfigDef("beIPVoiceCallAuth", "0")));
	}

	/**
	 * Same rule as for voice, using the video keys and the stack config's videoCallAllowed flag.
	 */
	private boolean isVideoCallEnabled() {
		return this.config.videoCallAllowed
				&& (!"0".equals(getConfigDef("TotalComms.enableVCoIP", "0")) || !"0"
						.equals(getConfigDef("beIPVideoCallAuth", "0")));
	}

	/**
	 * Builds the allowed-services mask from the current provisioning and reloads the conversion
	 * table so that new configuration takes effect. For example voice allowed, video not, and
	 * one-way video allowed gives 1 | 4 = 5.
	 */
	@Override
	public void onProvisioned() {
		int config = 0;
		if (isVoiceCallEnabled()) {
			config |= ALLOW_VOICE_MEDIA;
		}
		if (isVideoCallEnabled()) {
			config |= ALLOW_VIDEO_MEDIA;
		}
		if (this.config.oneWayVideoAllowed) {
			config |= ALLOW_VIDEO_ONEWAY;
		}
		Log.log("TelephonyServiceImpl: allowed services=", config);
		nativeSetAllowedServices(config);
		initUriConversionTable();
	}

	@Override
	public void onSignIn() {
	}

	/**
	 * Only state 2 counts as signed in. Any other state ends calls only on a change from signed in
	 * to not signed in, so repeated disconnect events do not hang up twice; every state is also
	 * passed to broadworksSca.
	 */
	@Override
	public void onConnectionStateChanged(final int state) {
		if (state == 2) {
			isSignedIn = true;
			initTasXdms();
		} else if (state != 2) {
			if (isSignedIn) {
				endAllCalls();
			}
			isSignedIn = false;
		}
		if (broadworksSca != null) {
			broadworksSca.onConnectionStateChanged(state);
		}
	}

	/**
	 * Runs at most once per instance: the flag is set even when init throws, so a failed init is
	 * not retried on the next sign-in. tasXdms is created only when config.tasXdmsEnabled is set,
	 * and otherwise stays null.
	 */
	private void initTasXdms() {
		if (!isTaskXdmsInitialized) {
			try {
				if (config.tasXdmsEnabled) {
					if (tasXdms == null) {
						tasXdms = new TasXdmsImpl(getOblafenClient());
					}
				}
				if (tasXdms != null) {
					Log.logMessage("TelephonyServiceImpl: init TasXdms");
					tasXdms.init();
					Log.logMessage("TelephonyServiceImpl: init TasXdms: done");
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			isTaskXdmsInitialized = true;
		}
	}

	/**
	 * Acts only when Telephony.EndCallsOnDisconnection is exactly "1". It hangs up the ringing,
	 * then the background, then the foreground call; hangUpCall skips a null session and catches
	 * its own errors, so one failure does not stop the rest.
	 */
	private void endAllCalls() {
		try {
			final String endCallOnDisconnect = getOblafenClient().getConfig(
					"Telephony.EndCallsOnDisconnection");
			Log.logMessage("TelephonyServiceImpl: endAllCalls: endCallOnDisconnect=",
					endCallOnDisconnect);
			if ("1".equals(endCallOnDisconnect)) {
				hangUpCall(getRingingCall());
				hangUpCall(getBackgroundCall());
				hangUpCall(getForegroundCall());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null-safe wrapper that hangs up by session id and swallows exceptions, so endAllCalls can
	 * call it on each slot in turn.
	 */
	private void hangUpCall(final MMtelSession session) {
		if (session != null) {
			try {
				hangUpCallWithId(session.getSessionId());
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSignOut() {
	}

	/**
	 * Releases the appearance helper and clears both listener lists before nativeDetach, so no
	 * listener is told about events while the native link is being torn down.
	 */
	@Override
	public void terminate() {
		if (broadworksSca != null) {
			broadworksSca.release();
		}
		mmtelSessionListeners.clear();
		telephonyListeners.clear();
		nativeDetach(this);
	}

	/**
	 * Telephony.RejectCode overrides the default of -1; a value that does not parse, such as
	 * "busy", leaves -1, while "486" is sent as 486.
	 */
	@Override
	public void rejectCall() {
		int rejectCode = RESPONSE_CODE_DEFAULT;
		final String rejectCodeStr = getOblafenClient().getConfig(
				"Telephony.RejectCode");
		if (rejectCodeStr != null) {
			try {
				rejectCode = Integer.parseInt(rejectCodeStr);
			} catch (final Exception e) {
			}
		}
		Log.logMessage("TelephonyServiceImpl: rejectCall: rejectCode=", rejectCode);
		nativeRejectCall(rejectCode);
		Log.logMessage("TelephonyServiceImpl: rejectCall: done");
	}

	/**
	 * The call is refused when a foreground call exists and multi-call is off, when a cellular
	 * call is active, or when nativeCanMakeCall returns nonzero. It is also refused when the
	 * current appearance already has at least MAX_NUMBER_OF_LINES_AVAILABLE lines, because canCall
	 * is then left false. This needs onInit to have run, since broadworksSca is used here without
	 * a check.
	 */
	@Override
	public boolean canMakeCall(final String uri) {
		boolean canCall = false;
		if (hasForegroundCall() && !getOblafenClient().getStackConfig().multiCallEnabled) {
			Log.logMessage("TelephonyServiceImpl: canCall: multi-call is disabled, return false");
		} else {
			final boolean isCSCallOngoing = isCSCallActive();
			final boolean isCallPossible;
			if (isCSCallOngoing) {
				isCallPossible = false;
			} else {
				if (nativeCanMakeCall(uri) == 0) {
					isCallPossible = true;
				} else {
					isCallPossible = false;
				}
			}
			Log.logMessage("TelephonyServiceImpl: canMakeCall: currentSca.lines.length = "
					+ broadworksSca.getCurrentAppearance().lines.length);
			// all lines in use: the call is refused
			if (!isCallPossible
					|| broadworksSca.getCurrentAppearance().lines.length < MAX_NUMBER_OF_LINES_AVAILABLE) {
				Log.logMessage("TelephonyServiceImpl: canCall: uri=", uri,
						", isCSCallOngoing=", isCSCallOngoing, ", canCall=",
						isCallPossible);
				canCall = isCallPossible;
			}
		}
		return canCall;
	}

	/**
	 * A busy cellular call always blocks unhold, and the native check is then skipped.
	 */
	@Override
	public boolean canUnholdCall(final String sessionId) {
		boolean canUnhold = false;
		if (isCSCallActive()) {
			Log.logMessage("TelephonyServiceImpl: canUnholdCall: CS call ongoing, can't unhold");
		} else {
			canUnhold = nativeCanUnholdCallById(sessionId);
			Log.logMessage("TelephonyServiceImpl: canUnholdCall: canUnhold=", canUnhold);
		}
		return canUnhold;
	}

	/**
	 * Android's TelephonyManager reports 0 for idle, so both ringing and off-hook count as active.
	 * Any failure in the lookup gives false.
	 */
	@Override
	public boolean isCSCallActive() {
		boolean active = false;
		try {
			final TelephonyManager manager = (TelephonyManager) getOblafenClient()
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			active = manager.getCallState() != 0;
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		return active;
	}

	/**
	 * These three compare nativeGetState against CALL_STATE_IN_CALL (1), CALL_STATE_IDLE (0) and
	 * CALL_STATE_RINGING (2); each call logs through getCallState.
	 */
	@Override
	public boolean isCallInCall() {
		final int state = getCallState();
		return state == 1;
	}

	@Override
	public boolean isCallIdle() {
		final int state = getCallState();
		return state == 0;
	}

	@Override
	public boolean isCallRinging() {
		final int state = getCallState();
		return state == 2;
	}

	@Override
	public MMtelSession getBackgroundCall() {
		return nativeGetBackgroundCall();
	}

	@Override
	public MMtelSession getForegroundCall() {
		return nativeGetForegroundCall();
	}

	@Override
	public MMtelSession getRingingCall() {
		return nativeGetRingingCall();
	}

	@Override
	public MMtelSession getSessionWithId(final String sessionID) {
		return nativeGetSessionWithId(sessionID);
	}

	/**
	 * May return null when the native side has no ids; the log then shows size 0.
	 */
	@Override
	public String[] getAllIds() {
		Log.log("TelephonyServiceImpl: getAllIds: ");
		final String[] mmtelSessionIDs = nativeGetAllIds();
		Log.log("TelephonyServiceImpl: getAllIds: size =",
				mmtelSessionIDs != null ? mmtelSessionIDs.length : 0);
		return mmtelSessionIDs;
	}

	@Override
	public void answerCall(final boolean terminateExisting, final int answerVideoMode) {
		Log.logMessage("TelephonyServiceImpl: answerCall: terminateExisting=", terminateExisting,
				", answerVideoMode=", answerVideoMode);
		nativeAnswerCall(terminateExisting, answerVideoMode);
	}

	@Override
	public void takeMediaCall(final Intent mediaCallIntent) {
	}

	/**
	 * Maps the boolean to the native answer mode: muteVideo true sends mode 0 and false sends mode
	 * 1.
	 */
	@Override
	public void answerCall(final boolean terminateExisting, final boolean muteVideo) {
		answerCall(terminateExisting, muteVideo ? 0 : 1);
	}

	/**
	 * The ringing session is marked as accepted as a cellular call before the native divert, so
	 * its flag is already set when events from the divert reach it. When nothing is ringing,
	 * nothing happens.
	 */
	@Override
	public void answerAsRegularCall() {
		Log.logMessage("TelephonyServiceImpl: answerAsRegularCall");
		final MMtelSessionImpl session = (MMtelSessionImpl) getRingingCall();
		if (session != null) {
			session.setAcceptedAsCsCall();
			final String sessionId = session.getSessionId();
			Log.logMessage("TelephonyServiceImpl: answerAsRegularCall: sessionId=",
					sessionId);
			nativeDivertToCs(sessionId);
		}
	}

	@Override
	public void hangUpCallWithId(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: hangUpCallWithId: sessionId=", sessionId);
		nativeHangupCallById(sessionId);
		Log.logMessage("TelephonyServiceImpl: hangUpCallWithId: done");
	}

	@Override
	public boolean holdCallWithId(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: holdCallWithId: sessionId=", sessionId);
		final boolean success = nativeHoldCallById(sessionId);
		Log.logMessage("TelephonyServiceImpl: holdCallWithId: result=", success);
		return success;
	}

	@Override
	public boolean unholdCallWithId(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: unholdCallWithId: sessionId=", sessionId);
		final boolean success = nativeUnholdCallById(sessionId);
		Log.logMessage("TelephonyServiceImpl: unholdCallWithId: result=", success);
		return success;
	}

	@Override
	public boolean holdVideoCallWithId(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: holdVideoCallWithId: sessionId=", sessionId);
		final boolean success = nativeHoldVideoCallById(sessionId);
		Log.logMessage("TelephonyServiceImpl: holdVideoCallWithId: result=", success);
		return success;
	}

	@Override
	public boolean unholdVideoCallWithId(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: unholdVideoCallWithId: sessionId=",
				sessionId);
		final boolean success = nativeUnholdVideoCallById(sessionId);
		Log.logMessage("TelephonyServiceImpl: unholdVideoCallWithId: result=", success);
		return success;
	}

	/**
	 * remote selects which side's video hold state is queried: the remote party when true, the
	 * local side when false.
	 */
	@Override
	public boolean isVideoOnHold(final String sessionId, final boolean remote) {
		final boolean isVideoOnHold = remote ? nativeIsRemoteVideoOnHold(sessionId)
				: nativeIsLocalVideoOnHold(sessionId);
		Log.logMessage("TelephonyServiceImpl: isVideoOnHold: isVideoOnHold=",
				isVideoOnHold, ", remoteMedia=", remote);
		return isVideoOnHold;
	}

	@Override
	public int getCallState() {
		final int state = nativeGetState();
		Log.logMessage("TelephonyServiceImpl: getCallState: state=", state);
		return state;
	}

	/**
	 * Each has* check asks the native layer again instead of using a cache, so the result always
	 * reflects the current stack state.
	 */
	@Override
	public boolean hasBackgroundCall() {
		return nativeGetBackgroundCall() != null;
	}

	@Override
	public boolean hasForegroundCall() {
		return nativeGetForegroundCall() != null;
	}

	@Override
	public boolean hasRingingCall() {
		return nativeGetRingingCall() != null;
	}

	/**
	 * Reads and clears the privacy mode, so a value set by setCallPrivacy applies to exactly one
	 * makeCallInternal call and later calls fall back to mode 0.
	 */
	private int getPrivacyMode() {
		final int temp = privacyModeNextCall;
		privacyModeNextCall = 0;
		return temp;
	}

	/**
	 * Places a voice call (type 0), using displayName as the Subject and uiData as the Identity;
	 * makeVideoCall uses type 3 with no subject or headers.
	 */
	@Override
	public MMtelSession makeCall(final String uri, final String displayName,
			final boolean isSmartCall, final String uiData, final String[] headers) {
		Log.logMessage("TelephonyServiceImpl: makeCall: uri=", uri, ", isSmartCall=,", isSmartCall,
				", subject=", displayName, " localUri =", uiData);
		final MMtelSession session = makeCallInternal(uri, 0, displayName,
				uiData, headers);
		Log.logMessage("TelephonyServiceImpl: makeCall: session=", session);
		return session;
	}

	@Override
	public MMtelSession makeVideoCall(final String uri, final String uiData) {
		Log.logMessage("TelephonyServiceImpl: makeVideoCall: uri=", uri, " localUri =",
				uiData);
		return makeCallInternal(uri, 3, null, uiData, null);
	}

	/**
	 * An empty or unset voicemail_uri never matches. The special value myself_uri
	 * (case-insensitive) matches any URI of the local user; any other value must equal the URI
	 * exactly.
	 */
	private boolean isVoicemailNumber(final String uri) {
		final OblafenClientImpl client = getOblafenClient();
		final String voicemailUri = client.getConfig("voicemail_uri");
		return voicemailUri != null && voicemailUri.length() > 0
				&& ("myself_uri".equalsIgnoreCase(voicemailUri) ? client
						.isLocalUserUri(uri) : voicemailUri.equals(uri));
	}

	/**
	 * Builds the property map that nativeMakeCall sends with the call, converts the URI through
	 * the number conversion table, then starts the native session and sets up the returned
	 * session. Properties: Privacy from the one-shot mode, Subject, Identity, an optional
	 * transcoding header, SCA index and transcoding flag, and RTT.
	 */
	private MMtelSession makeCallInternal(String uri, final int callType,
			final String displayName, final String uiData,
			final String[] headers) {
		final int privacyMode = getPrivacyMode();
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: privacyMode=",
				privacyMode);
		final HashMap hashMap = new HashMap();
		final String privacy;
		// Modes 0, 1 and 2 map to default, header and none; any other mode adds no Privacy entry,
		// leaving the native default. For example setCallPrivacy(1) gives Privacy=header for the
		// next call only.
		switch (privacyMode) {
		case 0:
			privacy = "default";
			hashMap.put("Privacy", privacy);
			break;
		case 1:
			privacy = "header";
			hashMap.put("Privacy", privacy);
			break;
		case 2:
			privacy = "none";
			hashMap.put("Privacy", privacy);
			break;
		default:
			break;
		}
		if (displayName != null) {
			hashMap.put("Subject", displayName);
		}
		// Identity is put even when uiData is null, since HashMap accepts null values.
		hashMap.put("Identity", uiData);
		if (headers != null) {
			// Only the transcoding header name is recognized, case-insensitively; any other entry
			// in headers is only logged.
			for (final String header : headers) {
				Log.logMessage("TelephonyServiceImpl: makeCallInternal: property=",
						header);
				if ("P-com.Transcoding-For-3pcc".equalsIgnoreCase(header)) {
					hashMap.put("P-com.Transcoding-For-3pcc", "true");
				}
			}
		}
		// SCA properties apply only when MMtel.SCA is exactly "1". getScaLineIndex returns "0", so
		// ScaIndex is "0". A URI containing any of the four star codes, for example "*97" anywhere
		// in it, also gets the transcoding flag.
		if ("1".equals(oblafenClient.getConfig("MMtel.SCA"))) {
			final String index = this.getScaLineIndex();
			if (index != null) {
				hashMap.put("ScaIndex", index);
			}
			if (uri != null && (uri.contains("*98") || uri.contains("*97")
					|| uri.contains("*33") || uri.contains("*88"))) {
				hashMap.put("p-com.enabletranscoding", "true");
			}
		}
		if (config.isRTTEnabled) {
			hashMap.put("AddRttToCall", "yes");
		}
		// When the dialled user part is in the conversion table, the stack dials the converted URI
		// instead. The converted Uri is stored as the session's forced remote URI after the native
		// call returns.
		final Uri fakeUri = this.convertRemoteUri(uri);
		if (fakeUri != null) {
			Log.logMessage("TelephonyServiceImpl: makeCallInternal: converted URI: from=",
					uri, ", to=", fakeUri);
			uri = fakeUri.getValue();
		}
		for (final String key : (Set<String>) hashMap.keySet()) {
			Log.logMessage("TelephonyServiceImpl: makeCallInternal: dict: ", key, "=",
					hashMap.get(key));
		}
		final MMtelSessionImpl session = nativeMakeCall(uri, callType, hashMap);
		if (fakeUri != null) {
			session.setForcedRemoteUri(fakeUri);
		}
		// The voicemail check runs on the URI as dialled, so after a conversion it compares the
		// converted value.
		if (isVoicemailNumber(uri)) {
			session.setForcedDisplayName(getOblafenClient().getContext()
					.getString(R.string.uicommons_voicemail));
		}
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: returned session = ",
				session);
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: ringing session = ",
				getRingingCall());
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: foreground session = ",
				getForegroundCall());
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: background session = ",
				getBackgroundCall());
		Log.logMessage("TelephonyServiceImpl: makeCallInternal: config.isRTTEnabled = ",
				config.isRTTEnabled);
		// The session is set up as outgoing (false) before the proximity sensor is told about it;
		// a sensor failure is logged and does not fail the call.
		session.initSession(false, buddyListService, this);
		try {
			proximitySensorManager.onNewOutgoingCall(session);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return session;
	}

	private String getScaLineIndex() {
		return "0";
	}

	/**
	 * Returns null without a native call when uris is null; a non-null session is set up as
	 * outgoing.
	 */
	@Override
	public MMtelSession createConfCall(final String[] uris, final int callType) {
		MMtelSessionImpl session = null;
		if (uris != null) {
			Log.log("TelephonyServiceImpl: createConfCall: videoMedia=", callType, ",to=",
					TextUtils.join(",", uris));
			session = nativeCreateConferenceCall(uris, callType, null);
			Log.log("TelephonyServiceImpl: createConfCall: session=", session);
			if (session != null) {
				session.initSession(false, buddyListService, this);
			}
			Log.log("TelephonyServiceImpl: createConfCall2: session=", session);
		}
		return session;
	}

	/**
	 * Looks up the URI's user part in the conversion table and, when that fails and the name
	 * contains '%', tries again with the URL-decoded name; for example "help%20desk" is retried as
	 * "help desk". A hit is formatted into a URI through the client's phone-number formatting. Any
	 * parse failure gives null, so the URI is then dialled unchanged.
	 */
	private Uri convertRemoteUri(final String remoteUri) {
		Uri finalFakeUri = null;
		try {
			if (numberConversionTable != null) {
				final Uri uri = new Uri(remoteUri);
				String username = uri.getUsername();
				String number = (String) numberConversionTable
						.get(username);
				if (number == null && username.indexOf("%") > -1) {
					try {
						username = URLDecoder.decode(username, "UTF-8");
						number = (String) numberConversionTable
								.get(username);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				if (number != null) {
					final String fakeUri = getOblafenClient()
							.formatUriFromPhoneNumber(number);
					finalFakeUri = new Uri(fakeUri, username);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return finalFakeUri;
	}

	/**
	 * A new table replaces the old one on each call, so removed entries disappear.
	 * Telephony.NumberConversionTable holds comma-separated key=number pairs; for example
	 * "help=100,sales=200" maps help to 100 and sales to 200. A pair without exactly one '=' such
	 * as "a" or "a=b=c" is skipped, spaces are not trimmed, and a later duplicate key overwrites
	 * an earlier one.
	 */
	private void initUriConversionTable() {
		try {
			numberConversionTable = new HashMap(10);
			final String conversionTable = getOblafenClient().getConfig(
					"Telephony.NumberConversionTable");
			if (conversionTable != null && conversionTable.length() > 0) {
				final String[] pairs = conversionTable.split(",");
				if (pairs != null) {
					for (final String pair : pairs) {
						final String[] temp = pair.split("=");
						if (temp != null && temp.length == 2) {
							final String fakeUri = temp[0];
							final String realNumber = temp[1];
							Log.logMessage("TelephonyServiceImpl: initUriConversionTable: adding  ", fakeUri, " -> ", realNumber);
							numberConversionTable.put(fakeUri, realNumber);
						}
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pulled session is set up as outgoing; the returned session is used without a null check.
	 */
	@Override
	public MMtelSession pullCall(final String targetUri) {
		Log.logMessage("TelephonyServiceImpl: pullCall: sessionId=", targetUri);
		final MMtelSessionImpl session = nativePullCall(targetUri);
		Log.logMessage("TelephonyServiceImpl: pullCall: returned session=", session);
		session.initSession(false, buddyListService, this);
		return session;
	}

	@Override
	public MMtelSession pullCallFromDialog(final String targetUri) {
		Log.logMessage("TelephonyServiceImpl: pullCallFromDialog: sessionId=", targetUri);
		final MMtelSessionImpl session = nativePullCallFromDialog(targetUri);
		Log.logMessage("TelephonyServiceImpl: pullCall: returned session=", session);
		session.initSession(false, buddyListService, this);
		return session;
	}

	/**
	 * A call counts as held only when its native session state is 6
	 * (NATIVE_SESSION_STATE_ON_HOLD); an outgoing call that is ringing, for example, is not.
	 */
	@Override
	public boolean isCallOnHold(final String sessionId) {
		final int nativeSessionState = nativeGetCallStateById(sessionId);
		Log.logMessage("TelephonyServiceImpl: isCallOnHold: nativeSessionState=",
				nativeSessionState);
		return nativeSessionState == NATIVE_SESSION_STATE_ON_HOLD;
	}

	@Override
	public int getCallPrivacy() {
		return privacyModeNextCall;
	}

	/**
	 * Stores the mode for the next outgoing call only, because makeCallInternal consumes and
	 * resets it.
	 */
	@Override
	public void setCallPrivacy(final int callPrivacy) {
		Log.logMessage("MMtelServiceImpl: setCallPrivacy: callPrivacy=",
				callPrivacy);
		privacyModeNextCall = callPrivacy;
	}

	/**
	 * Holds at most one wake lock: a second acquire while one is held does nothing. The flags keep
	 * the screen fully on and turn it on when the lock is taken. Failures are logged, not thrown.
	 */
	private void acquireLock() {
		try {
			if (wakeLock == null) {
				final PowerManager powerManager = (PowerManager) getOblafenClient()
						.getContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"OblafenService");
				wakeLock.acquire();
				Log.logMessage("TelephonyServiceImpl: FULL_WAKE_LOCK acquired");
			}
		} catch (final Throwable t) {
			Log.logException(t, "TelephonyServiceImpl: acquireLock: EXCEPTION");
		}
	}

	/**
	 * Clears the field after release, so a later acquireLock creates a new lock.
	 */
	private void releaseLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
				Log.logMessage("TelephonyServiceImpl: FULL_WAKE_LOCK released");
			}
		} catch (final Throwable t) {
			Log.logException(t, "TelephonyServiceImpl: releaseLock: EXCEPTION");
		}
	}

	@Override
	public boolean acceptVideoOffer(final String sessionId) {
		final boolean success = nativeAcceptVideoById(sessionId);
		Log.logMessage("TelephonyServiceImpl: acceptVideoOffer: result=", success);
		return success;
	}

	@Override
	public boolean removeVideo(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: removeVideo");
		final boolean result = nativeRemoveVideoById(sessionId);
		Log.logMessage("TelephonyServiceImpl: removeVideo: result=", result);
		return result;
	}

	@Override
	public boolean offerVideo(final String sessionId, final int direction) {
		Log.logMessage("TelephonyServiceImpl: offerVideo, direction=", direction);
		return nativeOfferVideoById(sessionId, direction);
	}

	@Override
	public void offerVideo(final String sessionId) {
	}

	/**
	 * After the native reject, a session left in state 11 is moved to state 1 with notification,
	 * so listeners see the state change; sessions in other states are left alone.
	 */
	@Override
	public void rejectVideoOffer(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: rejectVideoOffer");
		nativeRejectUpgrade(sessionId);
		final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
		if (session != null && session.getState() == 11) {
			session.setStateAndNotify(1);
		}
	}

	/**
	 * The session is asked to refresh its video state after the native cancel, so the UI reads the
	 * new direction.
	 */
	@Override
	public void cancelOutgoingOffer(final String sessionId) {
		Log.logMessage("TelephonyServiceImpl: cancelOutgoingOffer");
		nativeCancelOutgoingOffer(sessionId);
		final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
		if (session != null) {
			session.onVideoStateUpdated();
		}
	}

	@Override
	public int getVideoDirectionById(final String sessionId) {
		final int dir = nativeGetVideoDirectionById(sessionId);
		Log.logMessage("TelephonyServiceImpl: getVideoDirectionById: dir= ", dir);
		return dir;
	}

	@Override
	public void setSpeakerMode(final boolean speakerMode) {
	}

	@Override
	public boolean canMergeCall(final String fgBgLine, final String bgLine) {
		final boolean canMerge = nativeCanMergeCall(fgBgLine, bgLine);
		Log.logMessage("TelephonyServiceImpl: canMergeCall: callIdOne= [", fgBgLine,
				"], callIdTwo=[", bgLine, "] result=", canMerge);
		return canMerge;
	}

	/**
	 * Merges two calls into a new native session, passing ScaIndex "0"; a non-null result is set
	 * up as outgoing, and a null result is returned as is.
	 */
	@Override
	public MMtelSession mergeCall(final String callToFgId,
			final String callToBgId) {
		Log.logMessage("TelephonyServiceImpl: mergeCall: callIdOne= ", callToFgId,
				", callIdTwo=", callToBgId);
		final HashMap props = new HashMap();
		final String scalineIndex = getScaLineIndex();
		if (scalineIndex != null) {
			props.put("ScaIndex", scalineIndex);
		}
		final MMtelSessionImpl newSession = (MMtelSessionImpl) nativeMergeCall(
				callToFgId, callToBgId, props);
		Log.logMessage("TelephonyServiceImpl: mergeCall: returned session= ",
				newSession);
		if (newSession != null) {
			newSession.initSession(false, buddyListService, this);
		}
		return newSession;
	}

	@Override
	public boolean addToConferenceCall(final String confId, final String newId) {
		return false;
	}

	/**
	 * Returns whatever the native layer gives, possibly null; only the log line joins the list.
	 */
	@Override
	public String[] getParticipants(final String confId) {
		Log.logMessage("TelephonyServiceImpl: getParticipants: sessionId= ", confId);
		final String[] participants = nativeGetConfParticipants(confId);
		Log.logMessage("TelephonyServiceImpl: getParticipants: ",
				participants == null ? null : TextUtils.join(",", participants));
		return participants;
	}

	@Override
	public void dropConfParticipant(final String confId,
			final String participantUri) {
		nativeDropParticipant(confId, participantUri);
	}

	@Override
	public boolean isConferenceCall(final String sessionId) {
		final boolean isConf = nativeIsConferenceCall(sessionId);
		Log.logMessage("TelephonyServiceImpl: isConferenceCall: sessionId= [",
				sessionId, "] result=", isConf);
		return isConf;
	}

	void onConferenceParticipantJoined(final String confSessionId,
			final String participantUri) {
		Log.logMessage("TelephonyServiceImpl: onConferenceParticipantJoined: confSessionId=",
				confSessionId, ", participantUri=", participantUri);
	}

	void onConferenceParticipantLeft(final String confSessionId,
			final String participantUri) {
		Log.logMessage("TelephonyServiceImpl: onConferenceParticipantLeft: confSessionId=",
				confSessionId, ", participantUri=", participantUri);
	}

	void onSessionReplaced(final String oldSessionId, final String newSessionId) {
		Log.logMessage("TelephonyServiceImpl: onSessionReplaced: oldSessionId=",
				oldSessionId, ", newSessionId=", newSessionId);
	}

	/**
	 * Only the identity hash of videoOut is logged; the object itself is handed to the native
	 * layer along with the class it should use for private data.
	 */
	@Override
	public void setVideoOut(final String sessionId, final Object videoOut,
			final Class privateDataClass) {
		Log.logMessage("TelephonyServiceImpl: setVideoOut: videoOut=", System
				.identityHashCode(videoOut));
		nativeSetVideoOut(sessionId, videoOut, privateDataClass);
	}

	/**
	 * Android's TelephonyManager uses 1 for ringing, so this is true only while a cellular call
	 * rings, not while one is off-hook. A failure gives false.
	 */
	private boolean isCSCallRinging() {
		boolean ringing = false;
		try {
			final TelephonyManager manager = (TelephonyManager) getOblafenClient()
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			ringing = manager.getCallState() == 1;
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		return ringing;
	}

	/**
	 * Locks follow the overall state: state 0 releases the Wi-Fi and wake locks, and any other
	 * state acquires them. On state 2 the ringing session is set up as incoming and then may be
	 * rejected, either because auto-reject is on and a cellular call is active, or always when a
	 * cellular call is ringing, which also vibrates. Both reject paths return before listeners are
	 * notified.
	 */
	private void onTelephonyStateChanged(final int newState) {
		try {
			Log.logMessage("TelephonyServiceImpl: onTelephonyStateChanged: newState=",
					newState);
			getAudioManager();
			try {
				if (newState == 0) {
					releaseWiFiLock();
				} else {
					acquireWiFiLock();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (newState == 0) {
				releaseLock();
			} else {
				acquireLock();
			}
			if (newState == 2) {
				// ringing
				final MMtelSessionImpl session = (MMtelSessionImpl) getRingingCall();
				if (session != null) {
					session.initSession(true, buddyListService, this);
					Log.logMessage("TelephonyServiceImpl: onTelephonyStateChanged: incoming call from: uri=",
							session.getRemoteURI(), ", displayName=",
							session.getRemoteDisplayName());
					if (isAutoRejectCallIfCsCallActive && isCSCallActive()) {
						Log.logMessage("TelephonyServiceImpl: onTelephonyStateChanged: reject PS call because of CS call is ongoing");
						rejectCall();
						return;
					}
					if (isCSCallRinging()) {
						Log.logMessage("TelephonyServiceImpl: onTelephonyStateChanged: reject PS call because of CS call is ringing");
						rejectCall();
						getOblafenClient().vibrate();
						return;
					}
				}
			} else if (newState == 0) {
				final MMtelSessionImpl session = (MMtelSessionImpl) getForegroundCall();
				final boolean isNull = session == null;
				Log.log("TelephonyServiceImpl: onTelephonyStateChanged : on idle! : session == null? ",
						isNull);
			}
			// notify other listeners
			for (final TelephonyServiceListener l : getTelephonyListeners()) {
				try {
					l.onTelephonyStateChanged(newState);
				} catch (final Throwable t) {
					t.printStackTrace();
				}
			}
			Log.logMessage("TelephonyServiceImpl: onTelephonyStateChanged: done");
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Rejects the incoming call when the foreground call is in session state 1 with any video
	 * media, and reports whether it did so.
	 */
	private boolean rejectIncomingIfVideoIsOngoing(
			final MMtelSession incomingSession) {
		boolean result = false;
		final MMtelSession fgCall = getForegroundCall();
		if (fgCall != null && fgCall.getState() == 1
				&& fgCall.getVideoMediaType() != 0) {
			Log.logMessage("TelephonyServiceImpl: ignore incoming call, video is currently ongoing");
			rejectCall();
			result = true;
		}
		return result;
	}

	/**
	 * Applies the side effects of one session's native state change. Every exception is caught
	 * here, so a failure does not reach the caller.
	 */
	private void onTelephonyCallStateChanged(final String uri,
			final String sessionId, final int newState) {
		try {
			Log.logMessage("TelephonyServiceImpl: onTelephonyCallStateChanged: uri=",
					uri, ", callId=", sessionId, ", newState=", newState);
			if (uri != null && uri.length() > 0) {
				try {
					// Only non-video sessions affect in-call capabilities. States 0 and 1 clear
					// capabilities, and only for a tracked id; any other state tracks the id once
					// and sets capabilities on each event. For example state 5 adds the id, a
					// later 0 removes it and clears, and a repeated 0 does nothing.
					if (!isVideoCall(sessionId)) {
						if (newState == CALL_STATE_IDLE
								|| newState == CALL_STATE_IN_CALL) {
							if (activeVoiceCalls.contains(sessionId)) {
								activeVoiceCalls.remove(sessionId);
								setInCallCaps(uri, false);
							}
						} else {
							if (!activeVoiceCalls.contains(sessionId)) {
								activeVoiceCalls.add(sessionId);
							}
							setInCallCaps(uri, true);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			if (newState == NATIVE_SESSION_OUTGOING_EARLY_MEDIA) {
				try {
					final MMtelSessionImpl earlyMediaSession = (MMtelSessionImpl) getSessionWithId(sessionId);
					if (earlyMediaSession != null) {
						earlyMediaSession.onSessionHasEarlyMedia();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			// The tone plays only in state 7; any other state for any session stops it, so an
			// event from a second call also silences the tone.
			if (newState == NATIVE_SESSION_STATE_OUTGOING_RINGING) {
				startRingToneOutgoing();
			} else {
				stopRingToneOutgoing();
			}
			// An incoming call that ends without ever being active is only logged here as missed.
			if (newState == NATIVE_SESSION_STATE_NO_CALL) {
				final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
				if (session != null && session.isIncoming()
						&& !session.hasBeenActive()) {
					Log.logMessage("TelephonyServiceImpl: onTelephonyCallStateChanged: mark as missed");
				}
			}
			// When a call ends and one held voice call is left in the foreground with no
			// background call, that call is resumed. Example: call A on hold and call B active; B
			// ends, A is foreground with state 1 and no background call, A is held with video type
			// 0 and its id differs from B's, so A is unheld.
			if (newState == NATIVE_SESSION_STATE_NO_CALL) {
				MMtelSession fgCall = getForegroundCall();
				final MMtelSession bgCall = getBackgroundCall();
				final int fgState = fgCall != null ? fgCall.getState() : -1;
				final int bgState = bgCall != null ? bgCall.getState() : -1;
				Log.logMessage("TelephonyServiceImpl: onTelephonyCallStateChanged: fgState=",
						fgState, ", bgState=", bgState);
				// if no background call here
				if (fgState == 1 && bgState == -1) {
					// exit multi tasking by un-holding the active call if its
					// on hold
					final String fgId = fgCall.getSessionId();
					final boolean isFgOnHold = isCallOnHold(fgId);
					final int fgVideoType = fgCall.getVideoMediaType();
					Log.logMessage("TelephonyServiceImpl: onTelephonyCallStateChanged: isFgOnHold=",
							isFgOnHold, ", fgVideoMedia=", fgVideoType,
							", fgSessionId=", fgId, fgVideoType);
					if (isFgOnHold && fgVideoType == 0
							&& !fgId.equals(sessionId)) {
						unholdCallWithId(fgId);
					}
				}
			}
			// States 2, 3 and 7 are the outgoing phases; each tells broadworksSca about the
			// session with value 0.
			if ((newState == NATIVE_SESSION_STATE_OUTGOING
					|| newState == NATIVE_SESSION_OUTGOING_EARLY_MEDIA
					|| newState == NATIVE_SESSION_STATE_OUTGOING_RINGING)
					&& broadworksSca != null) {
				try {
					broadworksSca.onSessionStateChanged(sessionId, 0);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Stopping first restarts the tone from the beginning. The tone loops on stream 0, which is
	 * AudioManager.STREAM_VOICE_CALL, until stopRingToneOutgoing runs.
	 */
	private void startRingToneOutgoing() {
		try {
			Log.logMessage("TelephonyServiceImpl: startRingToneOutgoing");
			outgoingCallPlayer.stop();
			outgoingCallPlayer.play(getOblafenClient().getContext(),
					getUriFromResourcesId(R.raw.audio_call_outgoing), true, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRingToneOutgoing() {
		try {
			Log.logMessage("TelephonyServiceImpl: stopRingToneOutgoing");
			outgoingCallPlayer.stop();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private android.net.Uri getUriFromResourcesId(final int resourceId) {
		return android.net.Uri.parse(new StringBuilder("android.resource://").append(
				getOblafenClient().getContext().getPackageName()).append("/").append(String.valueOf(resourceId)).toString());
	}

	/**
	 * These callbacks forward directly to the handler created in onInit, so they must not arrive
	 * before onInit has run.
	 */
	@Override
	public void onCallIncoming(final String uri, final String sessionId) {
		telephonyServiceCallbacks.onCallIncoming(uri, sessionId);
	}

	@Override
	public void onCallEstablished(final String uri, final String sessionId,
			final int direction, final int videoMedia) {
		telephonyServiceCallbacks.onCallEstablished(uri, sessionId, direction,
				videoMedia);
	}

	@Override
	public void onCallFailed(final String uri, final String sessionId,
			final int sipResponseCode) {
		telephonyServiceCallbacks
				.onCallFailed(uri, sessionId, sipResponseCode);
	}

	@Override
	public void onCallFailedWithReason(final String uri,
			final String callId, final int sipResponseCode,
			final String sipResponseReason) {
		telephonyServiceCallbacks.onCallFailedWithReason(uri, callId,
				sipResponseCode, sipResponseReason);
	}

	@Override
	public void onCallEnded(final String uri, final String sessionId,
			final int sipResponseCode, final boolean locallyEnded) {
		telephonyServiceCallbacks.onCallEnded(uri, sessionId, sipResponseCode,
				locallyEnded);
	}

	@Override
	public void onCallMissed(final String uri, final String callId) {
		telephonyServiceCallbacks.onCallMissed(uri, callId);
	}

	@Override
	public void onCallVideoOffered(final String uri, final String sessionId,
			final int direction) {
		telephonyServiceCallbacks.onCallVideoOffered(uri, sessionId, direction);
	}

	private void onCallVideoDirectionUpdated(final String uri,
			final String sessionId, final int direction) {
		try {
			Log.logMessage("TelephonyServiceImpl: onCallVideoDirectionUpdated: direction="
					+ direction);
			final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
			if (session != null) {
				session.onVideoStateUpdated();
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only the "emergency" alternative-service type marks the session, with value 1; other types
	 * are only logged.
	 */
	private void onCallAltService(final String uri, final String sessionId,
			final String serviceType) {
		try {
			Log.logMessage("TelephonyServiceImpl: onCallAltService: uri=" + uri
					+ "  altType=" + serviceType);
			if ("emergency".equals(serviceType)) {
				final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
				if (session != null) {
					session.onMarkCallAlt(1);
				}
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Tells every listener that the remote side diverted the call, each in its own try block.
	 */
	private void onCallDivertedByRemote(final String remoteUri,
			final String sessionId, final String targetUri) {
		try {
			Log.logMessage("TelephonyServiceImpl: onCallDivertedByRemote: uri=",
					remoteUri + ",  targetUri=" + targetUri, ", sessionId=",
					sessionId);
			final TelephonyServiceListener[] listeners = getTelephonyListeners();
			for (final TelephonyServiceListener l : listeners) {
				try {
					l.onCallDiverted(remoteUri, sessionId, targetUri);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onCallVideoRemoved(final String uri, final String sessionId,
			final int direction) {
		try {
			Log.logMessage("TelephonyServiceImpl: onCallVideoRemoved");
			final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
			if (session != null) {
				session.onVideoRemoved(direction);
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onCallVideoOfferRejected(final String sessionId) {
	}

	private void onCallVideoRejected(final String uri, final String sessionId) {
		try {
			Log.logMessage("TelephonyServiceImpl: onCallVideoRejected");
			final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
			if (session != null) {
				session.onVideoRejected();
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onCallRemoteOnHold(final String uri, final String callId) {
		telephonyServiceCallbacks.onCallRemoteOnHold(uri, callId);
	}

	@Override
	public void onCallRemoteOffHold(final String uri, final String callId) {
		telephonyServiceCallbacks.onCallRemoteOffHold(uri, callId);
	}

	@Override
	public void onCallLocallyOnHold(final String uri, final String callId) {
	}

	@Override
	public void onCallLocallyOffHold(final String uri, final String callId) {
	}

	/**
	 * The local and remote hold flags are only logged; the session re-reads its properties when it
	 * fires the change event.
	 */
	private void onVideoCallOnHold(final String uri, final String sessionId,
			final int localOnHold, final int remoteOnHold) {
		try {
			Log.logMessage("TelephonyServiceImpl: onVideoCallOnHold: isLocalVideoOnHold=",
					localOnHold, ", isRemoteVideoOnHold=", remoteOnHold);
			final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
			if (session != null) {
				session.fireCallPropertiesChangedEvent();
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Registers the app's RemoteControlReceiver for media button events; unregisterMediaControls
	 * removes the same component.
	 */
	private void registerMediaControls() {
		try {
			final Context context = getOblafenClient().getContext();
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			final ComponentName controller = new ComponentName(context
					.getPackageName(), RemoteControlReceiver.class.getName());
			audioManager.registerMediaButtonEventReceiver(controller);
			Log.logMessage("TelephonyServiceImpl: registerMediaControls: done");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SupplementaryServices getTasXdms() {
		return tasXdms;
	}

	private void unregisterMediaControls() {
		try {
			final Context context = getOblafenClient().getContext();
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			final ComponentName controller = new ComponentName(context
					.getPackageName(), RemoteControlReceiver.class.getName());
			audioManager.unregisterMediaButtonEventReceiver(controller);
			Log.logMessage("TelephonyServiceImpl: unregisterMediaControls: done");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private AudioManager getAudioManager() {
		return (AudioManager) getOblafenClient().getContext().getSystemService(
				Context.AUDIO_SERVICE);
	}

	/**
	 * Bluetooth SCO is turned on and started only when it is not already on, so a repeat call does
	 * not restart it.
	 */
	private void startBluetoothSco() {
		final AudioManager audioManager = getAudioManager();
		final boolean isScoOn = audioManager.isBluetoothScoOn();
		Log.logMessage("TelephonyServiceImpl: startBluetoothSco: isScoOn=", isScoOn);
		if (!isScoOn) {
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
		}
	}

	private void stopBluetoothSco() {
	}

	/**
	 * Returns false when the session is unknown or the lookup fails, so such sessions are handled
	 * as voice calls.
	 */
	private boolean isVideoCall(final String sessionId) {
		try {
			final MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
			if (session != null) {
				return session.isInitiatedAsVideoCall();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Capabilities use the formatted URI. Entering a call sets value 24 and leaving sets 0;
	 * leaving also starts capability discovery with the raw URI.
	 */
	private void setInCallCaps(final String uri, final boolean isInCall) {
		final boolean disableInCallCaps = !isInCallServicesEnabled();
		Log.logMessage("TelephonyServiceImpl: setInCallCaps: uri=", uri);
		if (!disableInCallCaps) {
			final String formattedUri = getOblafenClient().getFormattedUri(
					uri);
			if (isInCall) {
				buddyListService.setIndividualCaps(formattedUri, 24, 0);
			} else {
				buddyListService.setIndividualCaps(formattedUri, 0, 0);
				buddyListService.discoverServiceCapsForMMTelCall(uri);
			}
		}
	}

	/**
	 * When config does not disable in-call services they are always enabled; when it does, the
	 * user preference decides. For example disabled by config with the preference off gives false,
	 * while not disabled with the preference off gives true.
	 */
	private boolean isInCallServicesEnabled() {
		final boolean disabledByConfig = getOblafenClient().getStackConfig().inCallServicesDisabledByConfig;
		final boolean enableInCallServices = PreferencesController
				.isInCallServicesInVoipCallEnabled(getOblafenClient()
						.getContext());
		final boolean enabled = disabledByConfig ? enableInCallServices : true;
		Log.logMessage("TelephonyServiceImpl: setInCallCaps: isDisabledByConfig=",
				disabledByConfig, ", isEnabledByUser=", enableInCallServices,
				", isEnabled=", enabled);
		return enabled;
	}

	/**
	 * Takes a high-performance Wi-Fi lock only while connected to Wi-Fi, and only when none is
	 * held, so repeated calls keep a single lock.
	 */
	private void acquireWiFiLock() {
		try {
			if (NetworkAccessHelper.isConnectedToWiFi(getOblafenClient()
					.getContext())) {
				if (wifiLock == null) {
					final WifiManager manager = (WifiManager) getOblafenClient()
							.getContext().getSystemService(Context.WIFI_SERVICE);
					wifiLock = manager.createWifiLock(
							WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass()
									.getName());
					wifiLock.acquire();
					Log.logMessage(
							"TelephonyServiceImpl: acquireWiFiLock: WIFI_MODE_FULL_HIGH_PERF acquired");
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is cleared even when the lock was no longer held, so the next acquire creates a
	 * new one.
	 */
	private void releaseWiFiLock() {
		if (wifiLock != null) {
			try {
				if (wifiLock.isHeld()) {
					wifiLock.release();
					Log.logMessage(
							"TelephonyServiceImpl: releaseWiFiLock: WIFI_MODE_FULL_HIGH_PERF released");
				}
				wifiLock = null;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An unassisted forward dials the URI with ";nofork" appended, for example "sip:user@host"
	 * becomes "sip:user@host;nofork". An assisted forward uses the client's SIP form without
	 * ";nofork", unless Client.TransferWithSipUri is exactly "0"; an unset value counts as
	 * enabled.
	 */
	@Override
	public boolean forwardCall(final String sessionId, final String uri,
			final boolean isAssisted) {
		String usedUri = uri + ";nofork";
		if (isAssisted
				&& !"0".equals(oblafenClient.getConfig("Client.TransferWithSipUri"))) {
			usedUri = ((OblafenClientImpl) oblafenClient).formatAsSipUri(uri);
		}
		Log.logMessage("TelephonyServiceImpl: forwardCall: sessionId=", sessionId,
				", forwardTo=", uri, ", modifiedUri=", usedUri,
				" isConsultative=", isAssisted);
		final boolean isForwarding = nativeDivert(sessionId, usedUri,
				isAssisted);
		Log.logMessage("TelephonyServiceImpl: forwardCall: isForwarding=",
				isForwarding);
		return isForwarding;
	}

	/**
	 * These call-group methods use tasXdms, which exists only when tasXdmsEnabled was set at
	 * sign-in, so they need that to have happened first.
	 */
	@Override
	public boolean addLineToCallGroup(final String msisdn,
			final String friendlyName) {
		Log.logMessage("TelephonyServiceImpl: addLineToCallGroup: uri=", msisdn,
				", label=", friendlyName);
		final boolean success = tasXdms.nativeAddLineToCallGroup(msisdn,
				friendlyName);
		Log.logMessage("TelephonyServiceImpl: addLineToCallGroup: result=", success);
		return success;
	}

	/**
	 * A null native result becomes an empty array, so callers can loop over the result without a
	 * null check; getCallGroupLabels does the same.
	 */
	@Override
	public String[] getCallGroupLines() {
		Log.logMessage("TelephonyServiceImpl: getCallGroupLines");
		String[] array = tasXdms.nativeGetCallGroupLines();
		if (array == null) {
			Log.logMessage("TelephonyServiceImpl: getCallGroupLines: null array");
			array = new String[0];
		} else {
			Log.logMessage("TelephonyServiceImpl: getCallGroupLines: size ",
					array.length);
			for (final String element : array) {
				Log.logMessage("TelephonyServiceImpl: getCallGroupLines: line: ", element);
			}
		}
		return array;
	}

	@Override
	public String[] getCallGroupLabels() {
		Log.logMessage("TelephonyServiceImpl: getCallGroupLabels");
		String[] array = tasXdms.nativeGetCallGroupLabels();
		if (array == null) {
			Log.logMessage("TelephonyServiceImpl: getCallGroupLabels: null array");
			array = new String[0];
		} else {
			Log.logMessage("TelephonyServiceImpl: getCallGroupLabels: size ",
					array.length);
			for (final String element : array) {
				Log.logMessage("TelephonyServiceImpl: getCallGroupLabels: line: ", element);
			}
		}
		return array;
	}

	@Override
	public boolean removeLineFromCallGroup(final String uriOrLine) {
		Log.logMessage("TelephonyServiceImpl: removeLineFromCallGroup: uri=", uriOrLine);
		final boolean success = tasXdms.nativeRemoveLineFromCallGroup(uriOrLine);
		Log.logMessage("TelephonyServiceImpl: removeLineFromCallGroup: result=", success);
		return success;
	}

	/**
	 * The replacement is handled by a task on a new thread, so the caller returns at once and the
	 * work runs in parallel with it.
	 */
	public void onCallReplaced(final String sid, final String oldSid,
			final String newSid) {
		try {
			final Thread myThread = new Thread(new TelephonyServiceImplCallReplacedTask(this, sid,
					oldSid, newSid));
			myThread.start();
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	public void onConfCallEvent(final String participantUri,
			final int userEvent, final String remoteCallUri,
			final int sipResponseCode) {
	}

	/**
	 * Forwards the conference event to every listener, each in its own try block.
	 */
	public void onConfCallEvent(final String confCallID,
			final int confcallEvent, final String remoteCallURI,
			final String participantURI) {
		Log.logMessage("TelephonyServiceImpl: onConfCallEvent: conferenceCallId=",
				confCallID, ", conferenceEvent=", confcallEvent,
				", remoteCallUri=", remoteCallURI, ", userState=",
				participantURI);
		try {
			final TelephonyServiceListener[] listeners = getTelephonyListeners();
			for (final TelephonyServiceListener l : listeners) {
				try {
					l.onConfCallEvent(confCallID, confcallEvent, remoteCallURI,
							participantURI);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * State 1 adds the session once, and any other state removes it. Listeners are notified only
	 * when the list actually changed, so a repeated state 1 for the same id, or an end for an
	 * unknown id, is silent.
	 */
	private void onIdentityCallStateChanged(final String user, final String uri,
			final String sessionId, final int newState) {
		try {
			Log.logMessage("TelephonyServiceImpl: onIdentityCallStateChange: localUri=",
					user, ", remoteCallUri=", uri, ", sessionId=", sessionId,
					", state=", newState);
			boolean notify = true;
			if (newState == 1) {
				if (getRemoteCall(sessionId) == null) {
					final RemoteCall call = new RemoteCall();
					call.localUri = user;
					call.remoteCallUri = uri;
					call.sessionId = sessionId;
					activeCallsOnRemoteDevices.add(call);
				} else {
					notify = false;
				}
			} else {
				final RemoteCall call = getRemoteCall(sessionId);
				if (call != null) {
					activeCallsOnRemoteDevices.remove(call);
				} else {
					notify = false;
				}
			}
			if (notify) {
				final TelephonyServiceListener[] listeners = getTelephonyListeners();
				for (final TelephonyServiceListener l : listeners) {
					try {
						l.onRemoteCallStateChanged();
					} catch (final Throwable t) {
						t.printStackTrace();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle Dialog Subscribe event
	 *
	 * @param eventType
	 *            Dialog event type
	 */
	private void onDialogSubscribeEvent(final int eventType) {
		// eventType is only logged; every event type replaces the snapshot with the native dialog
		// list. When the native list is null, listeners get null.
		try {
			Log.logMessage(
					"TelephonyServiceImpl: onDialogSubscribeEvent: event=",
					eventType);
			final Object[] events = nativeGetDialogs();
			Log.logMessage(
					"TelephonyServiceImpl: onDialogSubscribeEvent: events=",
					events);
			Log.logMessage(
					"TelephonyServiceImpl: onDialogSubscribeEvent: events.length=",
					events == null ? "0" : events.length);
			dialogInfoList = null;
			if (events != null) {
				this.dialogInfoList = new DialogInfo[events.length];
				for (int i = 0; i < events.length; i++) {
					final DialogInfo info = (DialogInfo) events[i];
					dialogInfoList[i] = info;
					Log.logMessage(
							"TelephonyServiceImpl: onDialogSubscribeEvent: dlg call-id ",
							info.callId);
				}
			}
			final TelephonyServiceListener[] listeners = this
					.getTelephonyListeners();
			for (final TelephonyServiceListener l : listeners) {
				try {
					l.onDialogSubscribeEvent(dialogInfoList);
				} catch (final Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Linear search by session id, matching the first entry; it returns null when no entry
	 * matches.
	 */
	private RemoteCall getRemoteCall(final String sessionId) {
		for (final Object element : activeCallsOnRemoteDevices) {
			final RemoteCall call = (RemoteCall) element;
			if (call.sessionId.equals(sessionId)) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Returns only the session ids of the remote-device calls, in the order they were added.
	 */
	@Override
	public String[] getCallGroupOngoingCalls() {
		final ArrayList array = new ArrayList(activeCallsOnRemoteDevices.size());
		for (final Object element : activeCallsOnRemoteDevices) {
			final RemoteCall call = (RemoteCall) element;
			array.add(call.sessionId);
		}
		return (String[]) array.toArray(new String[array.size()]);
	}

	@Override
	public void onMediaTimeout(final String uri, final String sessionId,
			final String uiData) {
		telephonyServiceCallbacks.onMediaTimeout(uri, sessionId, uiData);
	}

	/**
	 * The gain is applied only when the audio output singleton exists; otherwise the call is
	 * ignored.
	 */
	@Override
	public void setAudioGain(final int level) {
		Log.logMessage("TelephonyServiceImpl: setAudioGain: audioGain=", level);
		final WaveOut waveOut = WaveOut.getInstance();
		if (waveOut != null) {
			waveOut.setAudioGain(level);
		}
	}

	/**
	 * Always returns 0; the value set by setAudioGain is not read back.
	 */
	@Override
	public int getAudioGain() {
		return 0;
	}

	@Override
	public boolean hasRtt(final String callId) {
		final boolean hasRtt = nativeCallHasRtt(callId);
		Log.logMessage("TelephonyServiceImpl: hasRtt: hasRtt = ", hasRtt, " sessionId = ", callId);
		return hasRtt;
	}

	@Override
	public boolean sendRttTyped(final String sessionId, final String text) {
		final boolean isSent = nativeCallRttTyped(sessionId, text);
		Log.logMessage("TelephonyServiceImpl: sendRttTyped: success = ", isSent,
				" text = ", text, ", sessionId = ", sessionId);
		return isSent;
	}

	/**
	 * from holds the session id and is passed on unchanged to each listener, each in its own try
	 * block.
	 */
	private void onRttReceivedEvent(final String from, final String text) {
		Log.logMessage("TelephonyServiceImpl: onRttReceivedEvent: sessionId = ", from,
				" text = ", text);
		for (final TelephonyServiceListener l : getTelephonyListeners()) {
			try {
				Log.logMessage("TelephonyServiceImpl: onRttReceivedEvent: l = ", l);
				l.onRttReceivedEvent(from, text);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Return most recent dialog event info,
	 * return null if no existing dialog info
	 *
	 * @return list of dialog infos
	 */
	@Override
	public DialogInfo[] getDialogInfos() {
		Log.logMessage("TelephonyServiceImpl: getDialogInfos: dialogInfoList.size=",
				dialogInfoList == null ? "null" : dialogInfoList.length);
		return dialogInfoList;
	}

	@Override
	public boolean handleDialString(final String phoneNumberStr) {
		Log.logMessage("TelephonyServiceImpl:: handleDialString: digits=",
				phoneNumberStr);
		return nativeHandleDialString(phoneNumberStr);
	}

	/**
	 * Passes the dial-string result to every listener; the log text reuses the RTT event label.
	 */
	private void onDialStringResult(final boolean success, final String msg) {
		Log.logMessage("TelephonyServiceImpl:: onDialStringResult: success=",
				success, ", message=", msg);
		for (final TelephonyServiceListener l : getTelephonyListeners()) {
			try {
				Log.logMessage(
						"TelephonyServiceImpl: onRttReceivedEvent: l = ", l);
				l.onDialStringResult(success, msg);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isVoiceToVideoUpgradePossible(final String sessionId) {
		final boolean hasVideoCapability = nativeRemoteHasVideoCapability(sessionId);
		Log.logMessage(
				"TelephonyServiceImpl: isVoiceToVideoUpgradePossible: hasVideoCapability=",
				hasVideoCapability, " sessionId=", sessionId);
		return hasVideoCapability;
	}

	@Override
	public int getCodecSource(final int codecType) {
		final int codecVal = nativeGetCodecSource(codecType);
		Log.logMessage("TelephonyServiceImpl: getCodecSource: codec=",
				codecType, ", codecVal= ", codecVal);
		return codecVal;
	}

	@Override
	public boolean giveCodecOwnershipToStack(final int codecType,
			final String filePath) {
		Log.logMessage("TelephonyServiceImpl: giveCodecOwnershipToStack: codec=",
				codecType, " codecPath=", filePath);
		return nativeGiveCodecOwnershipToStack(codecType, filePath);
	}

	@Override
	public void prepareVideoViews(final String sessionId,
			final Surface localView, final Surface remoteView) {
		Log.logMessage("TelephonyServiceImpl: prepareVideoViews: not applicable to summit stack");
	}

	@Override
	public void setCameraSurface(final int numCameras,
			final Surface extendedView1) {
	}

	@Override
	public void setDisplaySurface(final Surface extendedRemoteSurface) {
	}

	/**
	 * Native bindings to the call stack; most take the session id used by the Java methods above,
	 * and the instance methods act on the stack bound by nativeAttach.
	 */
	private native boolean nativeAcceptVideo(String sessionId);

	private native boolean nativeAcceptVideoById(String sessionId);

	private native boolean nativeAnswerCall(boolean terminateExisting, int answerVideoMode);

	private native boolean nativeAnswerCallById(String sessionId,
			boolean answerAsVideo);

	/**
	 * Static so that it takes the service and client as plain objects; the constructor calls it,
	 * and terminate undoes the binding with nativeDetach.
	 */
	private static native void nativeAttach(Object telephonyService,
			Object client);

	private native boolean nativeCallHasRtt(String id);

	private native boolean nativeCallRttTyped(String id, String text);

	private native int nativeCanMakeCall(String uri);

	private native boolean nativeCanMergeCall(String fgBgLine, String bgLine);

	private native boolean nativeCanUnholdCallById(String sessionId);

	private native void nativeCancelOutgoingOffer(String sessionId);

	private native MMtelSessionImpl nativeCreateConferenceCall(String[] uris,
			int callType, Map props);

	private static native void nativeDetach(Object telephonyService);

	private native boolean nativeDivert(String sessionId, String uri,
			boolean isAssisted);

	private native boolean nativeDivertToCs(String sessionId);

	private native boolean nativeDropParticipant(String callId,
			String participantUri);

	private native String[] nativeGetAllIds();

	private native MMtelSession nativeGetBackgroundCall();

	private native String[] nativeGetBackgroundCalls();

	private native int nativeGetCallStateById(String sessionId);

	private native int nativeGetCodecSource(int codecType);

	private native String[] nativeGetConfInfo(String sessionId);

	private native String[] nativeGetConfParticipants(String sessionId);

	private native Object[] nativeGetDialogs();

	private native MMtelSession nativeGetForegroundCall();

	private native String nativeGetPulledCallIdentity(String sessionId);

	private native MMtelSession nativeGetRingingCall();

	private native MMtelSession nativeGetSessionWithId(String sessionId);

	private native int nativeGetState();

	private native String nativeGetStatsFile(String sessionId);

	private native int nativeGetVideoDirectionById(String sessionId);

	private native boolean nativeGiveCodecOwnershipToStack(int codecType,
			String filePath);

	private native boolean nativeHandleDialString(String phoneNumberStr);

	private native boolean nativeHangupCallById(String sessionId);

	private native boolean nativeHoldCallById(String sessionId);

	private native boolean nativeHoldVideoCallById(String sessionId);

	private static native boolean nativeInit();

	private native boolean nativeIsConferenceCall(String sessionId);

	private native boolean nativeIsLocalVideoOnHold(String sessionId);

	private native boolean nativeIsPulledCall(String sessionId);

	private native boolean nativeIsRemoteVideoOnHold(String sessionId);

	/**
	 * Receives the property map built by makeCallInternal; the call type is 0 for voice and 3 for
	 * video in the shown callers.
	 */
	private native MMtelSessionImpl nativeMakeCall(String uri, int callType,
			Map extra);

	private native MMtelSession nativeMergeCall(String callToFgId,
			String callToBgId, Map props);

	private native boolean nativeOfferVideoById(String sessionId, int direction);

	private native MMtelSessionImpl nativePullCall(String targetUri);

	private native MMtelSessionImpl nativePullCallFromDialog(String targetUri);

	private native boolean nativeRejectCall(int responseCode);

	private native boolean nativeRejectCallById(String sessionId);

	private native void nativeRejectUpgrade(String sessionId);

	private native boolean nativeRemoteHasVideoCapability(String sessionId);

	private native boolean nativeRemoveVideo(String sessionId);

	private native boolean nativeRemoveVideoById(String sessionId);

	private native void nativeSetAllowedServices(int allowedServices);

	private native void nativeSetVideoOut(String sessionId, Object videoOut,
			Class privateDataClass);

	private native boolean nativeUnholdCallById(String sessionId);

	private native boolean nativeUnholdVideoCallById(String sessionId);
}
