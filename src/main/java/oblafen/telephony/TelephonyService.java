/*
 * Declares the call-control API: placing, answering, rejecting, holding, forwarding, merging and
 * pulling calls, conference participants, video upgrade and removal, RTT text, call groups, audio
 * gain and the surfaces for camera and video rendering. Calls are addressed by string ids and are
 * returned or looked up as MMtelSession objects. Service listeners are added and removed by a
 * matching pair of methods, while session listeners have an add method. As a service it extends
 * OblafenService2.
 */
package oblafen.telephony;

import android.content.Intent;
import android.view.Surface;

import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.SupplementaryServices;

/**
 * Telephony Service that provides functionalities such as audio calls, video calls, etc.
 */
public interface TelephonyService extends OblafenService2 {
	
	public boolean acceptVideoOffer(String callId);
	
	public boolean addLineToCallGroup(String line, String label);
	
	public void addMMtelSessionListener(MMtelListener listener);
	
	public void addTelephonyServiceListener(TelephonyServiceListener serviceListener);
	
	public boolean addToConferenceCall(String confCallId, String callId);
	
	public void answerAsRegularCall();
	
	/**
	 * The two answerCall overloads differ in how RTT is requested: an int mode here, and a boolean
	 * flag in the next one.
	 */
	public void answerCall(boolean handleVideo, int rttMode);
	
	public void answerCall(boolean handleVideo, boolean handleRtt);
	
	public boolean canMakeCall(String uri);
	
	public boolean canMergeCall(String callId, String otherCallId);
	
	public boolean canUnholdCall(String callId);
	
	public void cancelOutgoingOffer(String callId);
	
	public MMtelSession createConfCall(String[] participants, int mediaType);
	
	public void dropConfParticipant(String confCallId, String participantUri);
	
	public boolean forwardCall(String callId, String uri, boolean blind);
	
	public String[] getAllIds();
	
	public int getAudioGain();
	
	public MMtelSession getBackgroundCall();
	
	public CallForwardControl getBroadworksFeatures();
	
	/**
	 * TelephonyCallEventHandler calls isScaNotifyEnabled on this to decide whether to skip writing
	 * a missed call to history.
	 */
	public SharedCallAppearanceController getBroadworksSca();
	
	public String[] getCallGroupLabels();
	
	public String[] getCallGroupLines();
	
	public String[] getCallGroupOngoingCalls();
	
	public int getCallPrivacy();
	
	public int getCallState();
	
	public int getCodecSource(int callState);
	
	public DialogInfo[] getDialogInfos();
	
	public MMtelSession getForegroundCall();
	
	public String[] getParticipants(String confCallId);
	
	public MMtelSession getRingingCall();
	
	/**
	 * TelephonyCallEventHandler looks sessions up here by call id and treats a null result as an
	 * unknown call whose event is ignored.
	 */
	public MMtelSession getSessionWithId(String sessionId);
	
	public SupplementaryServices getTasXdms();
	
	public boolean giveCodecOwnershipToStack(int state, String callUid);
	
	public boolean handleDialString(String dialString);
	
	public void hangUpCallWithId(String callId);
	
	public boolean hasBackgroundCall();
	
	public boolean hasForegroundCall();
	
	public boolean hasRingingCall();
	
	public boolean hasRtt(String callId);
	
	public boolean holdCallWithId(String callId);
	
	public boolean holdVideoCallWithId(String callId);
	
	/**
	 * When this is true, TelephonyCallEventHandler answers incoming video offers and video
	 * removals with rejectVideoOffer.
	 */
	public boolean isCSCallActive();
	
	public boolean isCallIdle();
	
	public boolean isCallInCall();
	
	public boolean isCallOnHold(String callId);
	
	public boolean isCallRinging();
	
	/**
	 * TelephonyCallEventHandler keeps calls for which this returns true out of the call history.
	 */
	public boolean isConferenceCall(String callId);
	
	public boolean isVideoOnHold(String callId, boolean remote);
	
	public boolean isVoiceToVideoUpgradePossible(String callId);
	
	/**
	 * Make a call to a remote peer.
	 * 
	 * @param uri The URI of the remote peer to call.
	 * @throws OblafenException If the call could not be made.
	 */
	public MMtelSession makeCall(String uri, String audioCodec, boolean blockCallerId, String audioInCodec, String[] extraMediaLines) throws OblafenException;
	
	public MMtelSession makeVideoCall(String uri, String codec) throws OblafenException;
	
	public MMtelSession mergeCall(String callId, String otherCallId);
	
	public void offerVideo(String callId);
	
	public void prepareVideoViews(String callId, Surface localSurface, Surface remoteSurface);
	
	public MMtelSession pullCall(String uri);
	
	public MMtelSession pullCallFromDialog(String dialogId);
	
	public void rejectCall();
	
	public void rejectVideoOffer(String callId);
	
	public boolean removeLineFromCallGroup(String line);
	
	public void removeTelephonyServiceListener(TelephonyServiceListener serviceListener);
	
	public boolean removeVideo(String callId);
	
	/**
	 * Sends a RTT message to the remote peer.
	 */
	public boolean sendRttTyped(String callId, String typedText);
	
	public void setAudioGain(int audioGain);
	
	public void setCallPrivacy(int privacy);
	
	public void setCameraSurface(int cameraId, Surface cameraSurface);
	
	public void setDisplaySurface(Surface displaySurface);
	
	public void setSpeakerMode(boolean enabled);
	
	public void takeMediaCall(Intent callIntent);
	
	public boolean unholdCallWithId(String callId);
	
	public boolean unholdVideoCallWithId(String callId);
}
