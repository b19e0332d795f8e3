/*
 * Wraps one SipMediaCall as an MMTel session: it answers the base-class session queries from the
 * call's state and passes speaker, mute, hold, DTMF and volume requests on to the call. The call
 * reference is held until clearSipMediaCall closes and drops it. After that, the methods that
 * guard against a null call return defaults (-1, 0, false) or do nothing. The session id is fixed
 * at construction, taken from the call's id or from a random UUID, and is passed to the telephony
 * service when video is offered or rejected. Several video, codec and participant methods only log
 * and return fixed values.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;
import com.meldevo.oblafen.mmtel.MMtelSessionAbstract;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

import verizon.net.sip.SipMediaCall;

public class MMtelSessionVerizon extends MMtelSessionAbstract {
	private static final String TAG = "MMtelSessionVerizon";
	private final String uri;
	private SipMediaCall sipMediaCall;
	private String display_name;
	private boolean speakerOn = false;
	/**
	 * Stable key for this session. It is set once in the constructor and never re-read from the
	 * call, so it still holds after clearSipMediaCall.
	 */
	private String sessionId;
	// hold type
	public static int SIP_MEDIA_CALL_NOT_HOLD = 0;
	public static int SIP_MEDIA_CALL_HOLD_LOCALLY = 1;
	public static int SIP_MEDIA_CALL_HOLD_REMOTLY = 2;
	public static int SIP_MEDIA_CALL_HOLD_BOTH = 3;
	
	private boolean isConferenceCall;
	
	/**
	 * Holds -1 from the constructor until setLineIndex is called; getLineIndex returns it
	 * unchanged.
	 */
	private int lineIndex;

	public MMtelSessionVerizon(SipMediaCall sipMediaCall, String uri) {
		this.sipMediaCall = sipMediaCall;
		this.sessionId = sipMediaCall.getCallId();

		Log.log(TAG + ": <init>: callId=", sessionId);
		// isEmpty treats both null and "" as missing, so either case gets a UUID.
		if (TextUtils.isEmpty(sessionId)) {
			// no call ID yet, use a generated one so the session can still be registered
			this.sessionId = UUID.randomUUID().toString();			
			Log.log(TAG + ": <init>: callId is empty, use fake call-ID: ", sessionId);
		}
		this.uri = uri;
		lineIndex = -1;
	}
	
	public SipMediaCall getSipMediaCall() {
		return sipMediaCall;
	}

	/**
	 * Closes the call before dropping the reference. Afterwards every null-guarded method in this
	 * class either does nothing or returns its default.
	 */
	public void clearSipMediaCall() {
		Log.logMessage(TAG + ": clearSipMediaCall");
        if (sipMediaCall != null) {
            sipMediaCall.close();
        }
		sipMediaCall = null;
	}
	/*
	 * return true if sipMediaCall is alive, otherwise return false.
	 * */
	public boolean isInCall() {
        boolean isInCall = false;
		if (sipMediaCall != null) {
            Log.logMessage(TAG + ": isInCall = true");
            isInCall = sipMediaCall.isInCall();
		} else {
			Log.logMessage(TAG + ": isInCall = false");
		}
		return isInCall;
	}

	@Override
	public String getSessionId() {
		Log.logMessage(TAG + ": getSessionId: ", sessionId);
		return sessionId;
	}
	
	/**
	 * Reads the id from the wrapped call each time, so it can differ from getSessionId when the
	 * constructor substituted a UUID.
	 */
	public String getRealCallId() {
		String id = sipMediaCall.getCallId();
		Log.logMessage(TAG + ": getRealCallId: ", id);
		return id;
	}

	@Override
	public int getResponseStatusCode() {
		Log.logMessage(TAG + ": getResponseStatusCode");
		if (sipMediaCall != null) {
			int state = sipMediaCall.getState();
			// Maps call state 6 to 200 and state 7 to 480; any other state, or a missing call,
			// yields -1.
			switch(state) {
				case 6:
					Log.logMessage(TAG + ": getResponseStatusCode: return 200");
					return 200;
				case 7:
					Log.logMessage(TAG + ": getResponseStatusCode: return 480");
					return 480;	
				default:
					return -1;									
			}
		}
		return -1;
	}

	@Override
	public String getSubject() {
		return null;
	}

	@Override
	public String getRemoteURI() {
		Log.logMessage(TAG + ": getRemoteURI: returns " + this.uri);
		return uri;
	}

	@Override
	public String getLocalURIAbstract() {
		Log.logMessage(TAG + ": getLocalURIAbstract: returns " + localUri);
		return localUri;
	}

	public void setRemoteDisplayName(String display_name) {
		Log.logMessage(TAG + ": setRemoteDisplayName: displayName=", display_name);
		this.display_name = display_name;
	}

	@Override
	public String getRemoteDisplayName() {		
		return display_name;
	}

	@Override
	public boolean isSpeakerOn() {
		Log.logMessage(TAG + ": isSpeakerOn: returns " + speakerOn);
		return speakerOn;
	}
	@Override
	public void setSpeaker(boolean isEnabled) {
		Log.logMessage(TAG + ": setSpeaker: isEnabled = " + isEnabled);
		if (sipMediaCall != null) {
			sipMediaCall.setSpeakerMode(isEnabled);
			// speakerOn changes only when a call is present, so after clearSipMediaCall,
			// isSpeakerOn keeps reporting the last value applied.
			speakerOn = isEnabled;
		}
	}

	@Override
	public boolean isVideoActive() {
		// Call types 1, 2 and 3 count as video; any other type, or a null call, gives false.
		boolean active = sipMediaCall != null && (sipMediaCall.getCallType() == 2 || 
				sipMediaCall.getCallType() == 1
				|| sipMediaCall.getCallType() == 3);
		Log.logMessage(TAG + ": isVideoActive: returns " + active);
		return active;
	}

	@Override
	public int getVideoMediaType() {
		if (sipMediaCall != null) {
			int callType = sipMediaCall.getCallType();
			// Reorders the call type: 1 stays 1, 2 becomes 3 and 3 becomes 2. Other types give 0,
			// as does a missing call.
			switch (callType) {
				case 1:
					Log.logMessage(TAG + ": getVideoMediaType: returns 1");					
					return 1;
				case 2:
					Log.logMessage(TAG + ": getVideoMediaType: returns 3");					
					return 3;
				case 3:
					Log.logMessage(TAG + ": getVideoMediaType: returns 2");					
					return 2;
			}
			return 0;
		} else
			return 0;
	}
	@Override
	public int getAudioMediaType() {
		Log.logMessage(TAG + ": getAudioMediaType: return 0");
		return 0;
	}

	@Override
	public void setVideoOut(MediaOutput videoOut) {
		Log.logMessage(TAG + ": setVideoOut: videoOut = " + videoOut);
	}

	@Override
	public void offerVideo(VideoCapture videoIn, MediaOutput videoOut) {
		Log.logMessage(TAG + ": setVideoOut: videoOut = " + videoOut);
	}

	public void offerVideoEnhanced() {
		Log.logMessage(TAG + ": offerVideoEnhanced");
		// Only changes session state through the base class; no request is sent to the call.
		setStateAndNotify(10);
	}

	@Override
	public void removeVideo() {
		Log.logMessage(TAG + ": removeVideo");
	}


	@Override
	public void acceptVideoOffer(VideoCapture videoIn, MediaOutput videoOut, boolean ringingAutomatically) {
		Log.logMessage(TAG + ": acceptVideoOffer: videoIn = " + videoIn, ", videoOut = " + videoOut, ", terminateExisting = " + ringingAutomatically);
	}

	@Override
	public void rejectVideoOffer() {
		Log.logMessage(TAG + ": rejectVideoOffer");
	}
	
	public void rejectVideoOfferEnhanced() {
		Log.logMessage(TAG + ": rejectVideoOfferEnhanced");	
		setStateAndNotify(1);
	}

	@Override
	public void setMuteEnabled(boolean isEnabled) {
		Log.logMessage(TAG + ": setMuteEnabled: isEnabled = " + isEnabled);
		if (sipMediaCall != null) {
			// Toggles only when the current mute state differs from the request, so repeated calls
			// with the same flag change nothing. For example, if the call is already muted and
			// isEnabled is true, no toggle happens.
			if (sipMediaCall.isMuted() != isEnabled)
				sipMediaCall.toggleMute();
		}
	}
	
	@Override
	public boolean isMuteEnabled() {
		boolean isMuteEnabled = sipMediaCall != null && sipMediaCall.isMuted();
		Log.logMessage(TAG + ": isMuteEnabled: returns " + isMuteEnabled);
		return isMuteEnabled;
	}

	
	public void setOnHold(int type) {
		if (sipMediaCall != null) {
			sipMediaCall.holdCall(type);
		}
	}
	
	public void continueHold(int type) {
		if (sipMediaCall != null) {
			sipMediaCall.continueCall(type);
		}
	}

	/**
	 * Both hold flags belong to the base class. setOnHold and continueHold do not update them
	 * here; those methods only pass the type to the call.
	 */
	public boolean isLocallyOnHold() {
		return this.isOnHold;
	}

	@Override
	public boolean isRemoteOnHold() {
		return this.isRemoteOnHold;
	}

	@Override
	public int getCallPrivacy() {
		Log.logMessage(TAG + ": getCallPrivacy: returns 0"); 
		return 0;
	}

	@Override
	public String getAudioCodec(boolean incoming) {
		// Codec lookup is handed to the Verizon telephony service together with this session. Any
		// other service type, or a missing call, yields "unknown".
		if (sipMediaCall != null && telephonyService instanceof TelephonyServiceVerizon) {
			return ((TelephonyServiceVerizon)telephonyService).getAudioCodec(this);
		}
		return "unknown";
	}

	@Override
	public String getVideoCodec(boolean incoming) {
		Log.logMessage(TAG + ": getVideoCodec: isOutgoing = " + incoming, ", returns unknown");
		return "unknown";
	}

	@Override
	public String[] getOfferedCodecs(boolean incoming, String mediaType) {
		// Returns a zero-length array rather than null, so a loop over the result runs zero times.
		String[] codecs = new String[0];
		Log.logMessage(TAG + ": getOfferedCodecs: isOutgoing = " + incoming, ", type="+mediaType+", returns " + codecs);
		return codecs;
	}
	
	@Override
	public void startDTMF(int code) {
		Log.logMessage(TAG + ": startDTMF: dtmf = " + code);
		if (sipMediaCall != null) {
			sipMediaCall.sendDtmf(code);
		}
	}

	@Override
	public void endDTMF() {
		Log.logMessage(TAG + ": endDTMF");
	}

	@Override
	public String getDebugStats() {
		Log.logMessage(TAG + ": getDebugStats: returns ");
		return "";
	}
	
	@Override
	public void onVideoOffered(int videoSessionOfferedTo) {
        Log.logMessage(TAG + ": onVideoOffered: videoDirection = " + videoSessionOfferedTo);
        
		// Session state is updated before the service event fires, and the event carries the
		// stable session id.
		setStateAndNotify(11);

        telephonyService.fireMMtelSessionOnVideoOffered(getSessionId(), videoSessionOfferedTo);	
	}
	
	@Override
	public boolean isAcceptedAsCsCall() {
		Log.logMessage(TAG + ": isAcceptedAsCsCall: returns = false");
		return false;
	}
	
	@Override
	public boolean isInitiatedAsVideoCall() {
		Log.logMessage(TAG + ": isInitiatedAsVideoCall: returns = false");
		return false;
	}
	
	public void addParticipant(String remoteParty) {
		Log.logMessage(TAG + ": addParticipant: remoteUri = " + remoteParty);
	}
	
	public void removeParticipant(String remoteParty) {
		Log.logMessage(TAG + ": removeParticipant: remoteUri = " + remoteParty);
	}
	
	public List getParticipants() {
		ArrayList participants = new ArrayList();
		Log.logMessage(TAG + ": getParticipants: returns " + participants);
		return participants;
	}

	public void onVideoRejected() {
        Log.logMessage(TAG + ": onVideoRejected");
		// Drops the inherited videoIn reference, then resets state to 1 before the rejection event
		// is sent with the same session id.
		videoIn = null;
		setStateAndNotify(1);
        telephonyService.fireMMtelSessionOnVideoRejected(getSessionId()); 
	}

	public boolean isInitiator() {
		Log.logMessage(TAG + ": isInitiator: returns = false");
		return false;
	}

	public int getLineIndex() {
		return lineIndex;
	}
	
	public void setLineIndex(int idx) {
		Log.logMessage(TAG, ": setLineIndex: lineIndex = ", idx);
		lineIndex = idx;
	}
	
	public boolean isConferenceCall() {
		return isConferenceCall;
	}
	
	public void setIsConferenceCall(boolean newV) {
		isConferenceCall = newV;
	}
	
	/**
	 * Returns -1 when no call is attached. AudioManagerServiceVerizon.getMaxVolume skips a -1 and
	 * moves on to the next session.
	 */
	public int getMaxVolume() {
		int max = -1;
		if (sipMediaCall != null)
			max = sipMediaCall.getMaxVolume();
		Log.log(TAG, ": getMaxVolume: max=", max);
		return max;
	}
	
	/**
	 * The value is passed to the call as given, with no range check here; the caller clamps it
	 * between 0 and the call's maximum.
	 */
	public void setVolume(int value) {
		Log.log(TAG, ": setVolume: value=", value );
		if (sipMediaCall != null)
			sipMediaCall.setVolume(value);
	}
	
}
