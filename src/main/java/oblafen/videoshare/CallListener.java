package oblafen.videoshare;

/**
 * Implementations are registered through VideoShareService.addVideoShareListener and receive that
 * service's state, recording and call-health changes.
 */
public interface CallListener {

	/**
	 * Called when the state of the VideoShare session changes to or from
	 * active.
	 * 
	 * @param isActive True if the call is now active.
	 * @param endReason The reason the call has ended.  
	 */
	public void onVideoShareStateChanged(boolean isActive, int endReason);

	/**
	 * Called when the remote party starts or stops recording.
	 * 
	 * @param isRemoteRecording Whether the remote party is recording.
	 */
	public void onRemoteIsRecording(boolean isRemoteRecording);
	
	/**
	 * Called when the call health changes.
	 * 
	 *  @param health Value of call health.
	 */
	public void onCallHealthChanged(int health);
}
