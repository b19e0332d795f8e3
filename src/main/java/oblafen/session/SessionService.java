package oblafen.session;

import oblafen.OblafenService2;

/**
 * SessionService API for creating, joining and managing connections
 * to other transport sessions.
 *
 * @see SessionListener
 */
public interface SessionService extends OblafenService2  {

    /**
     * Set a listener for handling events.
     *
     * @param listener the SessionListener
     */
    public void addSessionServiceListener(SessionListener listener);

    /**
     * Create a session with one or more participants.
     *
     * @param participants participant URIs
     * @param featureTag Service unique ID for the service you wish to include in this session
     * @return SessionId generated for this session
     */
    public String createSession(String[] participants, String featureTag);


    /**
     * Accept a session with a particular session id.
     *
     * @param sessionId Session Id of the session that you are participated in.
     */
    public void acceptSession(String sessionId);

    /**
     * Reject a session with a particular session id.
     *
     * @param sessionId Session Id of the session that you are participated in.
     */
    public void rejectSession(String sessionId);

    /**
     * Leave session with a particular session id.
     *
     * @param sessionId Session Id of the session that you are participated in.
     */
    public void leaveSession(String sessionId);

    /**
     * Transmit data to a set of participants for a particular session.
     *
     * @param sessionId Session Id of the session that you are participated in.
     * @param participant The participant URI
     * @param payload Message payload
     * @see #getSessionInfo(String)
     */
    public void sendData( String sessionId, String participant, byte[] payload );

    /**
     * Get session information attached to your session ID.
     *
     * @param sessionId Session identifier
     * @return SessionInfo object associated with this session ID
     */
    public SessionInfo getSessionInfo(String sessionId);

    /**
     * Get the URI associated with your phone.
     *
     * @return URI associated with your phone.
     */
    public String getMySelfUri();
}
