package oblafen.voicemail;

/**
 * Receives notifications of events in an instance of a VoicemailService.
 *
 */
public interface VoicemailListener {

	/**
	 * Notifies the application that a new Voicemail has arrived.
	 * 
	 * @param newMessageCount The number of unread voicemails.
	 */
	public void onNewVoicemail(int newMessageCount);
}
