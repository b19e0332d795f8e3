package oblafen.session;

/**
 * Listener for sessionService
 *
 * @see SessionService
 */
public interface SessionListener
{
    /**
     * Called when a session is received.
     *
     * @param sessionId the sessionId
     * @param originator the originator of the session
     * @param feature the name of the service
     */
    void onSessionReceived(String sessionId, String originator, String feature);

    /**
     * Called when state of your session changes.
     *
     * @param sessionId session unique id
     * @param state Session state can be viewed in {@link SessionInfo}
     */
    void onCustomSessionStateChanged(String sessionId, int state);

    /**
     * Received data from your remote participant.
     *
     * @param sessionId session unique id
     * @param sender the sender of this data
     * @param payload Message payload
     */
    void onSessionDataReceived( String sessionId, String sender, byte[] payload );
}
