package oblafen.telephony;

/**
 * Callbacks for call state changes, keyed by call id. Parameter names here and in implementations
 * may differ in meaning; implementations look sessions up by the position of the argument.
 */
public interface CallEventListener {
	
	void onCallIncoming(String remoteUri, String callId);
	
	public void onCallEstablished(String remoteUri, String callId, int subject, int cause);

	public void onCallFailed(String remoteUri, String callId, int failStatus);

	public void onCallFailedWithReason(String remoteUri, String callId, int failureType, String errorMessage);

	/**
	 * isCallLog marks the call as missed for the call log.
	 */
	public void onCallEnded(String remoteUri, String callId, int subject, boolean isCallLog);
	
	public void onCallLocallyOnHold(String remoteUri, String callId);
	
	public void onCallLocallyOffHold(String remoteUri, String callId);
	
	public void onCallMissed(String remoteUri, String callId);
	
	public void onCallVideoOffered(String remoteUri, String callId, int videoDirection);
	
	public void onCallVideoRemoved(String remoteUri, String callId, int videoDirection);
	
	public void onCallVideoOfferRejected(String sessionId);
	
	public void onCallRemoteOnHold(String remoteUri, String callId);

	public void onCallRemoteOffHold(String remoteUri, String callId);

	/**
	 * @param callId The call id of the call on which the media timeout happened.
	 * @param timeoutType The type of the media that timed out.
	 */
	public void onMediaTimeout(String remoteUri, String callId, String timeoutType);
	
}
